/*
 * Turns a map-rendering request (a MapParameter plus an ImageOutputOption) into a cached image
 * file path, a URL, and a hash key, and deletes a map's cached folders. buildImageFilePath joins
 * two parts. The folder from getCacheDir is named from the map name, viewer size, scale and a
 * coarse tile index. The file name comes from getTileKey and getParamHash. pathToUrl maps such a
 * path back under baseUrl by stripping the tempDir prefix built in the constructor. Temp names and
 * keys differ from regular ones only by mixing in startTime, so they change each time the class is
 * loaded.
 */
package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Locale;

/**
 * Instances hold only configuration fixed in the constructor, and every path is derived from the
 * request passed in.
 */
public final class ImageCacheHelperImpl implements ImageCacheHelper {
    /**
     * Thresholds for getTileIndex; they compare the viewer size in LARGE_TILE_SIZE-pixel cells,
     * not map units.
     */
    static private final int MAX_TILE_AREA = 160000;
    static private final int LARGE_TILE_SIZE = 20000;
    static private final String TEMP_DIR_NAME = "temp";
    static private final int DEFAULT_SCALE_FACTOR = 1;
    static private ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.util.cache.ImageCache");

    /**
     * Captured once when the class loads and shared by all instances; getParamHash appends it only
     * for temp keys.
     */
    private final static long startTime = System.currentTimeMillis();
    private String baseDir = null;
    private String baseUrl = null;
    /**
     * Used only by pathToUrl as the prefix to strip from file paths.
     */
    private String tempDir = null;
    private String tempDirName = null;

    /**
     * 构造函数
     *
     * @param baseDir 地图瓦片文件缓存目录
     * @param baseUrl 瓦片缓存文件对应的baseUrl
     * @param tmpDirName 缓存文件所在的目录
     */
    public ImageCacheHelperImpl(String baseDir, String baseUrl, String tmpDirName) {
        super();
        this.baseDir = baseDir;
        this.tempDirName = tmpDirName;
        // Joins without adding a separator if baseDir already ends in one, e.g. "cache/" + "temp"
        // and "cache" + '/' + "temp" both give "cache/temp".
        if ((this.baseDir.endsWith("/")) || (this.baseDir.endsWith("\\"))) {
            this.tempDir = this.baseDir + tmpDirName;
        } else {
            this.tempDir = this.baseDir + '/' + tmpDirName;
        }
        this.baseUrl = baseUrl;
    }
    /**
     * 构造函数
     *
     * @param baseDir 地图瓦片文件缓存目录
     * @param baseUrl 瓦片缓存文件对应的baseUrl
     */
    public ImageCacheHelperImpl(String baseDir, String baseUrl) {
        this(baseDir, baseUrl, TEMP_DIR_NAME);
    }

    @Override
    public String getImageFileName(MapParameter param, ImageOutputOption outputOption) {
        return buildImageFilePath(param, outputOption, false);
    }

    @Override
    public String getTempImageFileName(MapParameter param, ImageOutputOption outputOption) {
        return buildImageFilePath(param, outputOption, true);
    }

    private String buildImageFilePath(MapParameter param, ImageOutputOption outputOption, boolean isTemp) {
        StringBuilder imageName = new StringBuilder();
        // Non-cached images get a name from Tool.getRandom() instead of from the parameters, so
        // the parameter hash is not used for them.
        if (!param.cacheEnabled) {
            // not caching the image, create a random file name
            long rand = Math.abs(Tool.getRandom());
            imageName.append(rand);
        } else {
            // file name: <centerX>x<centerY>_<parameter hash>.<format>
            imageName.append(getTileKey(param));
            imageName.append("_");
            imageName.append(getParamHash(param, outputOption, isTemp));
        }
        imageName.append(".");
        // Writes PNG back into the caller's outputOption, so DEFAULT and BINARY requests both get
        // a ".png" extension, and the caller sees PNG afterwards.
        if (outputOption.format.equals(OutputFormat.DEFAULT)) {
            outputOption.format = OutputFormat.PNG;
        } else if (outputOption.format.equals(OutputFormat.BINARY)) {
            outputOption.format = OutputFormat.PNG;
        }

        imageName.append(outputOption.format.name().toLowerCase(Locale.getDefault()));

        StringBuffer fileName = new StringBuffer();
        fileName.append(getCacheDir(param));
        fileName.append(imageName);

        return fileName.toString();
    }

