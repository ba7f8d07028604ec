/*
 * Holds four int cache limits for a RestProvider. The defaults are 1 element in memory, 2048 on
 * disk and 0 for both time settings. equals and hashCode use all four values, so two configs with
 * the same numbers are interchangeable as map keys or set members.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * {@code
 * <Description>
 * RestProvider的缓存配置类
 * </Description>
 * }
 */
public class RestProviderCacheConfig implements Serializable {

    /**
     * {@code
     * <Description>
     * 缓存在内存中的最大元素个数，默认为1；
     * </Description>
     * }
     */
    public int maxElementsInMemory = 1;

    /**
     * {@code
     * <Description>
     * 缓存存储在硬盘中的最大容量，默认为2G；单位：M
     * </Description>
     * }
     */
    public int maxSizeOnDisk = 2 * 1024;

    /**
     * {@code
     * <Description>
     * 缓存中元素存活的最大时间，默认不设置此参数；单位：s
     * </Description>
     * }
     */
    public int timeToLiveSeconds = 0;

    /**
     * {@code
     * <Description>
     * 缓存中元素空闲的最大时间，默认不设置此参数；单位：s
     * </Description>
     * }
     */
    public int timeToIdleSeconds = 0;

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof RestProviderCacheConfig) {
                RestProviderCacheConfig cacheConfig = (RestProviderCacheConfig) obj;
                // Compares the four ints with no further checks; a negative or zero limit is
                // accepted as is.
                result = new EqualsBuilder().append(maxElementsInMemory, cacheConfig.maxElementsInMemory)
                        .append(maxSizeOnDisk, cacheConfig.maxSizeOnDisk)
                        .append(timeToLiveSeconds, cacheConfig.timeToLiveSeconds)
                        .append(timeToIdleSeconds, cacheConfig.timeToIdleSeconds).isEquals();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd and non-zero and throws
        // IllegalArgumentException otherwise; 10395 and 10397 satisfy that.
        return new HashCodeBuilder(10395, 10397).append(maxElementsInMemory).append(maxSizeOnDisk)
                .append(timeToLiveSeconds).append(timeToIdleSeconds).toHashCode();
    }

}
