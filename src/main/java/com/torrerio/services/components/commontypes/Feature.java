/*
 * Represents a vector feature as an optional geometry plus parallel arrays of field names and
 * values, where the value at index i belongs to the name at index i. Its ID is kept in one of two
 * places: in the geometry's id when a geometry is attached, otherwise in a private fallback field.
 * getID, setID, equals and hashCode all follow that rule.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 
 * <p/>
 * 矢量要素实例。
 */
public class Feature implements Serializable {
    private static final long serialVersionUID = 6063014866181890405L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    
    public Geometry geometry;

    /** 字段值集合，索引与字段名的集合一致。 */
    public String[] fieldValues;

    /** 字段名集合。 */
    public String[] fieldNames;
    
    /**
     * <p>
     * @uml.property  name="featureID"
     * </p>
     */
    private int featureID;
    
    /**
     * 获取要素ID
     */
    public int getID() {
        if (geometry == null) {
            return featureID;
        }
        return geometry.id;
    }

    
    /**
     * 设置要素ID
     */
    public void setID(int value) {
        if (geometry == null) {
            featureID = value;
        } else {
            // Writes straight into the Geometry object, so any other reference to that same
            // Geometry sees the new ID too.
            geometry.id = value;
        }
    }

    /**
     * Creates a new Feature object.
     */
    
    public Feature() {
        super();
        this.featureID = -1;
    }

    /**
     * Copy constructor.
     * 
     * @param feature The feature used to create this object
     */
    
    public Feature(Feature feature) {
        super();
        if (feature == null) {
            throw new IllegalArgumentException(resource.getMessage(
                    "constructor.argument.null", Feature.class.getName()));
        }

        if (feature.geometry != null) {
            this.geometry = new Geometry(feature.geometry);
        }
        
        // Null or empty arrays are not copied, so in both cases the copy's field is left null.
        if (feature.fieldValues != null && feature.fieldValues.length >0) {
            this.fieldValues = new String[feature.fieldValues.length];
            System.arraycopy(feature.fieldValues, 0, fieldValues, 0,
                    feature.fieldValues.length);

        }

        if (feature.fieldNames != null && feature.fieldNames.length >0) {
            this.fieldNames = new String[feature.fieldNames.length];
            System
                    .arraycopy(feature.fieldNames, 0, fieldNames, 0,
                            feature.fieldNames.length);
        }

        // The fallback ID is copied too, even when the copied geometry already carries the ID that
        // getID reports.
        this.featureID = feature.featureID;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    
    @Override
    public int hashCode() {
        // getID() is hashed instead of featureID so the hash follows the same ID that equals
        // compares; HashCodeBuilder hashes the arrays element by element.
        return new HashCodeBuilder(17, 19).append(geometry).append(fieldValues).append(fieldNames).append(
                getID()).toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    
    @Override
    public boolean equals(Object obj) {
        boolean retValue = false;

        if (obj != null) {
            if (obj == this) {
                retValue = true;
            } else if (obj instanceof Feature) {
                Feature feature = (Feature) obj;
                retValue = new EqualsBuilder().append(getID(), feature.getID()).append(
                        geometry, feature.geometry).append(fieldValues,
                        feature.fieldValues).append(fieldNames, feature.fieldNames).isEquals();
            }
        }

        return retValue;
    }
}
