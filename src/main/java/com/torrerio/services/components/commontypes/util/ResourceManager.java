/*
 * Single shared instance. getMessage returns the key alone when there are no arguments, otherwise
 * the key, a space and the bracketed arguments; for example, key "a" with x and y gives "a [x,
 * y]".
 */
package com.torrerio.services.components.commontypes.util;

import java.util.Arrays;

/**
 * commontypes 包中异常与提示信息的来源。本工程不带消息资源文件，消息即键名，参数附在其后。
 */
public final class ResourceManager {
    private static final ResourceManager COMMONTYPES = new ResourceManager();

    private ResourceManager() {
    }

    public static ResourceManager getCommontypesResource() {
        return COMMONTYPES;
    }

    public String getMessage(String key, Object... args) {
        return args.length == 0 ? key : key + " " + Arrays.toString(args);
    }
}
