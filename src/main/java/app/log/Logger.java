/*
 * Static logging facade: info, debug, warn and logError each go to one broadcaster Tree, which
 * forwards the call to every Tree in the trees array. trees starts as an empty array, so calls log
 * nothing until that field is assigned. It is volatile, and each loop walks the array the field
 * holds when the loop starts. tag puts a tag on every current tree for the calling thread and
 * returns the broadcaster, so the call made on the returned Tree reaches those trees with the tag
 * set.
 */
package app.log;

import java.util.ArrayList;
import java.util.List;

public final class Logger {

    private static final List<Tree> forest = new ArrayList<>();

    private static final Tree[] EMPTY = new Tree[0];
    /**
     * Package-private and volatile, so a new array assigned by another thread is seen by the next
     * log call.
     */
    static volatile Tree[] trees = EMPTY;

    public static void info(String message, Object... args) {
        broadcaster.info(message, args);
    }

    // Forwards every call to all planted trees
    private static final Tree broadcaster = new Tree() {

        @Override
        public void info(String message, Object... args) {
            // Iterates the array held when the loop starts, so a concurrent reassignment affects
            // only later calls.
            for (Tree tree : trees) {
                tree.info(message, args);
            }
        }

        @Override
        public void debug(String message, Object... args) {
            for (Tree tree : trees) {
                tree.debug(message, args);
            }
        }

        @Override
        public void logError(Throwable t) {
            for (Tree tree : trees) {
                tree.logError(t);
            }
        }

        @Override
        public void warn(String message, Object... args) {
            for (Tree tree : trees) {
                tree.warn(message, args);
            }
        }
    };

    public static void debug(String message, Object... args) {
        broadcaster.debug(message, args);
    }

    public static void logError(Throwable t) {
        broadcaster.logError(t);
    }

    public static void warn(String message, Object... args) {
        broadcaster.warn(message, args);
    }

    /**
     * Sets the tag only in the calling thread's slot of each tree; trees added later do not
     * receive it.
     */
    public static Tree tag(String tag) {
        for (Tree tree : trees) {
            tree.explicitTag.set(tag);
        }
        return broadcaster;
    }

    public static abstract class Tree {

        /**
         * A ThreadLocal keeps a tag set on one thread invisible to log calls on other threads.
         */
        final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        public abstract void info(String message, Object... args);

        public abstract void debug(String message, Object... args);

        public abstract void logError(Throwable t);

        public abstract void warn(String message, Object... args);
    }
}
