package relay;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observer;

/**
 * Relay the adapters use to hand row clicks and selections to their screen: a PublishRelay
 * (values go only to current subscribers, it never ends or fails) with {@link #emit} as a
 * short name for {@link #accept}.
 */
public final class ContentRelay<T> extends Relay<T> {

    private final PublishRelay<T> relay = PublishRelay.create();

    private ContentRelay() {
    }

    public static <T> ContentRelay<T> create() {
        return new ContentRelay<>();
    }

    @Override
    public void accept(T value) {
        relay.accept(value);
    }

    /** Same as {@link #accept}. */
    public void emit(T value) {
        relay.accept(value);
    }

    @Override
    public boolean hasObservers() {
        return relay.hasObservers();
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        relay.subscribe(observer);
    }
}
