/*
 * Small reflection and cast helpers: casts and class lookups that return null on failure,
 * unchecked generic casts, JDK dynamic proxy creation, and a recursive walk that gathers the
 * interfaces of a class hierarchy that pass a Guava predicate.
 */
package com.torrerio.services.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Set;

/**
 * 类的操作的工具类。用于类的强制转型和类动态加载的支持
 * 
 */
public final class ClassUtils {
    /**
     * 返回失败则返回null
     */
    public static <T> T tryCast(Object value, Class<T> clazz) {
        // Class.cast returns null for a null value, so null comes back both for null input and for
        // a failed cast.
        T result = null;
        try {
            result = clazz.cast(value);
        } catch (ClassCastException ignore) {
            // 强制类型转换失败
        }
        return result;
    }

    /**
     * 返回失败则返回null
     */
    public static Class<?> forName(String name) {
        Class<?> result = null;
        try {
            // Uses the one-argument Class.forName, which loads through the caller's class loader
            // and initializes the class; only ClassNotFoundException is turned into null.
            result = Class.forName(name);
        } catch (ClassNotFoundException ignore) {
            // 找类失败
        }
        return result;
    }

    /**
     * 强制类型转换
     */
    @SuppressWarnings("unchecked")
    public static <T> T transform(Object value) {
        // Unchecked cast that checks nothing here, so a wrong type surfaces as ClassCastException
        // later, where the caller uses the value.
        return (T) value;
    }

    /**
     * clazz only fixes the type parameter; the value is never checked against it.
     */
    public static <T> T transform(Object value, Class<T> clazz) {
        return transform(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Collection<T> transformToCollection(Object value, Class<T> clazz) {
        return (Collection<T>) transform(value);
    }

    public static ClassLoader contextLoader() {
        return Thread.currentThread().getContextClassLoader();
    }

    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> clazz, InvocationHandler handler) {
        // clazz must be an interface for Proxy.newProxyInstance; every call on the proxy goes to
        // handler.
        return transform(Proxy.newProxyInstance(
                clazz.getClassLoader(),
                new Class[] { clazz },
                handler));
    }

    /**
     * 获取原型树中所有指定Filter通过的Interface
     */
    public static Class<?>[] getInterfaces(Class<?> start, Predicate<Class<?>> filter) {
        Set<Class<?>> interfaces = Sets.newHashSet();
        collectInterfaces(interfaces, start, filter);
        // The HashSet removes duplicates, and the order of the returned array is unspecified.
        return interfaces.toArray(new Class<?>[interfaces.size()]);
    }

    private static void collectInterfaces(Set<Class<?>> result, Class<?> start, Predicate<Class<?>> filter) {
        if (start != null) {
            // Recursion into each superinterface runs even when the filter rejects it, so a
            // rejected interface does not hide accepted ancestors; the superclass chain is walked
            // until getSuperclass returns null.
            for (Class<?> i : start.getInterfaces()) {
                if (!result.contains(i) && filter.apply(i)) {
                    result.add(i);
                }
                collectInterfaces(result, i, filter);
            }
            collectInterfaces(result, start.getSuperclass(), filter);
        }
    }
}
