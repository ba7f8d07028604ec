/*
 * Names a field, a set of long values for it and a display mode. It offers copying, and equality
 * based on those three parts.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class FieldValuesDisplayFilter implements Serializable {

	private static final long serialVersionUID = 8722242860855050499L;

	public String fieldName;

	public long[] values;

	public FieldValuesDisplayMode fieldValuesDisplayMode;
	
	/**
     * Default constructor
     */
    public FieldValuesDisplayFilter() {
    }

    /**
     * Copy constructor
     * 
     * @param original The object to be copied
     */
    public FieldValuesDisplayFilter(FieldValuesDisplayFilter original) {
        super();
        if (original == null) {
            throw new IllegalArgumentException("Copy constructor argument cannot be null!");
        }
        this.fieldName = original.fieldName;
        if (original.values != null) {
            // The values array is cloned so the copy and the original can change their arrays
            // independently; the field name and mode are shared as they are.
            this.values = original.values.clone();
        }
        this.fieldValuesDisplayMode = original.fieldValuesDisplayMode;
    }
    
    /**
     * Make a copy of this object
     * 
     * @return The new made copy
     */
    public FieldValuesDisplayFilter copy() {
        // Delegates to the copy constructor; this is never null here, and the copy owns its own
        // values array.
        return new FieldValuesDisplayFilter(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */

    @Override
    public int hashCode() {
        // HashCodeBuilder walks the long array element by element, so two filters with equal
        // contents but different array instances hash alike, matching equals.
        return new HashCodeBuilder().append(fieldName).append(values).append(fieldValuesDisplayMode).toHashCode();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof FieldValuesDisplayFilter) {
            	FieldValuesDisplayFilter equalObject = (FieldValuesDisplayFilter) obj;

                // EqualsBuilder also compares the arrays by their contents; a null array equals
                // only another null array.
                result = new EqualsBuilder().append(fieldName, equalObject.fieldName).append(values,
                		equalObject.values).append(fieldValuesDisplayMode, equalObject.fieldValuesDisplayMode).isEquals();
            }
        }
        return result;
    }
}
