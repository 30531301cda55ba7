/*
 * Stand-in for Realm's io.realm.RealmObject (Realm's native core can't load on the JVM under Robolectric).
 * Base of stored classes; rows are kept in memory by the stand-in Realm.
 */
package io.realm;

public abstract class RealmObject {

    /**
     * Removes this row from the store it was written to.
     */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