    @Override
    public String getImageURL(MapParameter param, ImageOutputOption outputOption) {
        return pathToUrl(getImageFileName(param, outputOption));
    }

    private long getCenterPixelX(MapParameter param) {
        double xres = getResolutionX(param);
        // The map-unit offset from the bounds' left-bottom corner, divided by units per pixel; the
        // cast truncates, e.g. an offset of 1001 at resolution 2 gives 500.
        return (long)((param.center.x - param.bounds.leftBottom.x) / xres);
    }

    private double getResolutionX(MapParameter param) {
        // Map units per pixel, e.g. a view 1000 units wide in a 500-pixel viewer gives 2.0; a zero
        // viewer width gives infinity, not an exception.
        return param.viewBounds.width() / param.viewer.getWidth() * 1.0;
    }

    private double getResolutionY(MapParameter param) {
        return param.viewBounds.height() / param.viewer.getHeight() * 1.0;
    }

    private long getCenterPixelY(MapParameter param) {
        double yres = getResolutionY(param);
        return (long)((param.center.y - param.bounds.leftBottom.y)/ yres);
    }

    private String getCacheDir(MapParameter param) {
        StringBuilder cacheDir = new StringBuilder();

        cacheDir.append(baseDir);
        // Adds '/' only when baseDir lacks a trailing separator, so the result matches the tempDir
        // prefix that pathToUrl strips.
        if (!baseDir.endsWith(File.separator) && !baseDir.endsWith("/")) {
            cacheDir.append("/");
        }
        cacheDir.append(tempDirName);
        // Viewer size is written in hex, e.g. map "world" in a 256x256 viewer gives
        // "world_100x100"; clearCache finds these folders by the "world_" prefix.
        cacheDir.append("/").append(param.name).append("_").append(
                Integer.toHexString(param.viewer.getWidth())).append("x").append(
                Integer.toHexString(param.viewer.getHeight())).append(File.separator);

        // Scales above 1 give "N" plus the truncated scale (2.7 gives "N2"); other scales give the
        // rounded reciprocal (0.0001 gives "10000").
        String scaleStr = param.scale > DEFAULT_SCALE_FACTOR ? "N" + (long) param.scale
                : String.valueOf(Math.round(DEFAULT_SCALE_FACTOR / param.scale));

        cacheDir.append(scaleStr).append(File.separator).append(getTileIndex(param)).append(File.separator);
        return cacheDir.toString();

    }

    /**
     * Groups images into folders by the center pixel divided by a cell size that grows with the
     * viewer's pixel size; width and height here come back to the viewer size, since each is view
     * size over resolution.
     */
    private String getTileIndex(MapParameter param) {
        int xt = LARGE_TILE_SIZE;
        int yt = xt / 50;
        StringBuffer folderName = new StringBuffer();
        double xres = getResolutionX(param);
        long width = (long)(param.viewBounds.width() / xres);
        double yres = getResolutionY(param);
        long height = (long)(param.viewBounds.height() / yres);
        // Both of the first two branches use 20000-pixel cells; the third branch uses 400-pixel
        // cells for viewers no larger than 20000 pixels either way.
        if ((width / xt) * (height / xt) > MAX_TILE_AREA) {
            yt = xt;
        } else if ((width / xt) * (height / xt) > MAX_TILE_AREA / 16) {
            yt = xt;
        } else if (width <= xt && height <= xt) {
            xt = yt;// width and height均不大于20000，则缩小为 1/50；
        } else {
            xt = yt;
            // Starts at 400 and doubles until the cell count is at most 2500, e.g. 30000x10000
            // pixels stops at 800, giving 37 * 12 = 444 cells.
            do {
                xt = xt * 2;
                yt = yt * 2;
            } while ((width / xt) * (height / yt) > MAX_TILE_AREA / 64);
        }
        long cx = getCenterPixelX(param);
        long cy = getCenterPixelY(param);
        // E.g. center pixel (1000, 250) with 400-pixel cells gives folder "2x0".
        folderName.append(cx / xt);
        folderName.append("x");
        folderName.append(cy / yt);
        return folderName.toString();
    }

