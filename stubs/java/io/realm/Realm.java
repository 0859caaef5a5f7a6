// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * One opened handle on the store of a configuration. Every instance of one configuration, on any
 * thread, sees the same stored objects; writes happen inside a transaction (one writer at a time),
 * which is saved to the configuration's file when committed and undone when cancelled.
 */
public class Realm implements Closeable {

    /** The body of executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final InMemoryStore store;
    private volatile boolean closed;

    private Realm(RealmConfiguration configuration, InMemoryStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Keeps the application context (its files directory holds the data files) and sets the
     * default configuration to "default.realm".
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != applicationContext) {
            applicationContext = appContext;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        InMemoryStore store = InMemoryStore.forFile(configuration.file());
        store.open();
        return new Realm(configuration, store);
    }

    // ── Transactions ──────────────────────────────────────────────────────────────────────────

    /** Runs transaction inside a write transaction; if it throws, the changes are undone. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public void beginTransaction() {
        checkOpen();
        store.beginTransaction();
    }

    public void commitTransaction() {
        checkOpen();
        store.commitTransaction();
    }

    public void cancelTransaction() {
        checkOpen();
        store.cancelTransaction();
    }

    boolean isInTransaction() {
        return store.isInTransaction();
    }

    // ── Reads ─────────────────────────────────────────────────────────────────────────────────

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    // ── Writes ────────────────────────────────────────────────────────────────────────────────

    /**
     * Stores a deep copy of each object (its linked objects and lists of linked objects too) and
     * returns the stored copies. Objects already stored are kept as they are; an object whose key
     * (the PrimaryKey field, else a field named id) matches a stored one updates that one.
     */
    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        return copyOrUpdate(objects);
    }

    /** Same as copyToRealm: stores or updates by key, so there is one stored copy per key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return copyOrUpdate(object);
    }

    private <E extends RealmModel> E copyOrUpdate(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkWrite();
        return store.copyIn(object, new IdentityHashMap<>());
    }

    private <E extends RealmModel> List<E> copyOrUpdate(Iterable<E> objects) {
        checkWrite();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        if (objects == null) {
            return stored;
        }
        for (E object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            stored.add(store.copyIn(object, done));
        }
        return stored;
    }

    /** Detached deep copies: they stay readable after close and changes to them are not saved. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(store.copyOut(object, done));
        }
        return copies;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────────────────────

    @Override
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkWrite() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException(
                    "Cannot modify managed objects outside of a write transaction in " + configuration.getRealmFileName());
        }
    }
}
