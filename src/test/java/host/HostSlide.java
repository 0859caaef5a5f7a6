package host;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/** A finger dragging a seek bar's thumb to a point of its track. */
public final class HostSlide {
    private HostSlide() {
    }

    /** Moves the seek bar's thumb to that fraction (0 to 1) of its track. */
    public static void slide(AppHost host, String target, float fraction) {
        View v = host.find(target);
        if (!(v instanceof SeekBar)) {
            throw new IllegalArgumentException("no seek bar: " + target);
        }
        float track = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
        float from = v.getPaddingLeft() + track * ((SeekBar) v).getProgress() / Math.max(1, ((SeekBar) v).getMax());
        drag(v, from, v.getPaddingLeft() + track * fraction, v.getHeight() / 2f);
        host.settle();
    }

    /** A finger put down at fromX, moved across in steps of 20 ms to toX, and lifted. */
    static void drag(View v, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20L, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / steps, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + (steps + 1) * 20L, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
