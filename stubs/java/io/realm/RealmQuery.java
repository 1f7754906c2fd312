/*
 * Filters the stored objects by reflection against every equalTo condition.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for Realm's query builder (see Realm): conditions on model fields, by field name.
 */
public class RealmQuery<E> {

    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // Gives a fixed copy, unlike Realm, whose results are live and follow later changes.
        return new RealmResults<>(find());
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAllSorted(String fieldName) {
        List<E> found = find();
        Collections.sort(found, (a, b) ->
                ((Comparable<Object>) Realm.fieldValue(a, fieldName)).compareTo(Realm.fieldValue(b, fieldName)));
        return new RealmResults<>(found);
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        for (E object : Realm.all(clazz)) {
            boolean matches = true;
            for (int i = 0; i < fieldNames.size(); i++) {
                matches &= Objects.equals(Realm.fieldValue(object, fieldNames.get(i)), values.get(i));
            }
            if (matches) {
                found.add(object);
            }
        }
        return found;
    }
}
