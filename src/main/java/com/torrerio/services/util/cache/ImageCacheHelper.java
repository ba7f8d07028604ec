package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;

/**
 * Contract for naming cached map images: file paths and URLs come from the map parameters and
 * output option, temporary variants use separate keys, and cleanup is by map name.
 */
public interface ImageCacheHelper {
    /**
     * 根据地图参数和输出选项生成一个图片文件相对路径名
     *
     * @param param        地图参数
     * @param outputOption 输出选项
     * @return 生成的图片文件相对路径名
     */
    String getImageFileName(MapParameter param, ImageOutputOption outputOption);

    /**
     * 临时图片，根据地图参数和输出选项生成一个图片文件相对路径名
     *
     * @param param        地图参数
     * @param outputOption 输出选项
     * @return 生成的图片文件相对路径名
     */
    String getTempImageFileName(MapParameter param, ImageOutputOption outputOption);

    /**
     * 根据地图参数和输出选项生成一个图片URL
     *
     * @param param        地图参数
     * @param outputOption 输出选项
     * @return 生成的图片URL
     */
    String getImageURL(MapParameter param, ImageOutputOption outputOption);

    /**
     * 为地图参数和输出选项生成键值
     *
     * @param param        地图参数
     * @param outputOption 输出选项
     * @return 键值
     */
    String getCacheKey(MapParameter param, ImageOutputOption outputOption);

    /**
     * 为地图参数和输出选项生成键值
     *
     * @param param        地图参数
     * @param outputOption 输出选项
     * @return 键值
     */
    String getTempKey(MapParameter param, ImageOutputOption outputOption);

    /**
     * 将相对路径转换为URL
     *
     * @param path 相对路径
     * @return 生成的URL
     */
    String pathToUrl(String path);

    /**
     * 清除指定的缓存
     * @param mapName 缓存对应的地图名字
     */
    void clearCache(String mapName);

    /**
     * 清除指定的缓存
     * @param mapName 缓存对应的地图名字
     * @param subDirName 缓存存储的子目录
     */
    void clearCache(String mapName, String subDirName);
}
