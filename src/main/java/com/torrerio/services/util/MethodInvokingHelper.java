/*
 * Builds JDK dynamic proxies for an interface and routes every call to one of several
 * InvocationHandler strategies. The strategies are: forward to one target and swallow its
 * exceptions, fan a call out to several implementations, return the type's default value, or
 * return one fixed object. Every public factory goes through proxy, which insists on an interface
 * type. The handlers share defaultReturnValue and its static table of primitive zeros, so a
 * default for a primitive return is 0 or false rather than null.
 */
package com.torrerio.services.util;

import com.google.common.collect.Maps;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

/**
 * 方法调用工具类
 * <p>
 * 该类通过动态代理封装方法调用
 * </p>
 */
public final class MethodInvokingHelper {
  /**
   * Holds the zero value of each primitive type and is only read after the static block fills it.
   * void.class is primitive but has no entry, so void methods get null.
   */
  private static Map<Class<?>,Object> primitiveDefaults=Maps.newHashMap();
  static {
    primitiveDefaults.put(byte.class,(byte) 0);
    primitiveDefaults.put(boolean.class,false);
    primitiveDefaults.put(int.class,0);
    primitiveDefaults.put(long.class,(long) 0);
    primitiveDefaults.put(short.class,(short) 0);
    primitiveDefaults.put(char.class,(char) 0);
    primitiveDefaults.put(double.class,(double) 0);
    primitiveDefaults.put(float.class,(float) 0);
  }
  private MethodInvokingHelper(){
    
  }
  
  /**
   * 当调用实体中方法有异常时直接返回缺省值。
   * 
   * @param impl 实体对象
   * @param clazz 接口类
   * @return 代理对象
   */
  public static <T> T ignoreException(T impl,Class<T> clazz){
    // Calls go straight to impl. If the reflective call throws, for example because impl itself
    // throws, the proxy returns the return type's default instead, such as 0 for int or null for
    // String.
    return proxy(clazz,new IgnoreExceptionHandler(impl));
  }
  
  /**
   *<p>给定接口动态创建一个实例</p>
   *
   *@param <T>  想要创建的对象类型
   *@param clazz 接口类
   *@param handler 回调类
   *@return  给定接口的一个实例
   */
  public static <T> T proxy(Class<T> clazz,InvocationHandler handler){
    // Throws IllegalArgumentException for a non-interface type, since Proxy can only implement
    // interfaces.
    com.google.common.base.Preconditions.checkArgument(clazz.isInterface());
    // The proxy uses the interface's own class loader and implements only that interface. The
    // handler also receives toString, hashCode and equals calls made on the proxy.
    return ClassUtils.transform(Proxy.newProxyInstance(clazz.getClassLoader(),new Class<?>[] {clazz},handler));
  }
  
  /**
   * 将泛型对象数组转换为列表后调用重载方法
   * 
   * @param impls 泛型对象数组
   * @param clazz 接口类
   * @return 结果
   */
  public static <T> T multiInvoke(T[] impls,Class<T> clazz){
    // Arrays.asList gives a view backed by the array, so later element changes in impls are seen
    // by the proxy's calls.
    return multiInvoke(Arrays.asList(impls),clazz);
  }
  
  /**
   * 空对象模式，使给定的接口不执行任何工作
   * 
   * @param clazz 接口类
   * @return 空对象
   */
  public static <T> T nullObject(Class<T> clazz){
    // One shared stateless handler serves every null object. Each method returns its type default,
    // so hashCode gives 0 and toString gives null.
    return proxy(clazz,DoNothingHandler.instance);
  }
  
  /**
   * 空对象模式，定制返回结果
   * 
   * @param clazz 接口类
   * @param returnObject 每次调用返回的结果
   * @return 空对象
   */
  public static <T> T nullObject(Class<T> clazz,Object returnObject){
    // Every method, toString and hashCode included, returns returnObject. If it does not fit a
    // method's return type, that mismatch surfaces as an exception only when that method is called
    // on the proxy.
    return proxy(clazz,new FixResultHandler(returnObject));
  }
  
  
  /**
   *<p>对每个实现依次调用同一方法，返回缺省值</p>
   *
   *@param <T> 待调用的接口
   *@param impls 想调用的实现集合
   *@param clazz 接口类
   *@return 代理对象
   */
  public static <T> T multiInvoke(final Iterable<T> impls,Class<T> clazz){
    InvocationHandler handler=new InvocationHandler() {
      @Override
      public Object invoke(Object proxy,Method method,Object[] args) throws Throwable {
        // impls is iterated afresh on each call, so changes made to the collection after the proxy
        // was built affect later calls. With no implementations nothing runs and only the default
        // comes back.
        for(Object impl:impls){
          // Return values are discarded. An exception from any implementation propagates out of
          // the proxy, and the remaining implementations are skipped.
          method.invoke(impl,args);
        }
        // The result is always the type default, e.g. false for a boolean method even if every
        // implementation returned true.
        return defaultReturnValue(method.getReturnType());
      }
    };
    
    return proxy(clazz,handler);
  }
  
  
  
  private static Object defaultReturnValue(Class<?> clazz){
    // isPrimitive keeps boxed types out of the table, so Integer gets null while int gets 0.
    if (clazz.isPrimitive() && primitiveDefaults.containsKey(clazz)) {
      return primitiveDefaults.get(clazz);
    } else {
      return null;
    }
  }
  
  /**
   * 忽略异常
   */
  private static class IgnoreExceptionHandler implements InvocationHandler{
    
    private Object target;
    IgnoreExceptionHandler(Object target){
      this.target=target;
    }
    
    /**
     * 直接执行方法
     */
    @Override
    public Object invoke(Object proxy,Method method,Object[] args) {
      Object result;
      try{
        result=method.invoke(target,args);
      }catch(Exception e){
        // Catches any exception from the reflective call, including one thrown by the target,
        // which arrives wrapped by reflection.
        result=defaultReturnValue(method.getReturnType());
      }
      return result;
    }
    
  }
  
  
  /**
   * 空处理
   */
  private static class DoNothingHandler implements InvocationHandler{
    /**
     * Stateless, so a single instance is shared by all null objects.
     */
    static DoNothingHandler instance=new DoNothingHandler();
    
    @Override
    public Object invoke(Object proxy,Method method,Object[] args) {
      return defaultReturnValue(method.getReturnType());
    }
    
  }
  /**
   * 自定义空处理
   */
  private static class FixResultHandler implements InvocationHandler{
    
    private Object result;
    FixResultHandler(Object result){
      this.result=result;
    }
    
    @Override
    public Object invoke(Object proxy,Method method,Object[] args) {
      
      return result;
    }
    
  }
}
