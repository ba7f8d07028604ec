package com.torrerio.services.util;

/**
 * 可复制的类必须实现这个接口, 而且必须把父类的clone方法重写为public方法
 * 
 * @param <T>
 * 
 */
public interface Cloneable<T> extends java.lang.Cloneable {
    /**
     * Redeclares clone as public and typed, so callers get T without a cast.
     */
    T clone();
}
