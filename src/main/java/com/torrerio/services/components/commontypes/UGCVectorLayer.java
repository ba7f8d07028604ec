/*
 * Describes a vector layer: a UGC layer with one drawing style, copied deeply and compared by
 * value together with the parent's fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 矢量图层
 */
public class UGCVectorLayer extends UGCLayer {

    private static final long serialVersionUID = 2515779673670352174L;
    /**
     * 样式
     */
    public Style style;

    public UGCVectorLayer() {
        // Layers built empty are tagged VECTOR; style stays null until set.
        this.ugcLayerType = UGCLayerType.VECTOR;
    }

    public UGCVectorLayer(UGCVectorLayer layer) {
        super(layer);
        // A null source style leaves this copy's style null; otherwise a new Style is built, so
        // the two layers never share one style object.
        if (layer.style != null) {
            this.style = new Style(layer.style);
        }
    }

    @Override
    public Layer copy() {
        return new UGCVectorLayer(this);
    }

    @SuppressWarnings("HashCodeUseOfObjectHashCode")
    @Override
    public int hashCode() {
        return new HashCodeBuilder(265, 267).append(super.hashCode()).append(this.style).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof UGCVectorLayer) {
                UGCVectorLayer layer = (UGCVectorLayer) obj;
                // The parent comparison is folded in first, so two vector layers with the same
                // style but different base fields are unequal.
                result = new EqualsBuilder()
                        .appendSuper(super.equals(obj))
                        .append(this.style, layer.style)
                        .isEquals();
            }
        }
        return result;
    }
}
