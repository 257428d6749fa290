/*
 * Reads and writes single values in the shared-preferences file nmall_share_data, opened in
 * multi-process mode. putValue chooses the typed setter from the value's runtime class. getValue
 * chooses the getter from the default's class, so a key must be read with a default of the same
 * type it was written with. EditorCompat commits through apply when it exists and through commit
 * otherwise. The class also holds an unrelated type and Initializer pair set by its constructor.
 */
package cn.alletia.nga.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.alletia.nga.common.core.init.Initializer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Prefs {

    /**
     * Types other than String, Integer, Boolean, Float and Long are stored as their toString()
     * text. A null value reaches value.toString() and throws NullPointerException.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences("nmall_share_data", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        EditorCompat.apply(editor);
    }

    public static Object getValue(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences("nmall_share_data", Context.MODE_MULTI_PROCESS);
        // A null default uses the String getter, so a missing key returns null.
        if (defaultObject == null || defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return Integer.valueOf(sp.getInt(key, ((Integer) defaultObject).intValue()));
        } else if (defaultObject instanceof Boolean) {
            return Boolean.valueOf(sp.getBoolean(key, ((Boolean) defaultObject).booleanValue()));
        } else if (defaultObject instanceof Float) {
            return Float.valueOf(sp.getFloat(key, ((Float) defaultObject).floatValue()));
        } else {
            // A default of any other type returns null without reading the file.
            return defaultObject instanceof Long ? Long.valueOf(sp.getLong(key, ((Long) defaultObject).longValue())) : null;
        }
    }

    static final class EditorCompat {
        /**
         * Looked up once by reflection. It stays null when the Editor class has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * Invokes apply when it was found and the call succeeds. Otherwise it falls through to the
         * synchronous commit.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                ;
            } catch (IllegalAccessException e) {
                ;
            } catch (InvocationTargetException e) {
                ;
            }

            editor.commit();
        }
    }

    private int type;
    private Initializer sink;

    /**
     * type and sink are fixed at construction and only exposed through getters.
     */
    public Prefs(int type, Initializer sink) {
        this.type = type;
        this.sink = sink;
    }

    public int getType() {
        return this.type;
    }

    public Initializer getSink() {
        return this.sink;
    }
}
