package app.concurrent;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A {@link Lock} whose wait can be cut short: while it waits it runs {@code action} between short
 * tries (the action may throw to cancel), and an interruption goes to {@code failure}.
 */
public class InterruptibleRunnable extends AssetFiles {
    private final Runnable action;
    private final Function1<? super InterruptedException, Unit> failure;

    public InterruptibleRunnable(Runnable action, Function1<? super InterruptedException, Unit> failure) {
        this.action = action;
        this.failure = failure;
    }

    @Override
    public void lock() {
        try {
            while (!lock.tryLock(50, TimeUnit.MILLISECONDS)) {
                action.run();
            }
        } catch (InterruptedException e) {
            failure.invoke(e);
        }
    }
}
