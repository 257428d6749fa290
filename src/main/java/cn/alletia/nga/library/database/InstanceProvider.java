/*
 * Caches one lazily built instance per class for the whole process: obtain checks a map keyed by
 * the class hash code plus its simple name, and on a miss calls the declared no-argument
 * constructor, made accessible so private ones work, then stores the result.
 */
package cn.alletia.nga.library.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Description : 作用是获取类的实例，方便在整个应用中使用
 */
public final class InstanceProvider {
    private static Map<String, Object> instances = new HashMap<String, Object>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T obtain(Class<T> clz) {
        T instance = (T) instances.get(clz.hashCode() + clz.getSimpleName());
        if (instance == null) {
            try {
                Constructor<T> constructor = clz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
                instances.put(clz.hashCode() + clz.getSimpleName(), instance);
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
            }
        }
        // Null if construction threw, and nothing is cached then, so the next call for that class
        // tries again.
        return instance;
    }
}
