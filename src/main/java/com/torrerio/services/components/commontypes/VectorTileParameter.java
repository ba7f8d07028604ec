/*
 * Holds the request settings for one vector tile, such as bounds, scale, viewer, projection, the
 * layers to include and several output switches. It is a plain public-field holder compared by
 * value. The tile cache reads it to build vector metadata and to place the tile from viewBounds
 * and viewer.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class VectorTileParameter implements Serializable {
    public String name;

    public Rectangle2D bounds;

    public Point2D originPoint;

    public double scale;

    public Rectangle2D viewBounds;

    public Rectangle viewer;

    public PrjCoordSys prjCoordSys;

    public int compressTolerance;

    public String expands;

    public boolean returnAttributes;

    public boolean cacheEnabled;

    public VectorTileLayer[] layers;

    public boolean returnCutEdges;

    /**
     * Defaults to pixel coordinates when the caller sets nothing.
     */
    public CoordinateType coordinateType = CoordinateType.Pixel;


    @Override
    public int hashCode() {
        // Covers every one of the fourteen fields that equals compares; HashCodeBuilder hashes the
        // layers array element by element, and coordinateType enters as its string form, which is
        // "null" when unset.
        return new HashCodeBuilder(211, 213).append(this.name).append(this.scale).
                append(this.layers).append(this.viewBounds).append(this.bounds).append(this.originPoint).
                append(this.prjCoordSys).append(this.viewer).append(this.cacheEnabled).append(this.expands).
                append(this.returnAttributes).append(this.compressTolerance).append(String.valueOf(this.coordinateType)).
                append(this.returnCutEdges).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj != null) {
            if(obj == this) {
                result = true;
            } else if(obj instanceof VectorTileParameter){
                VectorTileParameter vectorTileParameter = (VectorTileParameter) obj;
                // EqualsBuilder compares the layers array element by element, so separately built
                // but equal layer arrays match; scale is compared through its bit pattern, so 0.0
                // and -0.0 differ while NaN matches NaN.
                result = new EqualsBuilder().append(this.name, vectorTileParameter.name).append(this.scale,vectorTileParameter.scale).
                        append(this.layers, vectorTileParameter.layers).append(this.viewBounds, vectorTileParameter.viewBounds).
                        append(this.bounds, vectorTileParameter.bounds).append(this.originPoint, vectorTileParameter.originPoint).
                        append(this.prjCoordSys, vectorTileParameter.prjCoordSys).append(this.viewer, vectorTileParameter.viewer).
                        append(this.cacheEnabled, vectorTileParameter.cacheEnabled).append(this.expands, vectorTileParameter.expands).
                        append(this.returnAttributes, vectorTileParameter.returnAttributes).
                        append(this.compressTolerance, vectorTileParameter.compressTolerance).
                        append(this.coordinateType, vectorTileParameter.coordinateType).
                        append(this.returnCutEdges, vectorTileParameter.returnCutEdges).isEquals();
            }
        }
        return result;
    }
}
