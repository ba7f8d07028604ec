package com.torrerio.services.components.commontypes;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <Description>SuperMap UGC 栅格图层类。<br>SuperMap UGC Raster Map Layer Class.</Description>
 *
 */
public class UGCGridLayer extends UGCLayer {
    private static final long serialVersionUID = 1631923140980885563L;

    /**
     * <Description>向该数组添加颜色时，将产生渐变效果。
     * <br>颜色梯度类型(混合色)。When such an array is added with colors, transition effects are generated.</Description>
     */
    public Color[] colors;

    /**
     * <Description>颜色表，存储栅格数据集对象的属性、颜色。
     * <br>存储栅格像素值与颜色对应的字典表。The color list stores the properties and colors of raster dataset objects.</Description>
     */
    public Map<Double, Color> colorDictionary;

    /**
     * <Description>栅格图层的颜色渐变模式。Color gradation mode of raster layers.</Description>
     */
    public ColorGradientType colorGradientType;

    /**
     * <Description>虚线风格。Dash style.</Description>
     */
    public Style dashStyle;

    /**
     * <Description>栅格图层的栅格单元的水平分辨率（数据集的行列数除以栅格图层的水平距离）。The horizontal resolutoin (the row or column number of a dataset divided by horizontal distance in the raster layer) of a grid cell of the raster layer.</Description>
     */
    public double horizontalSpacing;

    /**
     * <Description>私有标志位 Private flag bit.</Description>
     */
    public boolean sizeFixed;

    /**
     * <Description>图层风格。Layer style.</Description>
     */
    public Style solidStyle;

    /**
     * <Description>栅格数据集的特殊颜色。Special color in a dataset.</Description>
     */
    public Color specialColor;

    /**
     * <Description>栅格数据集的特殊像素。Special pixels in a dataset.</Description>
     */
    public double specialValue;

    /**
     * <Description>栅格图层的存储类型。The storage type of raster layers.</Description>
     */
    public GridType gridType;

    /**
     * <Description>栅格图层的栅格单元的垂直分辨率（数据集的行列数除以栅格图层的垂直距离）。The vertical resolutoin (the row or column number of a dataset divided by vertical distance in the raster layer) of a grid cell of the raster layer.</Description>
     */
    public double verticalSpacing;

    /**
     * <Description>栅格图层的亮度。Brightness of raster layers.</Description>
     */
    public int brightness;

    /**
     * <Description>栅格图层的对比度。Contrast of raster layers.</Description>
     */
    public int contrast;

    /**
     * <Description>指定图层是否透明化显示特殊值。Whether the specified layers transparently display special values.</Description>
     */
    public boolean specialValueTransparent;


 /**
  * super() has already set the layer type to UGC; this sets the UGC-specific subtype.
  */
 public UGCGridLayer(){
        super();
        this.ugcLayerType = UGCLayerType.GRID;
    }

    /**
     * Produces a copy with no shared mutable parts. Colors, Styles and dictionary values are
     * copied into new objects, while Double keys, enums and primitives are carried over as they
     * are. Null arrays, maps and styles stay null, and null array slots stay null.
     */
    public UGCGridLayer(UGCGridLayer ugcGridLayer) {
        super(ugcGridLayer);

        if (ugcGridLayer.colors == null) {
            this.colors = null;
        } else {
            this.colors = new Color[ugcGridLayer.colors.length];
            for (int i = 0; i < this.colors.length; i++) {
                if (ugcGridLayer.colors[i] != null) {
                    this.colors[i] = new Color(ugcGridLayer.colors[i]);
                }
            }
        }

        if (ugcGridLayer.colorDictionary == null) {
            this.colorDictionary = null;
        } else {
            if (this.colorDictionary == null) {
                this.colorDictionary = new HashMap<Double, Color>();
            } else {
                this.colorDictionary.clear();
            }

            // Each Color in the map is copied into a new object, so changing a colour in the copy
            // does not touch the source's table.
            for (Map.Entry<Double, Color> entry : ugcGridLayer.colorDictionary.entrySet()) {
                this.colorDictionary.put(entry.getKey(), new Color(entry.getValue()));
            }
        }
        this.colorGradientType = ugcGridLayer.colorGradientType;

        if (ugcGridLayer.dashStyle == null) {
            this.dashStyle = null;
        } else {
            this.dashStyle = new Style(ugcGridLayer.dashStyle);
        }
        this.horizontalSpacing = ugcGridLayer.horizontalSpacing;
        this.sizeFixed = ugcGridLayer.sizeFixed;

        if (ugcGridLayer.solidStyle == null) {
            this.solidStyle = null;
        } else {
            this.solidStyle = new Style(ugcGridLayer.solidStyle);
        }

        if (ugcGridLayer.specialColor == null) {
            this.specialColor = null;
        } else {
            this.specialColor = new Color(ugcGridLayer.specialColor);
        }
        this.specialValue = ugcGridLayer.specialValue;
        this.gridType = ugcGridLayer.gridType;
        this.verticalSpacing = ugcGridLayer.verticalSpacing;

        this.brightness = ugcGridLayer.brightness;
        this.contrast = ugcGridLayer.contrast;
        this.specialValueTransparent = ugcGridLayer.specialValueTransparent;

    }


    @Override
    public Layer copy() {
        return new UGCGridLayer(this);
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(255, 257)
                .append(super.hashCode()).append(this.colors).append(this.colorDictionary).append(this.specialValue)
                .append(this.specialColor).append(this.dashStyle).append(this.horizontalSpacing)
                .append(this.solidStyle).append(this.verticalSpacing).append(this.sizeFixed).append(this.brightness)
                .append(this.contrast).append(this.specialValueTransparent);

        if (this.gridType != null) {
            hashCodeBuilder.append(this.gridType.name());
        }

        if (this.colorGradientType != null) {
            hashCodeBuilder.append(this.colorGradientType.name());
        }
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;

        if (obj != null) {
            if (obj == this) {
                equals = true;
            } else {
                if (obj instanceof UGCGridLayer) {
                    UGCGridLayer that = (UGCGridLayer) obj;
                    equals = new EqualsBuilder()
                            .appendSuper(super.equals(obj))
                            .append(this.colors, that.colors)
                            .append(this.colorDictionary, that.colorDictionary)
                            .append(this.specialValue, that.specialValue)
                            .append(this.specialColor, that.specialColor)
                            .append(this.dashStyle, that.dashStyle)
                            .append(this.horizontalSpacing, that.horizontalSpacing)
                            .append(this.solidStyle, that.solidStyle)
                            .append(this.gridType, that.gridType)
                            .append(this.colorGradientType, that.colorGradientType)
                            .append(this.verticalSpacing, that.verticalSpacing)
                            .append(this.sizeFixed, that.sizeFixed)
                            .append(this.brightness, that.brightness)
                            .append(this.contrast, that.contrast)
                            .append(this.specialValueTransparent, that.specialValueTransparent).isEquals();
                }
            }
        }
        return equals;
    }
}
