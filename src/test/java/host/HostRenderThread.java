package host;

import android.graphics.animation.RenderNodeAnimator;
import android.view.Choreographer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeRenderNodeAnimator;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The render thread's part of a RenderNodeAnimator (a circular reveal, ...): once started it runs
 * its duration on the app's frame clock, then ends and tells its listeners, as Android's render
 * thread does. In NATIVE graphics mode Robolectric picks ShadowNativeRenderNodeAnimator, whose
 * native animator only advances when a render thread draws (none here), so it never ends; its
 * legacy ShadowRenderNodeAnimatorR does this timing but lacks the native animator that the
 * native RenderNode needs. Registered in robolectric.properties.
 */
@Implements(value = RenderNodeAnimator.class, minSdk = 30, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class HostRenderThread extends ShadowNativeRenderNodeAnimator {
    private static final int STATE_FINISHED = 3;

    @RealObject private RenderNodeAnimator realObject;
    private long startNanos = -1;
    private boolean scheduled;

    private final Choreographer.FrameCallback frame = frameNanos -> {
        scheduled = false;
        if (startNanos == -1) {
            startNanos = frameNanos;
        }
        if ((frameNanos - startNanos) / 1_000_000 >= realObject.getDuration()) {
            finish();
        } else {
            schedule();
        }
    };

    @Implementation
    protected void moveToRunningState() {
        reflector(AnimatorReflector.class, realObject).moveToRunningState();
        schedule();
    }

    @Implementation
    public void end() {
        reflector(AnimatorReflector.class, realObject).end();
        if (scheduled) {
            Choreographer.getInstance().removeFrameCallback(frame);
            scheduled = false;
        }
        finish();
    }

    private void finish() {
        AnimatorReflector animator = reflector(AnimatorReflector.class, realObject);
        if (animator.getState() != STATE_FINISHED) {
            animator.onFinished();
        }
    }

    private void schedule() {
        if (!scheduled) {
            scheduled = true;
            Choreographer.getInstance().postFrameCallback(frame);
        }
    }

    @ForType(RenderNodeAnimator.class)
    interface AnimatorReflector {
        @Accessor("mState")
        int getState();

        void onFinished();

        @Direct
        void moveToRunningState();

        @Direct
        void end();
    }
}
