/*
 * Describes a theme map layer: a UGC layer that carries a theme plus a map from sub-item ID to
 * that sub-item's display position. The layer supports deep copying and value comparison. The copy
 * constructor builds on the parent's copy, then duplicates the theme through its own copy method
 * and each position through Point2D's copy constructor, so editing the copy leaves the source
 * untouched. hashCode and equals both fold in the parent's result first, then the theme and the
 * position map, which keeps the two consistent.
 */
package com.torrerio.services.components.commontypes;

import java.util.HashMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 专题图层
 */
public class UGCThemeLayer extends UGCLayer {

    private static final long serialVersionUID = -488856253504466343L;
    /**
     * 专题图类
     */
    public Theme theme;
    /**
     * 存放主题图每个子项的显示位置，其中key为子项ID，值为子项的显示位置，图片的左下角作为原点计算得到的相对位置。
     */
    public HashMap<Integer,Point2D> themeElementPosition;

    public UGCThemeLayer(){
        // Layers created empty are tagged THEME here; theme and positions stay null until set.
        this.ugcLayerType = UGCLayerType.THEME;
    }
    public UGCThemeLayer(UGCThemeLayer layer) {
        super(layer);
        if (layer.theme == null) {
            this.theme = null;
        } else {
            this.theme = layer.theme.copy();
        }
        if (layer.themeElementPosition == null) {
            this.themeElementPosition = null;
        } else {
            // The map is refilled entry by entry instead of being shared with the source; an
            // existing map is cleared first so no stale entries survive.
            if (this.themeElementPosition == null) {
                this.themeElementPosition = new HashMap<Integer,Point2D>();
            }else {
                this.themeElementPosition.clear();
            }
            for(Integer index : layer.themeElementPosition.keySet()){
                Point2D position = layer.themeElementPosition.get(index);
                // Null positions are copied as null, so the copy keeps every entry of the source.
                this.themeElementPosition.put(index, position == null ? null : new Point2D(position));
            }
        }
    }

    @Override
    public Layer copy() {
        return new UGCThemeLayer(this);
    }

    @SuppressWarnings("HashCodeUseOfObjectHashCode")
    @Override
    public int hashCode() {
        // Parent hash first, then theme and position map; any field later added to equals must
        // also be appended here so equal layers still hash alike.
        return (new HashCodeBuilder(153, 155)).append(super.hashCode()).append(theme).append(themeElementPosition).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof UGCThemeLayer) {
                UGCThemeLayer layer = (UGCThemeLayer) obj;
                // Equal only when the parent parts match and theme and positions compare equal by
                // value; the instanceof test also admits subclasses of UGCThemeLayer.
                result = new EqualsBuilder()
                        .appendSuper(super.equals(obj))
                        .append(this.theme,layer.theme)
                        .append(this.themeElementPosition,layer.themeElementPosition)
                        .isEquals();
            }
        }
        return result;
    }

}
