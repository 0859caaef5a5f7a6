/*
 * Makes a bind to one of the app's own services work as on a device. Each bind resolves the intent
 * to a component of this package, creates that service once through a Robolectric
 * ServiceController, and registers the service's onBind binder for the intent before the usual
 * shadow bind runs. Controllers live in a static map keyed by class name. service() reads the map
 * and creates on demand, which HostJobs uses to reach a job's service, while endProcess() and
 * reset() empty it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of service binding: as Android does, a bind to one of the app's services creates
 * the service (once) and hands its onBind binder to the connection. Robolectric alone connects
 * nothing. Registered in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostServices extends ShadowContextImpl {
    /**
     * LinkedHashMap keeps creation order, so endProcess destroys services in the order they were
     * first made.
     */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new LinkedHashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // The binder must be registered before the shadow bind, which is what hands a binder to
        // the connection.
        prepare(intent);
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection connection) {
        prepare(intent);
        return super.bindService(intent, flags, executor, connection);
    }

    /** The app's service for an intent, created on first use. */
    static Service service(Intent intent) {
        ComponentName component = component(intent);
        if (component == null) {
            return null;
        }
        // A later bind or job for the same class reuses this controller, so onCreate runs only
        // once.
        ServiceController<? extends Service> controller = RUNNING.get(component.getClassName());
        if (controller == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(cls, intent).create();
                RUNNING.put(component.getClassName(), controller);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return controller.get();
    }

    /** The process ends: as Android does then, each service the host made is destroyed. */
    public static void endProcess() {
        for (ServiceController<? extends Service> controller : RUNNING.values()) {
            controller.destroy();
        }
        RUNNING.clear();
    }

    @Resetter
    public static void reset() {
        // Drops controllers without destroying them; only endProcess runs onDestroy.
        RUNNING.clear();
        ShadowContextImpl.reset();
    }

    private static void prepare(Intent intent) {
        Service service = service(intent);
        if (service != null) {
            // onBind runs on every bind, not only the first, so each binding intent is seen.
            IBinder binder = service.onBind(intent);
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component(intent), binder);
        }
    }

    private static ComponentName component(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An implicit intent with no matching service resolves to null.
            ResolveInfo info = app.getPackageManager().resolveService(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        // A service in another package yields null, so nothing is created for it.
        return app.getPackageName().equals(component.getPackageName()) ? component : null;
    }
}
