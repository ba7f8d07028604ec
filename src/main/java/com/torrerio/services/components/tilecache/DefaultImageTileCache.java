/*
 * Reads and writes image tiles for a map request through the tile source held by TileCacheBase.
 * Both paths turn the request and image options into image metadata, look up the matching tileset,
 * ask that metadata which tile covers the view bounds and viewer at the request's tile version,
 * then put or get that tile. init must have succeeded first, because each public method starts
 * with insureInited.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * 默认实现的ImageTileCache。读取缓存及向缓存中写数据委托给瓦片源。
 *
 * @param <T> the type parameter
 */
public class DefaultImageTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements ImageTileCache<T> {
    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultImageTileCache.class, resourceManager);

    @Override
    public void cacheImage(MapParameter mapParameter, ImageOutputOption imageOptions, byte[] data) {
        // Throws IllegalArgumentException if init never succeeded; an unconnected source makes the
        // call a no-op.
        insureInited();
        if (isAvailable()) {
            // Passing true lets the tile source create a tileset when none matches this metadata
            // yet.
            ImageTileset tileset = createTileset(mapParameter, imageOptions, true);
            MetaData metaData = tileset.getMetaData();
            Tile tile = ((ImageMetaData) (metaData)).tile(mapParameter.viewBounds, mapParameter.viewer,
                    mapParameter.tileversion);
            if (tile != null) {
                // A PutTileFailedException is caught and dropped, so a failed write never reaches
                // the caller.
                try {
                    tileset.put(new ImageTileInfo(tile, data));
                } catch (PutTileFailedException e) {
                }
            }
        }
    }

    @Override
    public ImageTileInfo getImageCache(MapParameter mapParameter, ImageOutputOption imageOptions) throws MapException {
        insureInited();
        // Three outcomes: null when the source is not connected, an empty ImageTileInfo when no
        // tileset or no usable tile is found, and the stored tile otherwise.
        if (!isAvailable()) {
            return null;
        }
        ImageTileset tileset = createTileset(mapParameter, imageOptions, false);
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return new ImageTileInfo();
        }
        // With no version requested, the last entry of the tileset's version list is chosen and
        // written back into mapParameter, so the caller sees it afterwards; for versions [a, b, c]
        // the request takes c's name, and an empty list leaves it null.
        if (mapParameter.tileversion == null) {
            List<TileVersion> versions = tileset.getVersions();
            if (versions != null && versions.size() > 0)
                mapParameter.tileversion = versions.get(versions.size() - 1).name;
        }
        MetaData metaData = tileset.getMetaData();
        Tile tile = ((ImageMetaData) (metaData)).tile(mapParameter.viewBounds, mapParameter.viewer,
                mapParameter.tileversion);
        // A tile with a negative x or y is handled exactly like a missing tile.
        if (tile != null && tile.x >= 0 && tile.y >= 0) {
            logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
            try {
                // Argument errors raised by the tileset are rethrown as MapException, the one
                // checked exception this method declares.
                return (ImageTileInfo) tileset.get(tile);
            } catch (IllegalArgumentException e) {
                throw new MapException(e.getMessage(), e);
            }
        } else {
            logger.debug("tile 为 null 缓存不可用! mapParameter.bounds:" + mapParameter.bounds + ", MetaData.originalPoint:" + ((ImageMetaData) (metaData)).originalPoint + ", MetaData.bounds" + ((ImageMetaData) (metaData)).bounds);
            return new ImageTileInfo();
        }
    }

    private ImageTileset createTileset(MapParameter mapParameter, ImageOutputOption imageOptions, boolean createNew) {
        MetaData metaData = ImageMetaData.from(mapParameter, imageOptions);
        return (ImageTileset) tilesource.getTileset(metaData, createNew);
    }


}
