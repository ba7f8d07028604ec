/*
 * Gives tile caches a shared lifecycle and map-wide operations over one tile source taken from a
 * static TileSourceContainer. init opens the source once and marks the cache initialized,
 * insureInited guards the other operations, and dispose hands the source back to the container
 * with this cache as owner. clear and getTilesetInfos work per map name by scanning every tileset
 * for map metadata naming that map.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.cal10n.LocLogger;

public class TileCacheBase<T extends TileSourceInfo> {
    static final TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(TileCacheBase.class, resourceManager);
    protected TileSource<T> tilesource;
    /**
     * Becomes true once the first init opens a source; until then every guarded method throws.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * @param tileSourceInfo
     * @return 返回false，不具备提供缓存的能力
     */
    public boolean init(T tileSourceInfo) {
        boolean result = true;
        // Null info always throws. Once initialized, later calls return true without opening
        // anything, even for different info; a failed open leaves the flag unset so a later init
        // can try again.
        if (tileSourceInfo == null) throw new IllegalArgumentException();
        if (!initialized.get()) {
            TileSource<T> tilesource = openTileSource(tileSourceInfo);
            if (tilesource == null) {
                logger.debug("fail open tilesource " + tileSourceInfo.toString());
                result = false;
            } else {
                this.tilesource = tilesource;
                initialized.set(true);
            }
        }
        return result;
    }

    TileSource<T> openTileSource(T tileSourceInfo) {
       // Passes this cache as owner along with the info; dispose removes the source with the same
       // owner.
       return tileSourceContainer.get(tileSourceInfo, this);
    }

    protected void insureInited() {
        if (!initialized.get()) {
            // IllegalArgumentException serves as the not-initialized signal, so callers get it
            // instead of reaching a null tile source.
            throw new IllegalArgumentException("DefaultTileCache is  not initialized");
        }
    }

    public void dispose() {
        if(tilesource != null){
            tileSourceContainer.remove(tilesource,this);
        }
    }

    public void clear(String mapName, Rectangle2D range) {
        insureInited();
        if (isAvailable()) {
			// Each tileset of the map is fetched with create false and cleared over range, so
			// clearing never creates a tileset.
			TilesetInfo[] tilesetInfos = getTilesetInfos(mapName);
			if(tilesetInfos != null) {
				for (TilesetInfo info : tilesetInfos) {
					tilesource.getTileset(info.metaData, false).clear(range);
				}
			}
		}
    }

    public TilesetInfo[] getTilesetInfos(final String mapName) {
        insureInited();
        if (isAvailable()) {
            Tileset[] tilesets = tilesource.getTilesets();
            // Null when the source is unavailable or has no tilesets; an empty array when none
            // belongs to mapName.
            if (tilesets == null) {
                return null;
            } else {
                final List<TilesetInfo> infos = new ArrayList<TilesetInfo>();
                IterableUtil.iterate(tilesets, new IterableUtil.Visitor<Tileset>() {

                    @Override
                    public boolean visit(Tileset tileset) {
                        final MetaData metaData = tileset.getMetaData();
                        List<TileVersion> tilesetVersions = tileset.getVersions();
                        // A tileset counts only if its metadata is MapMetaData with a non-null map
                        // name equal to mapName, so a null mapName matches nothing.
                        if (metaData != null && metaData instanceof MapMetaData &&
                                ((MapMetaData) metaData).mapName != null &&
                                ((MapMetaData) metaData).mapName.equals(mapName)) {
                            infos.add(new TilesetInfo(tileset.getName(), metaData, tilesetVersions));
                        }
                        return false;
                    }
                });
                return infos.toArray(new TilesetInfo[infos.size()]);
            }
        } else {
            return null;
        }
    }

    public boolean isAvailable() {
        // Without a source this reports unavailable instead of throwing, so it may be asked before
        // or after init.
        return tilesource != null ? tilesource.isConnected() : false;
    }
}
