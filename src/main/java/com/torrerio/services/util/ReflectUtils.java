/*
 * Collects the fields or methods declared on a class and on every superclass. Because it uses
 * getDeclaredFields and getDeclaredMethods, private members of every level are included. A Guava
 * Predicate decides which members are kept, and results come back as HashSets with unspecified
 * order.
 */
package com.torrerio.services.util;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

/**
 * 反射工具类
 */
public final class ReflectUtils {
    
  /**
   * 空参数构造方法
   * <p>
   * 该类不能被实例化
   * </p>
   */
  private ReflectUtils(){
    
  }
  
  /**
   * Keeps every field, for getAllFields.
   */
  private static final Predicate<Field> acceptAll = new Predicate<Field>() {
    @Override
    public boolean apply(Field input) {
      return true;
    }
  };

  /**
   * 取得给定类及其父类的所有成员属性
   */
  public static Collection<Field> getAllFields(Class<?> clazz) {
    Set<Field> result = Sets.newHashSet();
    collectFields(result, clazz, acceptAll);
    return result;
  }

  /**
   * 取得给定类及其父类中满足条件的属性,若给定的类为空则返回空集
   */
  public static Collection<Field> getFileds(Class<?> clazz, Predicate<Field> filter) {
    Set<Field> result = Sets.newHashSet();
    collectFields(result, clazz, filter);
    return result;
  }

  /**
   * 递归收集属性
   */
  private static void collectFields(Set<Field> fields, Class<?> clazz, Predicate<Field> filter) {
    if (clazz != null) {
      // getDeclaredFields omits inherited members, hence the recursive walk upward. A null class
      // ends the recursion and leaves the set empty.
      for (Field f : clazz.getDeclaredFields()) {
        if (filter.apply(f)) {
          fields.add(f);
        }
      }
      // Interfaces have no superclass, so their superinterfaces are not visited. For a class, the
      // walk ends after Object.
      collectFields(fields, clazz.getSuperclass(), filter);
    }
  }

  /**
   * 取得给定类及其父类中满足条件的方法
   */
  public static Collection<Method> getMethods(Class<?> clazz, Predicate<Method> filter) {
    Set<Method> methods = Sets.newHashSet();
    collectMethods(clazz, methods, filter);
    return methods;
  }

  /**
   * 递归收集方法
   */
  private static void collectMethods(Class<?> clazz, Set<Method> methods, Predicate<Method> filter) {
    if (clazz != null) {
      // A method overridden in a subclass appears once per declaring class, since Method equality
      // includes the declaring class.
      for (Method m : clazz.getDeclaredMethods()) {
        if (filter.apply(m)) {
          methods.add(m);
        }
      }
      collectMethods(clazz.getSuperclass(), methods, filter);
    }
  }

}
