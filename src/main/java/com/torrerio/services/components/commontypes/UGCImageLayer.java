/*
 * Image-layer definition that adds brightness, contrast, colour space, display band indexes and
 * transparency settings to UGCLayer. The no-argument constructor tags the layer as IMAGE. The copy
 * constructor first runs the UGCLayer copy, then copies its own fields into a new array and a new
 * Color. copy() returns a copy built through it. equals and hashCode combine UGCLayer's result
 * with these fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <Description>UGC影像图层类</Description>
 *
 */
public class UGCImageLayer extends UGCLayer {
    private static final long serialVersionUID = -2820780748222247536L;

    /**
     * <Description>图层亮度</Description>
     */
    public int brightness;


    /**
     * <Description>影像数据集颜色空间类型</Description>
     */
    public ColorSpaceType colorSpaceType;

    /**
     * <Description>图层对比度</Description>
     */
    public int contrast;

    /**
     * <Description>透明色容限</Description>
     */
    public int transparentColorTolerance;

    /**
     * <Description>指定图像数据集在显示陪对时，显示的波段</Description>
     */
    public int[] displayBandIndexes;

    /**
     * <Description>指定是否将图层设置为透明</Description>
     */
    public boolean transparent;

    /**
     * <Description>指定图层的展示透明色。在图层设置透明后，该属性才有效</Description>
     */
    public Color transparentColor;


    public UGCImageLayer(){
        super();
        // super() leaves type as LayerType.UGC; this line then records the finer UGCLayerType.
        this.ugcLayerType = UGCLayerType.IMAGE;
    }

    /**
     * super(that) copies the inherited fields first, including a copied datasetInfo and JoinItem
     * array. The lines below then handle only the fields declared here.
     */
    public UGCImageLayer(UGCImageLayer that) {
        super(that);
        this.brightness = that.brightness;
        this.colorSpaceType = that.colorSpaceType;
        this.contrast = that.contrast;
        this.transparentColorTolerance = that.transparentColorTolerance;
        if (that.displayBandIndexes == null) {
            this.displayBandIndexes = null;
        } else {
            // Copies element by element into a new array, so changing a band index in the copy
            // does not affect the source.
            this.displayBandIndexes = new int[that.displayBandIndexes.length];
            for (int i = 0; i < this.displayBandIndexes.length; i++) {
                this.displayBandIndexes[i] = that.displayBandIndexes[i];
            }
        }
        this.transparent = that.transparent;
        // A null transparentColor stays null; otherwise the Color copy constructor gives the copy
        // its own Color object.
        if (that.transparentColor == null) {
            this.transparentColor = null;
        } else {
            this.transparentColor = new Color(that.transparentColor);
        }
    }

    /**
     * Declared to return Layer, but the object returned is a UGCImageLayer.
     */
    public Layer copy(){
        return  new UGCImageLayer(this);
    }

    @Override
    public int hashCode() {
        // super.hashCode() folds in the UGCLayer fields. colorSpaceType is hashed by name(), and a
        // null value is skipped.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(261, 263)
                .append(super.hashCode()).append(this.displayBandIndexes).append(this.transparentColor)
                .append(this.transparent).append(this.contrast).append(this.brightness)
                .append(this.transparentColorTolerance);
        if (this.colorSpaceType != null) {
            hashCodeBuilder.append(this.colorSpaceType.name());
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
                if (obj instanceof UGCImageLayer) {
                    UGCImageLayer that = (UGCImageLayer) obj;
                    // appendSuper makes the result false whenever UGCLayer.equals is false. The
                    // arrays are compared element by element.
                    equals = new EqualsBuilder()
                            .appendSuper(super.equals(obj))
                            .append(this.displayBandIndexes, that.displayBandIndexes)
                            .append(this.colorSpaceType, that.colorSpaceType)
                            .append(this.transparentColor, that.transparentColor)
                            .append(this.transparent, that.transparent)
                            .append(this.contrast, that.contrast)
                            .append(this.brightness, that.brightness)
                            .append(this.transparentColorTolerance, that.transparentColorTolerance).isEquals();
                }
            }
        }
        return equals;
    }
}
