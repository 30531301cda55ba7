/*
 * Stand-in for Realm's io.realm.annotations.PrimaryKey (Realm's native core can't load on the JVM under
 * Robolectric). Marks the field whose value identifies a row: insertOrUpdate replaces the row with the same value.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
