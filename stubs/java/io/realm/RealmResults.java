// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stored objects a query matched. Like Realm's, the results are live: after the data changed
 * they re-run their query when next read, and listeners are called on the main looper after each
 * commit. Results of findAllAsync are empty until loaded on the main looper, which also calls
 * their listeners. Iterating walks a snapshot.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private List<E> data = Collections.emptyList();
    private long version = -1;
    private volatile boolean loaded;

    RealmResults(RealmQuery<E> query, boolean load) {
        this.query = query;
        if (load) {
            load();
        }
    }

    private synchronized List<E> data() {
        if (loaded && version != query.realm().store.version()) {
            refresh();
        }
        return data;
    }

    private synchronized void refresh() {
        version = query.realm().store.version();
        data = query.evaluate();
    }

    @Override
    public E get(int location) {
        return data().get(location);
    }

    @Override
    public int size() {
        return data().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(data())).iterator();
    }

    /** Loads the results now if they are not loaded yet. */
    public synchronized boolean load() {
        if (!loaded) {
            refresh();
            loaded = true;
        }
        return true;
    }

    /** Deletes every object in the results from the Realm (inside a write transaction). */
    public boolean deleteAllFromRealm() {
        query.realm().checkWrite();
        List<E> objects = new ArrayList<>(data());
        return query.realm().store.delete(objects);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        query.realm().checkOpen();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        query.realm().store.observe(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
    }

    boolean hasChangeListeners() {
        return !listeners.isEmpty();
    }

    /** Main looper: completes a findAllAsync. */
    void asyncLoad() {
        if (!loaded) {
            load();
            notifyListeners();
        }
    }

    /** Main looper, after a commit. */
    void storeChanged() {
        if (loaded) {
            data();
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