    /**
     * The exact center pixel, e.g. "1000x250", which with the parameter hash forms the cached file
     * name.
     */
    private String getTileKey(MapParameter param) {
        StringBuffer filename = new StringBuffer();
        long cx = getCenterPixelX(param);
        long cy = getCenterPixelY(param);
        filename.append(cx);
        filename.append("x");
        filename.append(cy);
        return filename.toString();
    }

    @Override
    public String getCacheKey(MapParameter param, ImageOutputOption outputOption) {
        return getParamHash(param, outputOption, false);
    }

    @Override
    public String getTempKey(MapParameter param, ImageOutputOption outputOption) {
        return getParamHash(param, outputOption, true);
    }

    /**
     * Joins the rendering settings into one comma-separated string and returns its
     * String.hashCode() as decimal text; that text can be negative, e.g. "-123".
     */
    private String getParamHash(MapParameter param, ImageOutputOption outputOption, boolean temp) {
        if (param == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument", "mapParam"));
        } else if (outputOption == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("IllegalArgument", "outputOption"));
        }

        StringBuffer paramBuffer = new StringBuffer();

        paramBuffer.append(param.name);
        paramBuffer.append(",");
        paramBuffer.append(param.angle);
        paramBuffer.append(",");
        paramBuffer.append(param.antialias);
        paramBuffer.append(",");
        paramBuffer.append(param.customEntireBoundsEnabled);
        paramBuffer.append(",");
        // Nullable fields are skipped along with their comma, so an absent value shifts the later
        // fields instead of leaving an empty slot.
        if (param.customEntireBoundsEnabled) {
            if (param.customEntireBounds != null) {
                paramBuffer.append(param.customEntireBounds.hashCode());
                paramBuffer.append(",");
            }
        }

        if (param.customParams != null) {
            paramBuffer.append(param.customParams);
            paramBuffer.append(",");
        }

