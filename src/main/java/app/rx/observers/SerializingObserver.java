package app.rx.observers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Serializes the events sent to the wrapped observer, queueing those that arrive
 * while another event is being emitted.
 */

public final class SerializingObserver<T> implements Observer<T>, Disposable {
    final Observer<? super T> downstream;

    final boolean delayError;

    Disposable upstream;

    boolean emitting;

    AppendOnlyLinkedArrayList<Object> queue;

    volatile boolean done;

    /**
     * Construct a SerializingObserver by wrapping the given actual {@link Observer}.
     *
     * @param actual the actual {@code Observer} to wrap
     */
    public SerializingObserver(Observer<? super T> actual) {
        this(actual, false);
    }

    /**
     * Construct a SerializingObserver by wrapping the given actual {@link  Observer}
     * and optionally delaying the errors till all regular values have been emitted
     * from the internal buffer.
     *
     * @param actual     the actual {@code Observer} to wrap
     * @param delayError if true, errors are emitted after regular values have been emitted
     */
    public SerializingObserver(Observer<? super T> actual, boolean delayError) {
        this.downstream = actual;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The upstream is stored only when DisposableHelper.validate accepts it. Downstream receives this wrapper,
        // not the upstream itself.
        if (DisposableHelper.validate(upstream, d)) {
            this.upstream = d;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(T t) {
        // This is an unlocked fast path on the volatile flag. It is checked again under the lock
        // because another thread may finish in between.
        if (done) {
            return;
        }

        // A null value cancels the upstream and turns into an error instead of reaching
        // downstream.
        if (t == null) {
            upstream.dispose();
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
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }

            emitting = true;
        }

        // Delivery happens outside the lock. Calls arriving meanwhile see emitting set and queue
        // their event.
        downstream.onNext(t);
        drainQueue();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            RxJavaPlugins.onError(t);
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
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    Object err = NotificationLite.error(t);
                    // delayError chooses q.add, the same call used for values, over q.setFirst.
                    if (delayError) {
                        q.add(err);
                    } else {
                        q.setFirst(err);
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
            RxJavaPlugins.onError(t);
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
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            done = true;
            emitting = true;
        }

        downstream.onComplete();
    }

    @Override
    public void dispose() {
        // Requires onSubscribe to have run first, since upstream is null until then.
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    void drainQueue() {
        AppendOnlyLinkedArrayList<Object> q;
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

            // The loop stops when q.accept returns true, and emitting stays set.
            if (q.accept(downstream)) {
                break;
            }
        }
    }
}
