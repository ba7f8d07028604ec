/*
 * Builds the localized null-argument message for a given argument name from the common-types
 * message resources.
 */
package com.torrerio.services.util;

/**
 * 提供commons包中类中定义的异常或者提示信息的国际化。
 * 
 *
 */
public final class CommonResource {
    
    private CommonResource() {
        
    }

    public static String nullArg(String arg) {// $NON-NLS-1$
        return ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null",arg);// $NON-NLS-1$
    }
}
