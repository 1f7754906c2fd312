package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Realm database (the real one needs native code and a Gradle bytecode
 * transformer that this host has not). Records live in memory for the app's process, one table per
 * model class, keyed by the model's "id" field. Queries hand out the stored objects themselves, so
 * setters called on them are what the next query sees, as with Realm's managed objects. All
 * instances and threads share the same tables.
 */
public class Realm {

    private static final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();
    private static Context application;

    private boolean closed;

    /**
     * A new application (a new process) starts with empty tables.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            tables.clear();
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        checkOpen();
    }

    public void commitTransaction() {
    }

    public void insertOrUpdate(RealmObject object) {
        synchronized (Realm.class) {
            Map<Object, RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(object.getClass(), table);
            }
            table.put(fieldValue(object, "id"), object);
        }
    }

    public void close() {
        closed = true;
    }

    /**
     * An instance can't be used once it is closed, as with Realm.
     */
    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance is closed");
        }
    }

    static synchronized <E> List<E> all(Class<E> clazz) {
        Map<Object, RealmObject> table = tables.get(clazz);
        List<E> list = new ArrayList<>();
        if (table != null) {
            for (RealmObject object : table.values()) {
                list.add(clazz.cast(object));
            }
        }
        return list;
    }

    static synchronized void delete(RealmObject object) {
        Map<Object, RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            table.values().remove(object);
        }
    }

    static Object fieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass(), e);
        }
    }
}
