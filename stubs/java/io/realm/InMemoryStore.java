// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The data of one Realm file: the stored objects of each model class, in insertion order. Stored
 * objects are the engine's own instances (queries return them); reads lock this object, writes
 * also hold the write lock for the whole transaction. The state at the start of a transaction is
 * kept so that cancelling restores it.
 *
 * <p>File format (UTF-8 JSON): {"format":"realm-stand-in","version":1,"classes":{"<class name>":
 * [{"<field>": value, ...}, ...]}}. Plain values are written by Gson (dates as epoch
 * milliseconds); a link is {"class":"<class name>","index":<position in that class's array>} or
 * null; a list of links is an array of such references. An empty or missing file is an empty
 * store. The file is written at each commit and read when the store is first opened, or again
 * when the file was replaced or deleted since (the app copies a seed file into place).
 */
final class InMemoryStore {

    private static final String TAG = "Realm";
    private static final String FORMAT = "realm-stand-in";
    private static final Map<String, InMemoryStore> STORES = new HashMap<>();

    private static final Gson GSON = new GsonBuilder()
            .serializeNulls()
            .serializeSpecialFloatingPointValues()
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value.getTime());
                    }
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return new Date(in.nextLong());
                }
            })
            .create();

    private final File file;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, ArrayList<Object>> tables = new LinkedHashMap<>();
    private final IdentityHashMap<Object, Boolean> managed = new IdentityHashMap<>();
    private final Map<Class<?>, Map<Object, Object>> keyIndex = new HashMap<>();
    private final List<WeakReference<RealmResults<?>>> observed = new ArrayList<>();
    private volatile long version;
    /** Length and time of the file as last read or written; null before the first read. */
    private String fileStamp;
    private Snapshot snapshot;

    private InMemoryStore(File file) {
        this.file = file;
    }

    static InMemoryStore forFile(File file) {
        String path = file.getAbsolutePath();
        synchronized (STORES) {
            InMemoryStore store = STORES.get(path);
            if (store == null) {
                store = new InMemoryStore(file);
                STORES.put(path, store);
            }
            return store;
        }
    }

    /** Reads the file on first open, and again if it changed on disk since it was last read or written. */
    synchronized void open() {
        if (writeLock.isLocked()) {
            return;
        }
        String stamp = stamp();
        if (!stamp.equals(fileStamp)) {
            load();
            fileStamp = stamp;
            version++;
        }
    }

    long version() {
        return version;
    }

    // ── Transactions ──────────────────────────────────────────────────────────────────────────

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file.getName());
        }
        writeLock.lock();
        synchronized (this) {
            snapshot = new Snapshot();
        }
    }

    void commitTransaction() {
        checkInTransaction();
        synchronized (this) {
            // Realm copies an unmanaged object into the file as soon as it is set on a managed
            // object's link or list; here that happens only at commit, so until then the stored
            // object holds the app's own instance.
            relinkStrayObjects();
            rebuildKeyIndex();
            version++;
            save();
            snapshot = null;
        }
        writeLock.unlock();
        notifyObservers();
    }

    void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            snapshot.restore();
            snapshot = null;
            rebuildKeyIndex();
            version++;
        }
        writeLock.unlock();
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Not in a write transaction.");
        }
    }

    // ── Reads ─────────────────────────────────────────────────────────────────────────────────

    /** The stored objects of a class, in insertion order (a copy). */
    synchronized List<Object> rows(Class<?> type) {
        ArrayList<Object> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    /** For a back-link: each stored object mapped to the stored objects that link to it. */
    synchronized IdentityHashMap<Object, List<Object>> linkingObjects(ModelClassInfo.Prop backlink) {
        IdentityHashMap<Object, List<Object>> owners = new IdentityHashMap<>();
        ModelClassInfo.Prop forward = ModelClassInfo.of(backlink.target).prop(backlink.linkingField);
        for (Object owner : rows(backlink.target)) {
            Object value = forward.get(owner);
            if (forward.kind == ModelClassInfo.Kind.LINK && value != null) {
                addOwner(owners, value, owner);
            } else if (forward.kind == ModelClassInfo.Kind.LINK_LIST && value != null) {
                for (Object target : (Collection<?>) value) {
                    addOwner(owners, target, owner);
                }
            }
        }
        return owners;
    }

    private static void addOwner(IdentityHashMap<Object, List<Object>> owners, Object target, Object owner) {
        List<Object> list = owners.get(target);
        if (list == null) {
            list = new ArrayList<>();
            owners.put(target, list);
        }
        if (!containsIdentical(list, owner)) {
            list.add(owner);
        }
    }

    private static boolean containsIdentical(List<Object> list, Object object) {
        for (Object o : list) {
            if (o == object) {
                return true;
            }
        }
        return false;
    }

    // ── Writes ────────────────────────────────────────────────────────────────────────────────

    /**
     * Stores a deep copy of source and returns the stored object. A stored object is returned as
     * is; an object whose key matches a stored object of its class updates that object in place;
     * done maps the objects already copied in this call (shared and cyclic graphs).
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyIn(E source, IdentityHashMap<Object, Object> done) {
        checkInTransaction();
        if (source == null || managed.containsKey(source)) {
            return source;
        }
        Object target = done.get(source);
        if (target != null) {
            return (E) target;
        }
        ModelClassInfo info = ModelClassInfo.of(source.getClass());
        Object key = info.keyOf(source);
        target = key == null ? null : index(info.type).get(key);
        if (target == null) {
            target = info.newInstance();
            table(info.type).add(target);
            managed.put(target, Boolean.TRUE);
            if (key != null) {
                index(info.type).put(key, target);
            }
        }
        done.put(source, target);
        for (ModelClassInfo.Prop p : info.stored) {
            Object value = p.get(source);
            switch (p.kind) {
                case LINK:
                    p.set(target, copyIn(value, done));
                    break;
                case LINK_LIST: {
                    List<Object> items = value == null ? new ArrayList<>() : new ArrayList<>((Collection<Object>) value);
                    // A new list on each write: a reader on another thread goes on through the
                    // one it has, as with Realm's objects confined to their thread.
                    Collection<Object> list = newList(p);
                    for (Object item : items) {
                        list.add(copyIn(item, done));
                    }
                    p.set(target, list);
                    break;
                }
                default:
                    p.set(target, copyValue(value));
            }
        }
        version++;
        return (E) target;
    }

    /** A detached deep copy of object; its back-links stay null. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyOut(E object, IdentityHashMap<Object, Object> done) {
        if (object == null) {
            return null;
        }
        Object copy = done.get(object);
        if (copy != null) {
            return (E) copy;
        }
        ModelClassInfo info = ModelClassInfo.of(object.getClass());
        copy = info.newInstance();
        done.put(object, copy);
        for (ModelClassInfo.Prop p : info.stored) {
            Object value = p.get(object);
            switch (p.kind) {
                case LINK:
                    p.set(copy, copyOut(value, done));
                    break;
                case LINK_LIST: {
                    if (value == null) {
                        p.set(copy, null);
                        break;
                    }
                    Collection<Object> list = newList(p);
                    for (Object item : (Collection<Object>) value) {
                        list.add(copyOut(item, done));
                    }
                    p.set(copy, list);
                    break;
                }
                default:
                    p.set(copy, copyValue(value));
            }
        }
        return (E) copy;
    }

    /** Removes the stored objects among objects; links to them are cleared and lists drop them. */
    synchronized boolean delete(Collection<?> objects) {
        checkInTransaction();
        IdentityHashMap<Object, Boolean> dead = new IdentityHashMap<>();
        for (Object o : objects) {
            if (o != null && managed.containsKey(o)) {
                dead.put(o, Boolean.TRUE);
            }
        }
        if (dead.isEmpty()) {
            return false;
        }
        for (Object o : dead.keySet()) {
            managed.remove(o);
            ModelClassInfo info = ModelClassInfo.of(o.getClass());
            Object key = info.keyOf(o);
            if (key != null && index(info.type).get(key) == o) {
                index(info.type).remove(key);
            }
        }
        for (ArrayList<Object> table : tables.values()) {
            table.removeIf(dead::containsKey);
        }
        for (ArrayList<Object> table : tables.values()) {
            for (Object o : table) {
                for (ModelClassInfo.Prop p : ModelClassInfo.of(o.getClass()).stored) {
                    if (p.kind == ModelClassInfo.Kind.LINK && dead.containsKey(p.get(o))) {
                        p.set(o, null);
                    } else if (p.kind == ModelClassInfo.Kind.LINK_LIST && p.get(o) != null) {
                        ((Collection<?>) p.get(o)).removeIf(dead::containsKey);
                    }
                }
            }
        }
        version++;
        return true;
    }

    /** Before a commit: links the app set on stored objects to objects not stored yet are stored too. */
    @SuppressWarnings("unchecked")
    private void relinkStrayObjects() {
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        List<Object> all = new ArrayList<>();
        for (ArrayList<Object> table : tables.values()) {
            all.addAll(table);
        }
        for (Object o : all) {
            for (ModelClassInfo.Prop p : ModelClassInfo.of(o.getClass()).stored) {
                Object value = p.get(o);
                if (p.kind == ModelClassInfo.Kind.LINK && value != null && !managed.containsKey(value)) {
                    p.set(o, copyIn(value, done));
                } else if (p.kind == ModelClassInfo.Kind.LINK_LIST && value != null) {
                    List<Object> list = value instanceof List ? (List<Object>) value : null;
                    if (list == null) {
                        continue;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Object item = list.get(i);
                        if (item != null && !managed.containsKey(item)) {
                            list.set(i, copyIn(item, done));
                        }
                    }
                }
            }
        }
    }

    private ArrayList<Object> table(Class<?> type) {
        ArrayList<Object> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(type, table);
        }
        return table;
    }

    private Map<Object, Object> index(Class<?> type) {
        Map<Object, Object> index = keyIndex.get(type);
        if (index == null) {
            index = new HashMap<>();
            keyIndex.put(type, index);
        }
        return index;
    }

    private void rebuildKeyIndex() {
        keyIndex.clear();
        for (Map.Entry<Class<?>, ArrayList<Object>> e : tables.entrySet()) {
            ModelClassInfo info = ModelClassInfo.of(e.getKey());
            if (info.key == null) {
                continue;
            }
            Map<Object, Object> index = index(e.getKey());
            for (Object o : e.getValue()) {
                Object key = info.keyOf(o);
                if (key != null && !index.containsKey(key)) {
                    index.put(key, o);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Collection<Object> newList(ModelClassInfo.Prop p) {
        if (p.field.getType().isAssignableFrom(RealmList.class)) {
            return new RealmList<>();
        }
        return new ArrayList<>();
    }

    /** Copies the mutable plain values (lists, dates); others are immutable and shared. */
    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value) {
        if (value instanceof RealmList) {
            return new RealmList<>(((RealmList<Object>) value).toArray());
        }
        if (value instanceof List) {
            return new ArrayList<>((List<Object>) value);
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    // ── Change listeners ──────────────────────────────────────────────────────────────────────

    void observe(RealmResults<?> results) {
        synchronized (observed) {
            for (WeakReference<RealmResults<?>> ref : observed) {
                if (ref.get() == results) {
                    return;
                }
            }
            observed.add(new WeakReference<>(results));
        }
    }

    /** After a commit: results with listeners re-run their query and notify, on the main looper. */
    private void notifyObservers() {
        final List<RealmResults<?>> targets = new ArrayList<>();
        synchronized (observed) {
            for (Iterator<WeakReference<RealmResults<?>>> it = observed.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null || !results.hasChangeListeners()) {
                    it.remove();
                } else {
                    targets.add(results);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // Every notification is posted to the main looper, unlike Realm, which delivers a
        // listener's notification on the looper thread where the listener was added.
        postToMainLooper(new Runnable() {
            @Override
            public void run() {
                for (RealmResults<?> results : targets) {
                    results.storeChanged();
                }
            }
        });
    }

    static void postToMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ── Rollback ──────────────────────────────────────────────────────────────────────────────

    /** The stored objects and their field values (list contents included) at one moment. */
    private final class Snapshot {
        private final Map<Class<?>, ArrayList<Object>> tableCopies = new LinkedHashMap<>();
        private final IdentityHashMap<Object, Object[]> values = new IdentityHashMap<>();
        private final IdentityHashMap<Collection<Object>, List<Object>> listContents = new IdentityHashMap<>();

        @SuppressWarnings("unchecked")
        Snapshot() {
            for (Map.Entry<Class<?>, ArrayList<Object>> e : tables.entrySet()) {
                tableCopies.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (Object o : e.getValue()) {
                    List<ModelClassInfo.Prop> props = ModelClassInfo.of(o.getClass()).stored;
                    Object[] v = new Object[props.size()];
                    for (int i = 0; i < v.length; i++) {
                        ModelClassInfo.Prop p = props.get(i);
                        v[i] = p.kind == ModelClassInfo.Kind.VALUE ? copyValue(p.get(o)) : p.get(o);
                        if (p.kind == ModelClassInfo.Kind.LINK_LIST && v[i] != null) {
                            listContents.put((Collection<Object>) v[i], new ArrayList<>((Collection<Object>) v[i]));
                        }
                    }
                    values.put(o, v);
                }
            }
        }

        void restore() {
            tables.clear();
            managed.clear();
            for (Map.Entry<Class<?>, ArrayList<Object>> e : tableCopies.entrySet()) {
                tables.put(e.getKey(), e.getValue());
                for (Object o : e.getValue()) {
                    managed.put(o, Boolean.TRUE);
                }
            }
            for (Map.Entry<Object, Object[]> e : values.entrySet()) {
                List<ModelClassInfo.Prop> props = ModelClassInfo.of(e.getKey().getClass()).stored;
                for (int i = 0; i < props.size(); i++) {
                    props.get(i).set(e.getKey(), e.getValue()[i]);
                }
            }
            for (Map.Entry<Collection<Object>, List<Object>> e : listContents.entrySet()) {
                e.getKey().clear();
                e.getKey().addAll(e.getValue());
            }
        }
    }

    // ── File ──────────────────────────────────────────────────────────────────────────────────

    private String stamp() {
        return file.exists() ? file.length() + "@" + file.lastModified() : "absent";
    }

    /** Replaces the contents of the store with the file's (nothing when it is missing or empty). */
    @SuppressWarnings("unchecked")
    private void load() {
        tables.clear();
        managed.clear();
        keyIndex.clear();
        if (!file.exists() || file.length() == 0) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject classes = root.has("classes") ? root.getAsJsonObject("classes") : new JsonObject();
            Map<String, List<Object>> byName = new HashMap<>();
            Map<Object, JsonObject> source = new IdentityHashMap<>();
            for (Map.Entry<String, JsonElement> e : classes.entrySet()) {
                Class<?> type;
                try {
                    type = Class.forName(e.getKey(), false, InMemoryStore.class.getClassLoader());
                } catch (ClassNotFoundException ex) {
                    Log.w(TAG, "Skipping unknown class " + e.getKey() + " in " + file);
                    continue;
                }
                ModelClassInfo info = ModelClassInfo.of(type);
                List<Object> rows = new ArrayList<>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    Object o = info.newInstance();
                    rows.add(o);
                    source.put(o, row.getAsJsonObject());
                }
                byName.put(e.getKey(), rows);
                table(type).addAll(rows);
                for (Object o : rows) {
                    managed.put(o, Boolean.TRUE);
                }
            }
            for (Map.Entry<Object, JsonObject> e : source.entrySet()) {
                Object o = e.getKey();
                JsonObject json = e.getValue();
                for (ModelClassInfo.Prop p : ModelClassInfo.of(o.getClass()).stored) {
                    if (!json.has(p.name())) {
                        continue;
                    }
                    JsonElement value = json.get(p.name());
                    switch (p.kind) {
                        case LINK:
                            p.set(o, resolve(value, byName));
                            break;
                        case LINK_LIST: {
                            Collection<Object> list = (Collection<Object>) p.get(o);
                            if (list == null) {
                                list = newList(p);
                            }
                            list.clear();
                            if (value.isJsonArray()) {
                                for (JsonElement ref : value.getAsJsonArray()) {
                                    Object target = resolve(ref, byName);
                                    if (target != null) {
                                        list.add(target);
                                    }
                                }
                            }
                            p.set(o, list);
                            break;
                        }
                        default:
                            Object v = GSON.fromJson(value, p.field.getGenericType());
                            if (v != null || !p.field.getType().isPrimitive()) {
                                p.set(o, v);
                            }
                    }
                }
            }
            rebuildKeyIndex();
        } catch (IOException | RuntimeException e) {
            // A file that can't be read leaves an empty store with only a warning, unlike Realm,
            // which throws when it can't open its file.
            Log.w(TAG, "Could not read " + file + ", starting empty", e);
            tables.clear();
            managed.clear();
            keyIndex.clear();
        }
    }

    private static Object resolve(JsonElement ref, Map<String, List<Object>> byName) {
        if (ref == null || !ref.isJsonObject()) {
            return null;
        }
        List<Object> rows = byName.get(ref.getAsJsonObject().get("class").getAsString());
        int index = ref.getAsJsonObject().get("index").getAsInt();
        return rows != null && index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    /** Writes every stored object to the file (through a temporary file renamed into place). */
    private void save() {
        Map<Object, Integer> positions = new IdentityHashMap<>();
        for (ArrayList<Object> table : tables.values()) {
            for (int i = 0; i < table.size(); i++) {
                positions.put(table.get(i), i);
            }
        }
        JsonObject classes = new JsonObject();
        for (Map.Entry<Class<?>, ArrayList<Object>> e : tables.entrySet()) {
            if (e.getValue().isEmpty()) {
                continue;
            }
            JsonArray rows = new JsonArray();
            for (Object o : e.getValue()) {
                JsonObject row = new JsonObject();
                for (ModelClassInfo.Prop p : ModelClassInfo.of(o.getClass()).stored) {
                    Object value = p.get(o);
                    switch (p.kind) {
                        case LINK:
                            row.add(p.name(), reference(value, positions));
                            break;
                        case LINK_LIST: {
                            if (value == null) {
                                row.add(p.name(), JsonNull.INSTANCE);
                                break;
                            }
                            JsonArray refs = new JsonArray();
                            for (Object target : (Collection<?>) value) {
                                JsonElement ref = reference(target, positions);
                                if (!ref.isJsonNull()) {
                                    refs.add(ref);
                                }
                            }
                            row.add(p.name(), refs);
                            break;
                        }
                        default:
                            row.add(p.name(), value == null ? JsonNull.INSTANCE : GSON.toJsonTree(value, p.field.getGenericType()));
                    }
                }
                rows.add(row);
            }
            classes.add(e.getKey().getName(), rows);
        }
        JsonObject root = new JsonObject();
        root.addProperty("format", FORMAT);
        root.addProperty("version", 1);
        root.add("classes", classes);

        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            Log.w(TAG, "Could not write " + file, e);
            return;
        }
        if (!tmp.renameTo(file)) {
            Log.w(TAG, "Could not replace " + file);
            tmp.delete();
            return;
        }
        fileStamp = stamp();
    }

    private static JsonElement reference(Object target, Map<Object, Integer> positions) {
        Integer index = target == null ? null : positions.get(target);
        if (index == null) {
            return JsonNull.INSTANCE;
        }
        JsonObject ref = new JsonObject();
        ref.add("class", new JsonPrimitive(target.getClass().getName()));
        ref.add("index", new JsonPrimitive(index));
        return ref;
    }
}
