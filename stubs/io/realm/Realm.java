/*
 * Stand-in for Realm (io.realm:realm-android-library), whose native core can't load on the JVM under Robolectric
 * and which needs a Gradle bytecode transformer. Rows are kept in memory for the life of the process, one store
 * a configuration name; only the calls the app makes are here.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    private static final Map<String, List<RealmObject>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private List<RealmObject> rows;

    private Realm(List<RealmObject> rows) {
        this.rows = rows;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        List<RealmObject> rows = stores.get(defaultConfiguration.getRealmFileName());
        if (rows == null) {
            rows = new ArrayList<>();
            stores.put(defaultConfiguration.getRealmFileName(), rows);
        }
        return new Realm(rows);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> found = new ArrayList<>();
        synchronized (Realm.class) {
            for (RealmObject row : rows) {
                if (row.getClass() == clazz) {
                    found.add(clazz.cast(row));
                }
            }
        }
        return new RealmQuery<>(found);
    }

    /**
     * Transactions of all instances run one at a time.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            transaction.execute(this);
        }
    }

    /**
     * Replaces the row of the same class holding the same @PrimaryKey value, or adds it.
     */
    public void insertOrUpdate(RealmObject object) {
        synchronized (Realm.class) {
            Field key = primaryKey(object.getClass());
            for (int i = 0; key != null && i < rows.size(); i++) {
                RealmObject row = rows.get(i);
                if (row.getClass() == object.getClass() && Objects.equals(fieldValue(row, key.getName()), fieldValue(object, key.getName()))) {
                    rows.set(i, object);
                    return;
                }
            }
            rows.add(object);
        }
    }

    public void deleteAll() {
        synchronized (Realm.class) {
            rows.clear();
        }
    }

    /**
     * Releases this instance; the rows stay in the store, and the instance can't be used after.
     */
    public void close() {
        rows = null;
    }

    static synchronized void delete(RealmObject object) {
        for (List<RealmObject> rows : stores.values()) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) == object) {
                    rows.remove(i);
                    return;
                }
            }
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object fieldValue(Object row, String fieldName) {
        try {
            Field field = row.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'", e);
        }
    }
}
