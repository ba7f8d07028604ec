/*
 * Describes a layer served over WFS by its service address, version, service type, request type
 * and feature type name, with copying and value comparison that extend those of the base Layer.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WFSLayer extends Layer {

    private static final long serialVersionUID = -5208365514317794200L;
    /**
     * WFSLayer的服务地址
     */
    public String url;
    /**
     * WFSLayer的版本号
     */
    public String version;
    /**
     * WFSLayer的服务类型
     */
    public String service;
    /**
     * WFSLayer的请求类型
     */
    public String request;
    /**
     * WFSLayer的要素名称
     */
    public String typeName;

    /**
     * Every WFS field starts null.
     */
    public WFSLayer() {}

    public WFSLayer(WFSLayer layer) {
        super(layer);
        // Strings cannot change, so sharing them gives a copy whose WFS fields are independent of
        // the source.
        this.request = layer.request;
        this.service = layer.service;
        this.typeName = layer.typeName;
        this.url = layer.url;
        this.version = layer.version;
    }

    @Override
    public Layer copy() {
        return new WFSLayer(this);
    }

    @SuppressWarnings("HashCodeUseOfObjectHashCode")
    @Override
    public int hashCode() {
        // Hashes the parent result and then the same five fields equals compares, in the same
        // order.
        return new HashCodeBuilder(273, 275).append(super.hashCode()).append(this.url).append(this.version).
                append(this.service).append(this.request).append(this.typeName).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // Anything that is not a WFSLayer, null included, is unequal; equal layers also need
        // matching base-layer fields through appendSuper.
        if (obj != null && obj instanceof WFSLayer) {
            if (obj == this) {
                result = true;
            } else {
                WFSLayer wfsLayer = (WFSLayer) obj;
                result = new EqualsBuilder().appendSuper(super.equals(obj)).
                        append(this.url, wfsLayer.url).
                        append(this.version, wfsLayer.version).
                        append(this.service, wfsLayer.service).
                        append(this.request, wfsLayer.request).
                        append(this.typeName, wfsLayer.typeName).
                        isEquals();
            }
        }
        return result;
    }

}
