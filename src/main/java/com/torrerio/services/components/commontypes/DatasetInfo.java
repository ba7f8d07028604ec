/*
 * Carries descriptive metadata for a dataset in public fields, which callers read and set
 * directly. The copy constructor gives the copy its own bounds and coordinate system objects, but
 * shares the strings and enum values, which cannot change. equals and hashCode cover the same
 * fields, so two separately built descriptions of one dataset compare and hash alike and can serve
 * as map keys.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DatasetInfo implements Serializable {
    public String            name;

    public DatasetType       type;

    public String            dataSourceName;

    public Rectangle2D       bounds;

    public String            description;

    // 数据集编码方式
    public EncodeType        encodeType;

    /** 标记数据集是否是只读的 */
    public boolean           isReadOnly;

    /** 数据集的空间参考系 */
    public PrjCoordSys       prjCoordSys;

    /** 关联数据表名 */
    public String            tableName;

    private static final long        serialVersionUID = 1L;

    private static final ResourceManager RESOURCE = ResourceManager
                                                          .getCommontypesResource();

    

    public DatasetInfo() {
        // New instances start with type UNDEFINED rather than null; every other field stays null
        // or false.
        this.type = DatasetType.UNDEFINED;
    }

    public DatasetInfo(DatasetInfo datasetInfo) {
        super();
        if (datasetInfo == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    DatasetInfo.class.getName()));
        }
        this.name = datasetInfo.name;
        this.type = datasetInfo.type;
        this.dataSourceName = datasetInfo.dataSourceName;
        if (datasetInfo.bounds != null) {
            // Bounds and coordinate system are rebuilt through their own copy constructors, so
            // changing them on the copy does not touch the source; a null value stays null.
            this.bounds = new Rectangle2D(datasetInfo.bounds);
        }
        this.description = datasetInfo.description;
        this.encodeType = datasetInfo.encodeType;
        this.isReadOnly = datasetInfo.isReadOnly;
        if (datasetInfo.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(datasetInfo.prjCoordSys);
        }
        this.tableName = datasetInfo.tableName;
    }

    /**
     * 判断两个数据集信息是否相等
     */
    @Override
    public boolean equals(Object obj) {
        boolean retValue = false;

        if (obj != null) {
            if (obj == this) {
                retValue = true;
            } else if (obj instanceof DatasetInfo) {
                DatasetInfo datasetInfo = (DatasetInfo) obj;
                // Every field takes part and is compared through equals, so bounds and prjCoordSys
                // must match by value, not by reference.
                retValue = new EqualsBuilder().append(this.name, datasetInfo.name).append(this.type,
                        datasetInfo.type).append(this.dataSourceName, datasetInfo.dataSourceName).append(
                        this.bounds, datasetInfo.bounds).append(this.description,
                        datasetInfo.description).append(this.encodeType, datasetInfo.encodeType)
                        .append(this.isReadOnly, datasetInfo.isReadOnly).append(this.prjCoordSys,
                                datasetInfo.prjCoordSys).append(this.tableName,
                                datasetInfo.tableName).isEquals();
            } 
        }

        return retValue;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(3, 5).append(this.name).append(this.dataSourceName).append(this.bounds);
        
        if(this.type != null){
            // Enums are hashed by name() because an enum's own hashCode is identity-based and can
            // differ between JVM runs, while name() gives a stable value; a null enum adds the
            // string "null" instead.
            builder.append(this.type.name());
        } else {
            builder.append("null");
        }
        builder.append(this.description);
        if (this.encodeType != null) {
            builder.append(this.encodeType.name());
        } else {
            builder.append("null");
        }
        
        builder.append(this.isReadOnly);
        if (this.prjCoordSys != null) {
            builder.append(this.prjCoordSys.hashCode());
        } else {
            builder.append("null");
        }
        builder.append(this.description);
        builder.append(this.tableName);
        return builder.toHashCode();
    }

    public DatasetInfo copy() {
        // Always throws UnsupportedOperationException; the copy constructor is the way to
        // duplicate an instance.
        throw new UnsupportedOperationException(RESOURCE.getMessage("DatasetInfo.copy.unsupport"));
    }
}
