/*
 * Base definition for UGC layers. It holds dataset info, display filter and ordering strings, join
 * items, a representation field, the UGC layer kind and a field-value display filter. The
 * no-argument constructor marks the layer as LayerType.UGC and starts with a new
 * DatasetVectorInfo. The copy constructor makes new objects for datasetInfo, each JoinItem and the
 * filter, and UGCImageLayer chains to it. equals and hashCode add these fields to the inherited
 * result.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <Description>SuperMap UGC 图层基本类。SuperMap UGC Basic Map Layer Class.</Description>
 *
 */

public class UGCLayer extends UGCMapLayer {
    private static final long serialVersionUID = -1022823973368618935L;

    /**
     * <Description>标识图层进行查询和显示时，所用到的数据集信息。Dataset information referenced when a layer is queried or displayed</Description>
     */
    public DatasetInfo datasetInfo = new DatasetVectorInfo();

    /**
     * <Description>指定按照字段值在地图中显示要素的过滤条件。The filter criteria that specifies to display features in the map based on field values.</Description>
     */
    public String displayFilter;

    /**
     * <Description>指定按照字段值对地图中显示的要素进行排序。The criterion that specifies to sort features in the map based on field values.</Description>
     */
    public String displayOrderBy;

    /**
     * <Description>图层连接信息。Layer join information.</Description>
     */
    public JoinItem[] joinItems;

    /**
     * <Description>标识图层的显示字段。Display fields of a layer.</Description>
     */
    public String representationField;

    /**
     * <Description>标识图层的类型。Layer types.</Description>
     */
    public UGCLayerType ugcLayerType;

    /**
     * <Description>用于设置哪些要素需要显示，哪些不显示的过滤获取条件对象</Description>
     */
    public FieldValuesDisplayFilter fieldValuesDisplayFilter;



    public UGCLayer(){
        super();
        // type is inherited. Subclasses call this constructor and then set ugcLayerType.
        this.type = LayerType.UGC;
    }

    public UGCLayer(UGCLayer ugcLayer){
        super(ugcLayer);
        // A null source value is written as null explicitly. Otherwise the initializer's
        // DatasetVectorInfo would remain, and the copy would differ from its source.
        if (ugcLayer.datasetInfo == null) {
            this.datasetInfo = null;
        } else {
           // call copy method
            this.datasetInfo = ugcLayer.datasetInfo.copy();
        }

        this.displayFilter = ugcLayer.displayFilter;
        this.displayOrderBy = ugcLayer.displayOrderBy;
        if (ugcLayer.joinItems == null) {
            this.joinItems = null;
        } else {
            // The new array has the source's length. Null slots stay null, and each JoinItem is
            // rebuilt through its copy constructor.
            this.joinItems = new JoinItem[ugcLayer.joinItems.length];
            for (int i = 0; i < this.joinItems.length; i++) {
                if (ugcLayer.joinItems[i] != null) {
                    this.joinItems[i] = new JoinItem(ugcLayer.joinItems[i]);
                }
            }
        }
        this.representationField = ugcLayer.representationField;
        this.ugcLayerType = ugcLayer.ugcLayerType;
        // With no initializer, a null source filter simply leaves this field null.
        if(ugcLayer.fieldValuesDisplayFilter!=null){
        	this.fieldValuesDisplayFilter = new FieldValuesDisplayFilter(ugcLayer.fieldValuesDisplayFilter);
        }

    }

    @Override
    public Layer copy() {
        // Subclasses override this so that copy() keeps the runtime type.
        return new UGCLayer(this);
    }

    @Override
    public int hashCode() {
        // ugcLayerType is hashed by name() so the hash does not rely on enum identity, and a null
        // value is skipped. The JoinItem array is hashed element by element.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(245, 247)
                .append(super.hashCode()).append(this.displayFilter).append(this.displayOrderBy)
                .append(this.representationField).append(this.datasetInfo).append(this.joinItems).append(this.fieldValuesDisplayFilter);
        if (this.ugcLayerType != null) {
            hashCodeBuilder.append(this.ugcLayerType.name());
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
                if (obj instanceof UGCLayer) {
                    UGCLayer that = (UGCLayer) obj;
                    // Compares the same fields that hashCode uses, on top of the inherited equals.
                    equals = new EqualsBuilder()
                            .appendSuper(super.equals(obj))
                            .append(this.ugcLayerType, that.ugcLayerType)
                            .append(this.displayFilter, that.displayFilter)
                            .append(this.displayOrderBy, that.displayOrderBy)
                            .append(this.representationField, that.representationField)
                            .append(this.datasetInfo, that.datasetInfo)
                            .append(this.joinItems, that.joinItems)
                            .append(this.fieldValuesDisplayFilter, that.fieldValuesDisplayFilter).isEquals();
                }
            }
        }
        return equals;
    }
}
