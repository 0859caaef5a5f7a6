// Stand-in for Realm Java (io.realm), which cannot load its native library on the JVM: an
// in-memory engine with only the members the app calls, persisted to a plain JSON file.

package io.realm;

/** Accessors APICategorySection implements (named after the Realm annotation-processor output). */
public interface APICategorySectionRealmProxyInterface {
    RealmList realmGet$categories();

    int realmGet$id();

    String realmGet$name();

    int realmGet$order();

    void realmSet$categories(RealmList value);

    void realmSet$id(int value);

    void realmSet$name(String value);

    void realmSet$order(int value);
}
