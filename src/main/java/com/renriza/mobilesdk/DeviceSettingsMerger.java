package com.renriza.mobilesdk;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Objects;

/**
 * Builds the settings delta to send: a new object graph holding only the Expose fields whose value
 * in the changed settings differs from the cached settings. A null value in the changed settings
 * means "not set" and is never part of the delta. Nested objects are compared field by field, lists
 * and arrays are compared whole and sent whole.
 */
class DeviceSettingsMerger extends MergeSupport
{
    private static final Gson GSON = GsonProvider.getGson();

    /**
     * @return the delta as a DeviceSettings, or null when nothing differs. With no cached settings
     *         every non-null value of the changed settings is part of the delta.
     */
    static Object merge(DeviceSettings cached, DeviceSettings changed)
    {
        if (changed == null)
            return null;

        try {
            return delta(cached, changed);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns a new instance of changed's class carrying the differing fields, or null when none
     * differs. Primitive fields cannot be left out of the JSON, so they always carry changed's value,
     * but they count as a difference only when that value differs.
     */
    private static Object delta(Object cached, Object changed) throws IllegalAccessException
    {
        Class clazz = changed.getClass();
        Object delta = GSON.fromJson("{}", clazz);
        boolean differs = false;

        while (!clazz.getName().equals("java.lang.Object")) {
            for (Field field : clazz.getDeclaredFields()) {
                if (isSkippedField(clazz, field) || (field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0)
                    continue;

                field.setAccessible(true);
                Class type = field.getType();
                Object oldVal = cached == null ? null : field.get(cached);
                Object newVal = field.get(changed);
                Object deltaVal = null;

                if (type.isPrimitive()) {
                    field.set(delta, newVal);
                    differs |= cached == null || !newVal.equals(oldVal);
                    continue;
                }

                if (newVal != null) {
                    if (type.isArray()) {
                        boolean equal = type.getComponentType().isPrimitive()
                                ? Objects.deepEquals(oldVal, newVal)
                                : arraysEqual((Object[]) oldVal, (Object[]) newVal);
                        deltaVal = equal ? null : newVal;
                    } else if (List.class.isAssignableFrom(type)) {
                        deltaVal = listsMatch((List) oldVal, (List) newVal) ? null : newVal;
                    } else if (isSimpleType(type) || type.isEnum()) {
                        deltaVal = newVal.equals(oldVal) ? null : newVal;
                    } else {
                        deltaVal = delta(oldVal, newVal);
                    }
                }

                // Also clears any value the constructor or a field initializer put in the delta.
                field.set(delta, deltaVal);
                differs |= deltaVal != null;
            }

            clazz = clazz.getSuperclass();
        }

        return differs ? delta : null;
    }

    /**
     * listsEqual relies on the items' equals(); most settings items (LightSettings, ...) do not
     * override it, so items that listsEqual finds different are also compared by their JSON form.
     */
    private static boolean listsMatch(List oldList, List newList)
    {
        return listsEqual(oldList, newList) || (oldList != null
                && GSON.toJsonTree(oldList).equals(GSON.toJsonTree(newList)));
    }
}
