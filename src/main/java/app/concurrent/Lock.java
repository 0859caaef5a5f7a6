package app.concurrent;

import c5.x_2;

import n5.l_2;

public interface Lock {

    void lock();

    void unlock();

    /**
     * Same object as TaskFactory.INSTANCE; the private constructor allows no other instance.
     */
    TaskFactory DEFAULT = TaskFactory.INSTANCE;

    final class TaskFactory {

        private TaskFactory() {
        }

        // Falls back to the plain lock when either argument is missing
        public final AssetFiles create(
                Runnable action,
                final l_2<? super InterruptedException, x_2> failure) {

            // Only when both arguments are non-null is an InterruptibleRunnable returned.
            return action == null || failure == null
                    ? new AssetFiles()
                    : new InterruptibleRunnable(action, failure);
        }

        static final TaskFactory INSTANCE = new TaskFactory();
    }
}
