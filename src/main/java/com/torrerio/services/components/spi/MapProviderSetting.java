/*
 * Holds a map provider's serializable settings: name, cache mode and version, output path and
 * site, and the data's projection type. The output path and site getters carry @Property names,
 * and the cache version falls back to a default when unset.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.util.Tool;

import java.io.Serializable;

public class MapProviderSetting implements Serializable {
    
    private static final String DEFAULT_CACHE_VERSION = "4.0";
    private static final long serialVersionUID = 1L;
    private String name;
    private String cacheMode;
    private String cacheVersion;

    public PrjCoordSysType dataPrjCoordSysType;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    public void setCacheMode(String mode) {
        cacheMode = mode;
    }
    
    public String getCacheMode() {
        return cacheMode;
    }
    
    public void setCacheVersion(String version) {
        cacheVersion = version;
    }
    
    public String getCacheVersion() {
        // Returns "4.0" while no version is set, so this getter never yields null; setting null
        // restores the default.
        return cacheVersion == null ? DEFAULT_CACHE_VERSION : cacheVersion;
    }

    private String outputPath;

    public void setOutputPath(String value) {
        // The value is stored after Tool.getOutputPath processes it, so the getter may return
        // something other than what was passed in.
        outputPath = Tool.getOutputPath(value);
    }

    @Property(propertyName = "outputPath")
    public String getOutputPath() {
        return outputPath;
    }

    @Property(propertyName = "outputSite")
    public String getOutputSite() {
        return outputSite;
    }

    public void setOutputSite(String outputSite) {
        this.outputSite = outputSite;
    }

    private String outputSite;
}
