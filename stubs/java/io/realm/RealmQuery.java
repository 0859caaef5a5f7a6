// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Conditions on the stored objects of one class. As in Realm, consecutive conditions are ANDed and
 * or() starts an alternative, so a.b.or().c means (a AND b) OR c. A field name may be a path
 * through links, lists of links and back-links ("stations.id", "category.title"); a condition
 * through a list holds when any reached value satisfies it.
 */
public class RealmQuery<E> {

    private interface Condition {
        boolean test(Object object, Evaluation evaluation);
    }

    /** Alternatives (ORed), each a list of ANDed conditions. */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object object, Evaluation evaluation) {
            boolean result = false;
            for (List<Condition> all : alternatives) {
                boolean ok = true;
                for (Condition c : all) {
                    if (!c.test(object, evaluation)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

    /** Back-link owners computed once per run of the query. */
    private static final class Evaluation {
        final InMemoryStore store;
        final IdentityHashMap<ModelClassInfo.Prop, IdentityHashMap<Object, List<Object>>> owners = new IdentityHashMap<>();

        Evaluation(InMemoryStore store) {
            this.store = store;
        }

        List<Object> ownersOf(ModelClassInfo.Prop backlink, Object target) {
            IdentityHashMap<Object, List<Object>> map = owners.get(backlink);
            if (map == null) {
                map = store.linkingObjects(backlink);
                owners.put(backlink, map);
            }
            List<Object> list = map.get(target);
            return list == null ? Collections.emptyList() : list;
        }
    }

    private interface ValueTest {
        boolean test(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Group root = new Group();
    private final List<ModelClassInfo.Prop[]> sortPaths = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    // ── Conditions ────────────────────────────────────────────────────────────────────────────

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return compare(fieldName, v -> stringEquals(v, value, casing));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return compare(fieldName, v -> valueEquals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return notEqualTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
        return compare(fieldName, v -> !stringEquals(v, value, casing));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return compare(fieldName, v -> !valueEquals(v, value));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return compare(fieldName, v -> {
            for (Integer value : values) {
                if (valueEquals(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return compare(fieldName, v -> v instanceof String && value != null
                && fold((String) v, casing).contains(fold(value, casing)));
    }

    /** An empty list of links, no linking objects (back-link), or an empty string. */
    public RealmQuery<E> isEmpty(String fieldName) {
        final ModelClassInfo.Prop[] path = path(fieldName);
        return add((object, evaluation) -> {
            for (Object parent : reach(object, path, path.length - 1, evaluation)) {
                if (isEmptyAt(parent, path[path.length - 1], evaluation)) {
                    return true;
                }
            }
            return false;
        });
    }

    // ── Grouping ──────────────────────────────────────────────────────────────────────────────

    public RealmQuery<E> or() {
        // In this stub an alternative with no conditions matches every row, so or() called before
        // any condition, or with none after it, selects all objects; Realm instead rejects an OR
        // missing its left- or right-hand side.
        root.alternatives.add(new ArrayList<>());
        return this;
    }

    // ── Order ─────────────────────────────────────────────────────────────────────────────────

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortPaths.add(path(fieldName));
        sortOrders.add(sortOrder);
        return this;
    }

    // ── Results ───────────────────────────────────────────────────────────────────────────────

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(this, true);
    }

    /** Returns at once with empty results; they load and notify their listeners on the main looper. */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        final RealmResults<E> results = new RealmResults<>(this, false);
        InMemoryStore.postToMainLooper(results::asyncLoad);
        return results;
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    /** The matching stored objects, sorted as asked. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        InMemoryStore store = realm.store;
        List<E> matches = new ArrayList<>();
        synchronized (store) {
            Evaluation evaluation = new Evaluation(store);
            for (Object row : store.rows(clazz)) {
                if (root.test(row, evaluation)) {
                    matches.add((E) row);
                }
            }
            for (int i = 0; i < sortPaths.size(); i++) {
                final ModelClassInfo.Prop[] path = sortPaths.get(i);
                // Here a sort path that crosses a list of links orders each object by the first
                // value it reaches; Realm refuses to sort through a list field.
                Comparator<E> order = (a, b) -> compareValues(first(a, path, evaluation), first(b, path, evaluation));
                Collections.sort(matches, sortOrders.get(i) == Sort.DESCENDING ? order.reversed() : order);
            }
        }
        return matches;
    }

    Realm realm() {
        return realm;
    }

    // ── Internals ─────────────────────────────────────────────────────────────────────────────

    private List<Condition> currentAlternative() {
        List<List<Condition>> alternatives = root.alternatives;
        return alternatives.get(alternatives.size() - 1);
    }

    private RealmQuery<E> add(Condition condition) {
        currentAlternative().add(condition);
        return this;
    }

    private RealmQuery<E> compare(String fieldName, ValueTest test) {
        final ModelClassInfo.Prop[] path = path(fieldName);
        return add((object, evaluation) -> {
            for (Object value : values(object, path, evaluation)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Resolves a dotted field name against the model classes; unknown names are an error. */
    private ModelClassInfo.Prop[] path(String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty fieldname required.");
        }
        String[] names = fieldName.split("\\.");
        ModelClassInfo.Prop[] path = new ModelClassInfo.Prop[names.length];
        Class<?> type = clazz;
        for (int i = 0; i < names.length; i++) {
            path[i] = ModelClassInfo.of(type).prop(names[i]);
            if (i < names.length - 1) {
                if (path[i].kind == ModelClassInfo.Kind.VALUE) {
                    throw new IllegalArgumentException("Invalid query: '" + names[i] + "' in '" + fieldName + "' is not a link.");
                }
                type = path[i].target;
            }
        }
        return path;
    }

    /** The objects reached from object by following the first depth steps of path. */
    private static List<Object> reach(Object object, ModelClassInfo.Prop[] path, int depth, Evaluation evaluation) {
        List<Object> current = Collections.singletonList(object);
        for (int i = 0; i < depth; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                follow(o, path[i], evaluation, next);
            }
            current = next;
        }
        return current;
    }

    private static void follow(Object o, ModelClassInfo.Prop p, Evaluation evaluation, List<Object> into) {
        switch (p.kind) {
            case LINK: {
                Object v = p.get(o);
                if (v != null) {
                    into.add(v);
                }
                break;
            }
            case LINK_LIST: {
                Object v = p.get(o);
                if (v != null) {
                    into.addAll((Collection<?>) v);
                }
                break;
            }
            case BACKLINK:
                into.addAll(evaluation.ownersOf(p, o));
                break;
            default:
                into.add(p.get(o));
        }
    }

    /** The values the whole path leads to from object (one for a plain field, none past a null link). */
    private static List<Object> values(Object object, ModelClassInfo.Prop[] path, Evaluation evaluation) {
        List<Object> values = new ArrayList<>();
        ModelClassInfo.Prop last = path[path.length - 1];
        for (Object parent : reach(object, path, path.length - 1, evaluation)) {
            if (last.kind == ModelClassInfo.Kind.VALUE || last.kind == ModelClassInfo.Kind.LINK) {
                values.add(last.get(parent));
            } else {
                follow(parent, last, evaluation, values);
            }
        }
        return values;
    }

    private static boolean isEmptyAt(Object parent, ModelClassInfo.Prop p, Evaluation evaluation) {
        switch (p.kind) {
            case BACKLINK:
                return evaluation.ownersOf(p, parent).isEmpty();
            case LINK:
                return p.get(parent) == null;
            default: {
                Object v = p.get(parent);
                if (v instanceof Collection) {
                    return ((Collection<?>) v).isEmpty();
                }
                return v instanceof String && ((String) v).isEmpty();
            }
        }
    }

    private static Object first(Object object, ModelClassInfo.Prop[] path, Evaluation evaluation) {
        List<Object> values = values(object, path, evaluation);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * Folding uses toLowerCase with the root locale, so letters in any script compare without case
     * here, while Realm's case-insensitive matching covers only Latin letters.
     */
    private static String fold(String s, Case casing) {
        return casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s;
    }

    /**
     * A field that is not a String simply fails to match here, whereas Realm throws
     * IllegalArgumentException when a String condition is added on a field of another type.
     */
    private static boolean stringEquals(Object v, String value, Case casing) {
        if (v == null || value == null) {
            return v == null && value == null;
        }
        return v instanceof String && (casing == Case.INSENSITIVE
                ? ((String) v).equalsIgnoreCase(value) : v.equals(value));
    }

    private static boolean valueEquals(Object v, Object value) {
        if (v == null || value == null) {
            return v == null && value == null;
        }
        if (v instanceof Number && value instanceof Number) {
            if (isIntegral(v) && isIntegral(value)) {
                return ((Number) v).longValue() == ((Number) value).longValue();
            }
            return Double.compare(((Number) v).doubleValue(), ((Number) value).doubleValue()) == 0;
        }
        return v.equals(value);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    /** Nulls first, numbers by value, then natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
