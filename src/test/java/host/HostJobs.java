package host;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The host's job scheduler: work the app enqueues (JobIntentService) is handed to the job's
 * service as the system does, which calls its onHandleWork for each item. Robolectric alone keeps
 * the job pending and runs nothing. Registered in robolectric.properties.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class HostJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Object[]> WORK = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (WORK) {
            WORK.add(new Object[] {job, work});
        }
        return super.enqueue(job, work);
    }

    @Resetter
    public static void reset() {
        synchronized (WORK) {
            WORK.clear();
        }
    }

    /** Runs every enqueued work item; returns whether there was any. */
    static boolean runPending() {
        List<Object[]> pending;
        synchronized (WORK) {
            pending = new ArrayList<>(WORK);
            WORK.clear();
        }
        for (Object[] item : pending) {
            JobInfo job = (JobInfo) item[0];
            Intent work = ((JobWorkItem) item[1]).getIntent();
            Service service = HostServices.service(new Intent().setComponent(job.getService()));
            try {
                Method handle = findOnHandleWork(service.getClass());
                handle.setAccessible(true);
                handle.invoke(service, work);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("job " + job.getId() + " failed", e);
            }
        }
        return !pending.isEmpty();
    }

    private static Method findOnHandleWork(Class<?> cls) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod("onHandleWork", Intent.class);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException("onHandleWork in " + cls);
    }
}
