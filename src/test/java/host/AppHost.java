package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host: what Android does for the app here, under Robolectric. It starts the launcher activity
 * from the manifest, follows every activity the app starts (and finishes), creates the services the
 * app binds or starts, and drives the screens as a user would (tap, type, back, menu items).
 * It creates the app's real classes and sets them going; it adds no behaviour of its own.
 */
public class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int startId;
    private final List<Intent> outside = new ArrayList<>();
    private final java.util.Set<String> deniedOnce = new java.util.HashSet<>();
    private final PrintStream out;
    private static final int FRAME_MS = 16;

    public AppHost(PrintStream out) {
        this.out = out;
        // A phone's shared storage is mounted (Robolectric starts with it removed).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    // ---------------------------------------------------------------- launching

    /** Starts the manifest's launcher activity, as a tap on the app's icon does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        intent.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return open(intent);
    }

    /** Delivers a link (e.g. a push payload or a tapped cdv:// link) to the activity that handles it. */
    public Activity openLink(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity handles " + uri);
        }
        intent.setClassName(app, info.activityInfo.name);
        return open(intent);
    }

    /** Finishes every activity, then starts the launcher again (the process lives on). */
    public Activity relaunch() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            c.get().finish();
            destroy(c);
        }
        settle();
        return launch();
    }

    /** Opens an intent in the app the way the system would, then follows what it starts. */
    public Activity open(Intent intent) {
        startActivity(intent);
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Application app() {
        return app;
    }

    /** Intents the app started that no activity of its own handles (browser, store, share, dial...). */
    public List<Intent> outsideIntents() {
        return outside;
    }

    // ---------------------------------------------------------------- user actions

    public void tap(String target) {
        View v = look(target);
        if (v == null) {
            // Not there yet: a user waits a moment for the screen, then looks again.
            settle();
            v = look(target);
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing to tap: " + target);
        }
        View clickable = v;
        while (clickable != null && !clickable.hasOnClickListeners() && !clickable.isClickable()) {
            clickable = clickable.getParent() instanceof View ? (View) clickable.getParent() : null;
        }
        (clickable != null ? clickable : v).performClick();
        settle();
    }

    public void type(String target, String text) {
        View v = find(target);
        if (v instanceof SearchView) {
            ((SearchView) v).setQuery(text, false);
        } else if (v instanceof android.widget.SearchView) {
            ((android.widget.SearchView) v).setQuery(text, false);
        } else if (v instanceof EditText) {
            ((EditText) v).setText(text);
        } else {
            throw new IllegalArgumentException("nothing to type into: " + target);
        }
        settle();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (current() != null) {
            current().onBackPressed();
        }
        settle();
    }

    public void menu(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        if (!shadowOf(current()).clickMenuItem(id)) {
            throw new IllegalArgumentException("no menu item " + idName);
        }
        settle();
    }

    /** Lets time pass: background threads run in real time, the main thread's clock moves along. */
    public void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            follow();
            drawFrame();
            try {
                Thread.sleep(Math.min(50, Math.max(0, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /**
     * Answers the system's permission dialog for the app's newest permission request, as the user
     * would: allow grants every permission asked for, deny refuses them.
     */
    public void answerPermissions(boolean allow) {
        Intent request = null;
        for (int i = outside.size() - 1; i >= 0 && request == null; i--) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(outside.get(i).getAction())) {
                request = outside.remove(i);
            }
        }
        if (request == null) {
            throw new IllegalStateException("no permission request");
        }
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            shadowOf(app).grantPermissions(names);
        } else {
            // As Android does: after a first refusal the app may show a rationale; a second
            // refusal means "don't ask again".
            for (String name : names) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, deniedOnce.add(name));
            }
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, data);
        settle();
    }

    /** Taps the newest notification the app posted (its content intent). */
    public void tapNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        if (all.isEmpty()) {
            throw new IllegalStateException("no notification");
        }
        PendingIntent pi = all.get(all.size() - 1).contentIntent;
        Intent intent = shadowOf(pi).getSavedIntent();
        if (shadowOf(pi).isBroadcastIntent()) {
            app.sendBroadcast(intent);
        } else if (shadowOf(pi).isServiceIntent()) {
            app.startService(intent);
        } else {
            for (Intent each : shadowOf(pi).getSavedIntents()) {
                startActivity(each);
            }
        }
        settle();
    }

    /** Saves a picture of the current screen (activity window and the dialog on top). */
    public void shot(String file) throws IOException {
        View root = topRoot();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        current().getWindow().getDecorView().draw(new Canvas(bitmap));
        if (root != current().getWindow().getDecorView()) {
            root.draw(new Canvas(bitmap));
        }
        File f = new File(file);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    /** Prints the visible views: class, id name, text. */
    public void printViews() {
        out.println("screen: " + (current() == null ? "(none)" : current().getClass().getSimpleName()));
        print(topRoot(), 1);
    }

    // ---------------------------------------------------------------- lookups

    /**
     * Scrolls the lists on screen down (or across), as a user looks for something, until the
     * target shows; then back up, for a list left scrolled down.
     */
    public View scrollTo(String target) {
        List<View> scrollables = new ArrayList<>();
        collapseAppBars(topRoot());
        collectScrollables(topRoot(), scrollables);
        for (int dir : new int[] {1, -1}) for (View list : scrollables) {
            boolean across = dir > 0 && !list.canScrollVertically(1);
            for (int i = 0; i < 50 && (across ? list.canScrollHorizontally(1) : list.canScrollVertically(dir)); i++) {
                list.scrollBy(across ? Math.max(1, list.getWidth() / 2) : 0, across ? 0 : dir * Math.max(1, list.getHeight() / 2));
                follow();
                // A frame passes, so rows bound by the scroll lay out their own lists.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
                drawFrame();
                View v = find(target);
                if (v != null && v.getGlobalVisibleRect(new Rect())) {
                    return v;
                }
                if (!across && (v = scrollAcross(target)) != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Scrolls the lists across that show now (e.g. a row of cards within a page) to find the target. */
    private View scrollAcross(String target) {
        List<View> scrollables = new ArrayList<>();
        collectScrollables(topRoot(), scrollables);
        for (View list : scrollables) {
            if (list.canScrollVertically(1) || !list.getGlobalVisibleRect(new Rect())) {
                continue;
            }
            int moved = 0;
            for (int i = 0; i < 50 && list.canScrollHorizontally(1); i++) {
                list.scrollBy(Math.max(1, list.getWidth() / 2), 0);
                moved += Math.max(1, list.getWidth() / 2);
                follow();
                drawFrame();
                View v = find(target);
                if (v != null && v.getGlobalVisibleRect(new Rect())) {
                    return v;
                }
            }
            // Not in this row: back to its start, as the target may be there once the page moves on.
            list.scrollBy(-moved, 0);
            follow();
        }
        return null;
    }

    /** A drag on a list under a collapsing app bar collapses the bar first (nested scrolling). */
    private void collapseAppBars(View v) {
        if (v instanceof com.google.android.material.appbar.AppBarLayout && v.isShown()) {
            ((com.google.android.material.appbar.AppBarLayout) v).setExpanded(false, false);
            follow();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // A drag reaches the page shown, not the pages beside it.
                if (!offPage((ViewGroup) v, ((ViewGroup) v).getChildAt(i))) {
                    collapseAppBars(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }

    private void collectScrollables(View v, List<View> into) {
        if (!v.isShown()) {
            return;
        }
        if (v.canScrollVertically(1) || v.canScrollVertically(-1)
                || (v instanceof androidx.recyclerview.widget.RecyclerView && v.canScrollHorizontally(1))) {
            into.add(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (!offPage(g, g.getChildAt(i))) {
                    collectScrollables(g.getChildAt(i), into);
                }
            }
        }
    }

    /** The target on screen, or in a list scrolled to show it. */
    private View look(String target) {
        View v = find(target);
        return v != null ? v : scrollTo(target);
    }

    /** A view by id name or by its text / content description, in the top window first. */
    public View find(String target) {
        View root = topRoot();
        View v = findIn(root, target);
        if (v == null && current() != null && root != current().getWindow().getDecorView()) {
            v = findIn(current().getWindow().getDecorView(), target);
        }
        return v;
    }

    private View findIn(View root, String target) {
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        if (id != 0) {
            View v = findVisibleById(root, id);
            if (v != null) {
                return v;
            }
        }
        return findByText(root, target);
    }

    private View findVisibleById(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (offPage(g, g.getChildAt(i))) {
                    continue;
                }
                View r = findVisibleById(g.getChildAt(i), id);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private View findByText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // A text of several lines is also found by its first line.
        if (v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                || ((TextView) v).getText().toString().startsWith(text + "\n"))) {
            return v;
        }
        if (v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (offPage(g, g.getChildAt(i))) {
                    continue;
                }
                View r = findByText(g.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A pager's page next to the one shown (kept laid out beside it, out of sight). */
    private static boolean offPage(ViewGroup parent, View child) {
        return parent instanceof androidx.viewpager.widget.ViewPager
                && !((androidx.viewpager.widget.ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                && child.getLeft() != parent.getScrollX();
    }

    private View topRoot() {
        for (Dialog d : shownDialogs()) {
            return d.getWindow().getDecorView();
        }
        return current().getWindow().getDecorView();
    }

    private List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        if (current() instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    shown.add(0, ((DialogFragment) f).getDialog());
                }
            }
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && !shown.contains(latest)) {
            shown.add(0, latest);
        }
        return shown;
    }

    private void print(View v, int depth) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = "";
            }
        }
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        if (text.isEmpty() && v.getContentDescription() != null) {
            text = v.getContentDescription().toString();
        }
        if (!id.isEmpty() || !text.isEmpty()) {
            out.println("  ".repeat(depth) + v.getClass().getSimpleName()
                    + (id.isEmpty() ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text.replace('\n', ' ') + "\""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), depth + 1);
            }
        }
    }

    // ---------------------------------------------------------------- the activity stack

    /**
     * What a moment on a device does: the main thread runs its work, frames are drawn (animations
     * move on), and what the app started or finished is followed. One second passes on the app's
     * clock; background threads keep their own real time.
     */
    public void settle() {
        for (int t = 0; t < 1000; t += FRAME_MS) {
            follow();
            drawFrame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        }
        follow();
    }

    private void drawFrame() {
        List<View> roots = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            roots.add(c.get().getWindow().getDecorView());
        }
        for (Dialog d : shownDialogs()) {
            roots.add(d.getWindow().getDecorView());
        }
        for (View root : roots) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Picture picture = new Picture();
                root.draw(picture.beginRecording(root.getWidth(), root.getHeight()));
                picture.endRecording();
            }
        }
    }

    /** Runs the main thread's pending work, then starts and finishes what the app asked for. */
    private void follow() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(next);
                changed = true;
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
                changed = true;
            }
            changed |= HostJobs.runPending();
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    stack.remove(i);
                    deliverResult(c, i - 1);
                    destroy(c);
                    changed = true;
                }
            }
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null && !isResumed(top.get())) {
                restartIfStopped(top);
                top.resume().visible();
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(app, info.activityInfo.name);
            }
        }
        if (component == null || !app.getPackageName().equals(component.getPackageName())
                || !isAppActivity(component.getClassName())) {
            outside.add(intent);
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                out.println("  (system permission dialog: " + String.join(", ",
                        intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + ")");
            } else {
                out.println("  (started outside the app: " + intent + ")");
            }
            return;
        }
        intent = parcelled(intent);
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                c.get().finish();
                destroy(c);
            }
        } else if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(component.getClassName())) {
                    if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || i == stack.size() - 1) {
                        while (stack.size() - 1 > i) {
                            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                            c.get().finish();
                            destroy(c);
                        }
                        ActivityController<? extends Activity> c = stack.get(i);
                        if (isResumed(c.get())) {
                            c.pause();
                        }
                        c.newIntent(intent);
                        restartIfStopped(c);
                        c.resume();
                        return;
                    }
                }
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null && isResumed(below.get())) {
                below.pause();
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            c.setup();
            if (below != null && !below.get().isFinishing()) {
                below.stop();
            }
            out.println("  -> " + cls.getSimpleName() + (intent.getData() != null ? " " + intent.getData() : ""));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        Service service = HostServices.service(intent);
        if (service == null) {
            out.println("  (service not found: " + intent + ")");
            return;
        }
        service.onStartCommand(intent, 0, ++startId);
    }

    private void deliverResult(ActivityController<? extends Activity> finished, int callerIndex) {
        if (callerIndex < 0 || callerIndex >= stack.size()) {
            return;
        }
        Activity caller = stack.get(callerIndex).get();
        Intent request = finished.getIntent();
        int code = shadowOf(finished.get()).getResultCode();
        Intent data = parcelled(shadowOf(finished.get()).getResultIntent());
        try {
            shadowOf(caller).receiveResult(request, code, data);
        } catch (RuntimeException e) {
            // the activity wasn't started for a result
        }
    }

    /** What Android hands an activity: the intent written to a parcel and read back, not the sender's object. */
    private static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private void destroy(ActivityController<? extends Activity> c) {
        Activity a = c.get();
        if (a.isDestroyed()) {
            return;
        }
        if (isResumed(a)) {
            c.pause();
        }
        c.stop().destroy();
    }

    private static boolean isResumed(Activity a) {
        return a.isResumed();
    }

    /** A stopped activity comes back through onRestart and onStart, as on a device. */
    private static void restartIfStopped(ActivityController<? extends Activity> c) {
        if (ReflectionHelpers.<Boolean>getField(c.get(), "mStopped")) {
            c.restart();
        }
    }

    private boolean isAppActivity(String className) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, className), 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
