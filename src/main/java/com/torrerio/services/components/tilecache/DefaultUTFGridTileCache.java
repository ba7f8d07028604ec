/*
 * Caches UTFGrid results as tiles in the tile source managed by TileCacheBase. Writing and reading
 * both derive UTFGrid metadata from the request, fetch the matching tileset, and locate the tile
 * from the view bounds and a viewer rectangle of the request's width and height anchored at 0,0,
 * always with a null tile version. It also lists the tilesets belonging to a map and gives its
 * tile source back on dispose. Every public method declared here except clear and dispose requires
 * a successful init first.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.UTFGridTileset;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * DefaultUTFGridTileCache<T> 获取{@link UTFGridTileInfo}对象。
 *
 * @param <T> the type parameter
 */
public class DefaultUTFGridTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements UTFGridTileCache<T> {
    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultUTFGridTileCache.class, resourceManager);

    @Override
    public void cacheUTFGrid(UTFGridParameter mapParameter, UTFGridResult result) {
        insureInited();
        // Source availability is not checked before writing; true lets the tile source create a
        // missing tileset.
        UTFGridTileset tileset = createTileset(mapParameter, true);
        MetaData metaData = tileset.getMetaData();
        // The viewer is rebuilt from width and height, so a 256 by 256 request becomes
        // Rectangle(0, 0, 256, 256).
        Tile tile = ((UTFGridMetaData) (metaData)).tile(mapParameter.getViewBounds(), new Rectangle(0, 0, mapParameter.getWidth(), mapParameter.getHeight()), null);
        if (tile != null) {
            // A failed put is swallowed, leaving the cache without that tile and the caller
            // without notice.
            try {
                tileset.put(new UTFGridTileInfo(tile, result));
            } catch (PutTileFailedException e) {
            }
        }
    }

    @Override
    public UTFGridTileInfo getUTFGridCache(UTFGridParameter mapParameter) {
        insureInited();
        UTFGridTileset tileset = createTileset(mapParameter, false);
        // With create false a missing tileset comes back null, which is reported here as an empty
        // UTFGridTileInfo rather than null.
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return new UTFGridTileInfo();
        }
        MetaData metaData = tileset.getMetaData();
        Tile tile = ((UTFGridMetaData) (metaData)).tile(mapParameter.getViewBounds(), new Rectangle(0, 0, mapParameter.getWidth(), mapParameter.getHeight()), null);
        // Tiles with a negative x or y count as misses and also yield an empty result.
        if (tile != null && tile.x >= 0 && tile.y >= 0) {
            logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
            return (UTFGridTileInfo) tileset.get(tile);
        } else {
            logger.debug("tile is null,cache unavailable! mapParameter.bounds:" + mapParameter.getBounds() + ", MetaData.originalPoint:" + ((UTFGridMetaData) (metaData)).originalPoint + ", MetaData.bounds" + ((UTFGridMetaData) (metaData)).bounds);
            return new UTFGridTileInfo();
        }
    }

    /**
     * Overrides the base clear with an empty body, so clearing through this class removes no
     * tiles.
     */
    @Override
    public void clear(String targetTileset, Rectangle2D rect) {
    }

    @Override
    public void dispose() {
        // Hands the tile source back to the shared container with this cache as owner, the same
        // owner init passed when opening it; without a source nothing happens.
        if(tilesource != null){
            tileSourceContainer.remove(tilesource,this);
        }
    }

    @Override
    public TilesetInfo[] getUTFGridTilesetInfos(final String mapName) {
        insureInited();
        Tileset[] tilesets = tilesource.getTilesets();
        // Null when the source reports no tilesets; otherwise an array, possibly empty, of every
        // tileset whose MapMetaData map name equals mapName, each with its name, metadata and
        // versions. A null mapName matches nothing.
        if (tilesets == null) {
            return null;
        } else {
            final List<TilesetInfo> infos = new ArrayList<TilesetInfo>();
            IterableUtil.iterate(tilesets, new IterableUtil.Visitor<Tileset>() {

                @Override
                public boolean visit(Tileset tileset) {
                    final MetaData metaData = tileset.getMetaData();
                    List<TileVersion> tilesetVersions = tileset.getVersions();
                    if (metaData != null && metaData instanceof MapMetaData &&
                            ((MapMetaData) metaData).mapName != null &&
                            ((MapMetaData) metaData).mapName.equals(mapName)) {
                        infos.add(new TilesetInfo(tileset.getName(), metaData, tilesetVersions));
                    }
                    // The visitor hands false back to IterableUtil for each tileset it sees.
                    return false;
                }
            });
            return infos.toArray(new TilesetInfo[infos.size()]);
        }
    }

    /**
     * create chooses whether the source may make a new tileset for this metadata (writes) or only
     * look up an existing one (reads).
     */
    private UTFGridTileset createTileset(UTFGridParameter mapParameter, boolean create) {
        MetaData metaData = UTFGridMetaData.from(mapParameter);
        return (UTFGridTileset) tilesource.getTileset(metaData, create);
    }

}
