package com.torrerio.services.util;

/**
 * <p>检查工具类
 * </p><p>该工具类主要被用作检查值是否满足要求
 * </p>
 */
public class Preconditions {

  /**
   * 检查类异常
   *
   * @param input 传入参数
   * @param clazz 不满足时抛出的异常类
   * @param message 检查后的消息
   * @param <T> RuntimeException
   */
  public static <T extends RuntimeException> void check(boolean input,Class<T> clazz,String message){
    if(!input){
      T exception;
      try {
        // The exception class needs a public constructor taking one String. If it has none, or
        // construction fails, an IllegalArgumentException with the same message is thrown instead.
        exception=clazz.getConstructor(String.class)
            .newInstance(message);
      }catch (Exception e) {
        throw new  IllegalArgumentException(message);
      }
      // Thrown outside the try so that the catch above cannot replace it.
      throw exception;
    }
  }

  /**
   * 检查非类异常
   *
   * @param input 传入参数
   * @param message 检查后的信息
   */
  public static void check(boolean input,String message){
    if(!input){
      throw new IllegalArgumentException(message);
    }
  }


  /**
   * 确认类不为空
   *
   * @param input 传入参数
   * @param message 检查后的信息
   */
  public static void ensureNotNull(Object input,String message){
    check(input != null,message);
  }

  /**
   * 确认对象不为空，否则抛出指定类型的异常
   */
  public static void ensureNotNull(Object input,Class<? extends RuntimeException> clazz,String message){
    check(input != null,clazz,message);
  }
  
}
