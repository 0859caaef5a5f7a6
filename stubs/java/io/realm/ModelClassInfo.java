// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stored shape of a model class, read by reflection: its fields (superclasses included) minus
 * static, transient, final, synthetic, $-named and @Ignore ones, each classed as a plain value, a
 * link to a model, a list of links, or a computed back-link (@LinkingObjects RealmResults).
 */
final class ModelClassInfo {

    enum Kind { VALUE, LINK, LINK_LIST, BACKLINK }

    static final class Prop {
        final Field field;
        final Kind kind;
        /** Linked class (LINK), element class (LINK_LIST) or linking class (BACKLINK). */
        final Class<?> target;
        /** BACKLINK only: the field of target that links here. */
        final String linkingField;

        Prop(Field field, Kind kind, Class<?> target, String linkingField) {
            this.field = field;
            this.kind = kind;
            this.target = target;
            this.linkingField = linkingField;
            field.setAccessible(true);
        }

        String name() {
            return field.getName();
        }

        Object get(Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final Map<Class<?>, ModelClassInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    /** Stored fields (VALUE, LINK, LINK_LIST), in declaration order, subclass first. */
    final List<Prop> stored;
    /** Stored fields and back-links by name. */
    private final Map<String, Prop> byName;
    /** The @PrimaryKey field, else a stored value field named id, else null. */
    final Prop key;

    static ModelClassInfo of(Class<?> type) {
        ModelClassInfo info = CACHE.get(type);
        if (info == null) {
            info = new ModelClassInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    private ModelClassInfo(Class<?> type) {
        this.type = type;
        List<Prop> stored = new ArrayList<>();
        Map<String, Prop> byName = new LinkedHashMap<>();
        Prop primaryKey = null;
        for (Class<?> c = type; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().contains("$") || f.isAnnotationPresent(Ignore.class)
                        || byName.containsKey(f.getName())) {
                    continue;
                }
                LinkingObjects linking = f.getAnnotation(LinkingObjects.class);
                Prop p;
                if (linking != null) {
                    p = new Prop(f, Kind.BACKLINK, typeArgument(f.getGenericType()), linking.value());
                } else if (Modifier.isFinal(m) || RealmResults.class.isAssignableFrom(f.getType())) {
                    continue;
                } else if (RealmModel.class.isAssignableFrom(f.getType())) {
                    p = new Prop(f, Kind.LINK, f.getType(), null);
                } else if (Collection.class.isAssignableFrom(f.getType())
                        && RealmModel.class.isAssignableFrom(typeArgument(f.getGenericType()))) {
                    p = new Prop(f, Kind.LINK_LIST, typeArgument(f.getGenericType()), null);
                } else {
                    p = new Prop(f, Kind.VALUE, f.getType(), null);
                }
                byName.put(p.name(), p);
                if (p.kind != Kind.BACKLINK) {
                    stored.add(p);
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = p;
                    }
                }
            }
        }
        if (primaryKey == null) {
            Prop id = byName.get("id");
            if (id != null && id.kind == Kind.VALUE) {
                primaryKey = id;
            }
        }
        this.stored = Collections.unmodifiableList(stored);
        this.byName = byName;
        this.key = primaryKey;
    }

    /** First type argument of a generic field type, or Object when there is none. */
    private static Class<?> typeArgument(Type type) {
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof java.lang.reflect.WildcardType) {
                arg = ((java.lang.reflect.WildcardType) arg).getUpperBounds()[0];
            }
            if (arg instanceof ParameterizedType) {
                arg = ((ParameterizedType) arg).getRawType();
            }
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return Object.class;
    }

    /** The stored field or back-link with this name; a query on any other name is an error. */
    Prop prop(String name) {
        Prop p = byName.get(name);
        if (p == null) {
            throw new IllegalArgumentException(
                    "Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
        }
        return p;
    }

    Object keyOf(Object object) {
        return key == null ? null : key.get(object);
    }

    /** A new blank instance, through the no-argument constructor. */
    Object newInstance() {
        try {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor to be stored", e);
        }
    }
}
