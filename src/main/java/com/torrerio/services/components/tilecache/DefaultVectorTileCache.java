/*
 * Caches vector tile data in the tile source managed by TileCacheBase. Writing and reading both
 * build vector metadata from the VectorTileParameter, get the matching tileset and locate the tile
 * from viewBounds and viewer with a null tile version, then put or get it. A lookup miss returns
 * null rather than an empty object. The class also lists a map's tilesets and gives its tile
 * source back on dispose; reading, writing and listing each need a successful init.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.tilesource.VectorTileset;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

public class DefaultVectorTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements VectorTileCache<T> {
    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultVectorTileCache.class, resourceManager);

    @Override
    public void cacheVector(VectorTileParameter mapParameter, VectorTileData result) {
        insureInited();
        // Source availability is not checked before writing; true lets a missing tileset be
        // created.
        VectorTileset tileset = createTileset(mapParameter, true);
        MetaData metaData = tileset.getMetaData();
        Tile tile = ((VectorMetaData) (metaData)).tile(mapParameter.viewBounds, mapParameter.viewer, null);
        if (tile != null) {
            // A PutTileFailedException ends the write quietly, so callers cannot tell whether the
            // tile was stored.
            try {
                tileset.put(new VectorTileInfo(tile, result));
            } catch (PutTileFailedException e) {
            }
        }
    }

    @Override
    public VectorTileInfo getVectorCache(VectorTileParameter mapParameter) {
        insureInited();
        VectorTileset tileset = createTileset(mapParameter, false);
        // A missing tileset, a missing tile and a tile with a negative x or y all return null, so
        // callers must null-check the result.
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            return null;
        }
        MetaData metaData = tileset.getMetaData();
        Tile tile = ((VectorMetaData) (metaData)).tile(mapParameter.viewBounds, mapParameter.viewer, null);
        if (tile != null && tile.x >= 0 && tile.y >= 0) {
            logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
            return (VectorTileInfo) tileset.get(tile);
        } else {
            logger.debug("tile is null,cache unavailable! vectorTileParameter.viewBounds:" + mapParameter.viewBounds + ", MetaData.originalPoint:" + ((VectorMetaData) (metaData)).originalPoint);
            return null;
        }
    }

    /**
     * Empty override: calls through this class remove no tiles, whatever the tileset name or
     * rectangle.
     */
    @Override
    public void clear(String targetTileset, Rectangle2D rect) {
    }

    @Override
    public void dispose() {
        // Releases this cache's claim on the source in the shared container; a cache whose init
        // never opened a source does nothing.
        if(tilesource != null){
            tileSourceContainer.remove(tilesource,this);
        }
    }

    @Override
    public TilesetInfo[] getVectorTilesetInfos(final String mapName) {
        insureInited();
        Tileset[] tilesets = tilesource.getTilesets();
        // Null when the source reports no tilesets; otherwise the tilesets whose MapMetaData names
        // the given map, each with name, metadata and versions, and an empty array when none
        // match.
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
                    // Returns false to IterableUtil for every tileset, whether or not it matched.
                    return false;
                }
            });
            return infos.toArray(new TilesetInfo[infos.size()]);
        }
    }

    /**
     * create true is used for writes so a tileset can be made; reads pass false and only look up
     * an existing one.
     */
    private VectorTileset createTileset(VectorTileParameter mapParameter, boolean create) {
        MetaData metaData = VectorMetaData.from(mapParameter);
        return (VectorTileset) tilesource.getTileset(metaData, create);
    }

}
