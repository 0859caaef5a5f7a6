package app.rx.observers;

import java.util.concurrent.atomic.AtomicReference;

import n4.d_2;

import y3.m_2;

public abstract class DisposableObserverBase<T> implements m_2<T>, c4.b_2 {

    final AtomicReference<c4.b_2> upstream = new AtomicReference<c4.b_2>();

    // stores the upstream disposable once, then calls onStart()
    @Override
    public final void c(c4.b_2 d) {
        // onStart runs only when d_2.c returns true. Both overrides are final, so subclasses hook
        // in through onStart only.
        if (d_2.c(upstream, d, getClass())) {
            onStart();
        }
    }

    // disposes the upstream
    @Override
    public final void b() {
        f4.b_2.a(upstream);
    }

    /**
     * Called once the subscription has been set on this observer; override this
     * to perform initialization.
     */
    protected void onStart() { }
}
