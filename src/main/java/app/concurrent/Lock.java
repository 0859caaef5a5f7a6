/*
 * Declares a lock with explicit lock and unlock calls, plus one shared factory object that builds
 * a task object from an action and an interruption handler.
 */
package app.concurrent;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public interface Lock {

    void lock();

    void unlock();

    TaskFactory DEFAULT = TaskFactory.INSTANCE;

    final class TaskFactory {

        /**
         * The private constructor means INSTANCE, also exposed as DEFAULT, is the only
         * TaskFactory.
         */
        private TaskFactory() {
        }

        // Falls back to the plain lock when either argument is missing
        public final AssetFiles create(
                Runnable action,
                final Function1<? super InterruptedException, Unit> failure) {

            // Both callbacks reach InterruptibleRunnable only when both are non-null; otherwise
            // the no-argument AssetFiles is built and both arguments are dropped.
            return action == null || failure == null
                    ? new AssetFiles()
                    : new InterruptibleRunnable(action, failure);
        }

        static final TaskFactory INSTANCE = new TaskFactory();
    }
}
