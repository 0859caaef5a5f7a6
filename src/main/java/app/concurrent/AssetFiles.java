package app.concurrent;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The plain {@link Lock}: a reentrant lock that waits as long as it takes.
 */
public class AssetFiles implements Lock {
    protected final ReentrantLock lock = new ReentrantLock();

    @Override
    public void lock() {
        lock.lock();
    }

    @Override
    public void unlock() {
        lock.unlock();
    }
}
