// Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore): a copy of the fields
// at the time of the read; a missing field reads null.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> fields;

    DocumentSnapshot(Map<String, Object> fields) {
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public String getString(String field) {
        return (String) value(field);
    }

    public Long getLong(String field) {
        Number number = (Number) value(field);
        return number == null ? null : number.longValue();
    }

    public Boolean getBoolean(String field) {
        return (Boolean) value(field);
    }

    /**
     * Builds the class through its no-argument constructor and fills its fields by name; null
     * when the document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        if (fields == null) return null;
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                Object value = fields.get(field.getName());
                if (value == null || Modifier.isStatic(field.getModifiers())) continue;
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) value = ((Number) value).intValue();
                else if (type == double.class || type == Double.class) value = ((Number) value).doubleValue();
                field.setAccessible(true);
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object to " + valueType.getName(), e);
        }
    }

    private Object value(String field) {
        return fields == null ? null : fields.get(field);
    }
}