        if (param.description != null) {
            paramBuffer.append(param.description);
            paramBuffer.append(",");
        }
        paramBuffer.append(param.dynamicProjection);
        paramBuffer.append(",");
        paramBuffer.append(param.markerAngleFixed);
        paramBuffer.append(",");
        paramBuffer.append(param.maxVisibleTextSize);
        paramBuffer.append(",");
        paramBuffer.append(param.maxVisibleVertex);
        paramBuffer.append(",");
        paramBuffer.append(param.maxScale);
        paramBuffer.append(",");
        paramBuffer.append(param.minScale);
        paramBuffer.append(",");
        paramBuffer.append(param.minVisibleTextSize);
        paramBuffer.append(",");
        paramBuffer.append(param.overlapDisplayed);
        paramBuffer.append(",");
        if (param.overlapDisplayedOptions != null) {
            paramBuffer.append(param.overlapDisplayedOptions.hashCode());
            paramBuffer.append(",");
        }
        paramBuffer.append(param.paintBackground);
        paramBuffer.append(",");
        paramBuffer.append(param.textAngleFixed);
        paramBuffer.append(",");
        paramBuffer.append(param.textOrientationFixed);
        paramBuffer.append(",");
        if (param.backgroundStyle != null) {
            paramBuffer.append(param.backgroundStyle.hashCode());
            paramBuffer.append(",");
        }
        if (param.clipRegionEnabled && param.clipRegion != null) {
            paramBuffer.append(param.clipRegion.hashCode());
            paramBuffer.append(",");
        }
        if (param.colorMode != null) {
            paramBuffer.append(param.colorMode.name());
            paramBuffer.append(",");
        }
        if (param.coordUnit != null) {
            paramBuffer.append(param.coordUnit);
            paramBuffer.append(",");
        }
        if (param.customEntireBounds != null) {
            paramBuffer.append(param.customEntireBounds.hashCode());
            paramBuffer.append(",");
        }
        if (param.distanceUnit != null) {
            paramBuffer.append(param.distanceUnit);
            paramBuffer.append(",");
        }
        if (param.prjCoordSys != null) {
            paramBuffer.append(param.prjCoordSys.hashCode());
            paramBuffer.append(",");
        }
        if (param.userToken != null) {
            paramBuffer.append(param.userToken.hashCode());
            paramBuffer.append(",");
        }
        // Layers are hashed in list order, so the same layers in a different order give a
        // different key.
        if (param.layers != null) {
            for (Layer layer : param.layers) {
                paramBuffer.append(layer.hashCode());
                paramBuffer.append(",");
            }
        }
        paramBuffer.append(",");
        if (param.trackingLayer != null) {
            paramBuffer.append(param.trackingLayer.hashCode());
        }
        paramBuffer.append(",");
        paramBuffer.append(outputOption.hashCode());
        // Mixing in the load time keeps temp keys from matching keys produced before the class was
        // last loaded, while regular keys stay the same across loads.
        if (temp) {
            paramBuffer.append(startTime);
        }
        return String.valueOf(paramBuffer.toString().hashCode());

    }

    @Override
    public String pathToUrl(String path) {
        // Returns null for a null path; otherwise the result is always rooted at tempDirName under
        // baseUrl.
        String url = null;
        String urlPath = path;
        if (urlPath == null) {
            url = null;
        } else {
            // Only a path that begins exactly with tempDir has that prefix removed; other paths
            // keep their full text after the temp folder name.
            if (urlPath.indexOf(tempDir) == 0) {
                urlPath = urlPath.substring(tempDir.length());
            }
            // E.g. with baseDir "cache" and tempDirName "temp",
            // "cache/temp/world_100x100/N2/2x0/a.png" is stripped to "/world_100x100/..." and
            // becomes "temp/world_100x100/...".
            if (urlPath.startsWith("\\") || urlPath.startsWith("/")) {
                urlPath = tempDirName + urlPath;
            } else {
                urlPath = tempDirName + "/" + urlPath;
            }
            // On systems with '\' as separator, this turns file paths into URL form, since
            // getCacheDir mixes '/' and File.separator.
            if ('/' != File.separatorChar) {
                urlPath = urlPath.replace(File.separatorChar, '/');
            }
            // A null baseUrl takes the second branch and is concatenated as the text "null".
            if (baseUrl != null && baseUrl.endsWith("/")) {
                url = baseUrl + urlPath;
            } else {
                url = baseUrl + '/' + urlPath;
            }
        }
        return url;
    }

    @Override
    public void clearCache(String mapName) {
        // Deletes every direct child of the temp folder whose name starts with mapName + "_", i.e.
        // all viewer-size folders getCacheDir made for that map; a missing or unreadable folder is
        // a no-op.
        StringBuilder cacheDir = new StringBuilder();
        cacheDir.append(baseDir);
        if (!baseDir.endsWith(File.separator) && !baseDir.endsWith("/")) {
            cacheDir.append('/');
        }
        cacheDir.append(tempDirName);
        String mapNameStr = mapName + "_";
        File cacheDirectory = new File(cacheDir.toString());
        if (cacheDirectory.exists()) {
            File[] cachedSubDirs = cacheDirectory.listFiles();
            if (cachedSubDirs != null) {
                for (File cachedSubDir : cachedSubDirs) {
                    final String cachedSubDirName = cachedSubDir.getName();
                    if (cachedSubDirName.startsWith(mapNameStr)) {
                        Tool.deleteDir(cachedSubDir);
                    }
                }
            }
        }
    }

    @Override
    public void clearCache(String mapName, String subDirName) {
        // Same as clearCache(mapName) but searches baseDir/subDirName, which lets folders other
        // than this helper's temp folder be cleared.
        StringBuilder cacheDir = new StringBuilder();
        cacheDir.append(baseDir);
        if (!baseDir.endsWith(File.separator) && !baseDir.endsWith("/")) {
            cacheDir.append('/');
        }

        // A null subDirName falls back to this helper's temp folder.
        if (subDirName != null) {
            cacheDir.append(subDirName);
        } else {
            cacheDir.append(tempDirName);
        }
        String mapNameStr = mapName + "_";
        File cacheDirectory = new File(cacheDir.toString());
        if (cacheDirectory.exists()) {
            File[] cachedSubDirs = cacheDirectory.listFiles();
            if (cachedSubDirs != null) {
                for (File cachedSubDir : cachedSubDirs) {
                    final String cachedSubDirName = cachedSubDir.getName();
                    if (cachedSubDirName.startsWith(mapNameStr)) {
                        Tool.deleteDir(cachedSubDir);
                    }
                }
            }
        }
    }

}
