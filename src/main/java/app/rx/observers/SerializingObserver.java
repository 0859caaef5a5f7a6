package app.rx.observers;

import n4.g_2;

import y3.m_2;

/**
 * Serializes the events sent to the wrapped observer, queueing those that arrive
 * while another event is being emitted.
 */

public final class SerializingObserver<T> implements m_2<T>, c4.b_2 {
    final m_2<? super T> downstream;

    final boolean delayError;

    c4.b_2 upstream;

    boolean emitting;

    n4.a_2<Object> queue;

    volatile boolean done;

    /**
     * Construct a SerializingObserver by wrapping the given actual {@link m_2}.
     *
     * @param actual the actual {@code m_2} to wrap
     */
    public SerializingObserver(m_2<? super T> actual) {
        this(actual, false);
    }

    /**
     * Construct a SerializingObserver by wrapping the given actual {@link  m_2}
     * and optionally delaying the errors till all regular values have been emitted
     * from the internal buffer.
     *
     * @param actual     the actual {@code m_2} to wrap
     * @param delayError if true, errors are emitted after regular values have been emitted
     */
    public SerializingObserver(m_2<? super T> actual, boolean delayError) {
        this.downstream = actual;
        this.delayError = delayError;
    }

    @Override
    public void c(c4.b_2 d) {
        // The upstream is stored only when f4.b_2.j accepts it. Downstream receives this wrapper,
        // not the upstream itself.
        if (f4.b_2.j(upstream, d)) {
            this.upstream = d;
            downstream.c(this);
        }
    }

    @Override
    public void a(T t) {
        // This is an unlocked fast path on the volatile flag. It is checked again under the lock
        // because another thread may finish in between.
        if (done) {
            return;
        }

        // A null value cancels the upstream and turns into an error instead of reaching
        // downstream.
        if (t == null) {
            upstream.b();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }
            // While another call is emitting, the value goes into a lazily created queue with
            // capacity 4, and the emitting thread drains it.
            if (emitting) {
                n4.a_2<Object> q = queue;
                if (q == null) {
                    q = new n4.a_2<>(4);
                    queue = q;
                }
                q.b(g_2.g(t));
                return;
            }

            emitting = true;
        }

        // Delivery happens outside the lock. Calls arriving meanwhile see emitting set and queue
        // their event.
        downstream.a(t);
        drainQueue();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            q4.a_2.q(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                if (emitting) {
                    // done is set at once so later values and completion are dropped, even though
                    // the error is still waiting in the queue.
                    done = true;
                    n4.a_2<Object> q = queue;
                    if (q == null) {
                        q = new n4.a_2<>(4);
                        queue = q;
                    }
                    Object err = g_2.c(t);
                    // delayError chooses q.b, the same call used for values, over q.c.
                    if (delayError) {
                        q.b(err);
                    } else {
                        q.c(err);
                    }
                    return;
                }

                // Setting emitting together with done keeps any drain loop from starting after
                // this terminal call.
                done = true;
                emitting = true;
                reportError = false;
            }
        }

        if (reportError) {
            q4.a_2.q(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                n4.a_2<Object> q = queue;
                if (q == null) {
                    q = new n4.a_2<>(4);
                    queue = q;
                }
                q.b(g_2.b());
                return;
            }
            done = true;
            emitting = true;
        }

        downstream.onComplete();
    }

    @Override
    public void b() {
        // Requires c to have run first, since upstream is null until then.
        upstream.b();
    }

    void drainQueue() {
        n4.a_2<Object> q;
        for (; ; ) {
            synchronized (this) {
                q = queue;
                // emitting is cleared under the same lock that queues events, so no event can be
                // queued with no thread left to drain it.
                if (q == null) {
                    emitting = false;
                    return;
                }
                // The queue is detached so new events go into a fresh one while this batch is
                // handed to downstream.
                queue = null;
            }

            // The loop stops when q.a returns true, and emitting stays set.
            if (q.a(downstream)) {
                break;
            }
        }
    }
}
