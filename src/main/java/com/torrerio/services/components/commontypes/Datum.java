/*
 * Describes a geodetic datum by name, type and spheroid. Equality and hashing use those three
 * fields, and the copy constructor gives the copy its own Spheroid.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>
 * 大地基准面的类，描述一个坐标系统的基准面信息，包括基准面类型，所用的椭球体，基准面名称。
 * </p>
 * 
 */
public class Datum implements Serializable {
    private static final long serialVersionUID = 7932971175785909542L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    
    public Spheroid spheroid;
    public String name;
    public DatumType type;
    
    
    public Datum() {
    }
    public Datum(DatumType type) {
        // Name and spheroid stay null here.
        this.type = type;
    }
    public Datum(Datum other) {
        if (other == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Datum.class.getName()));
        }
        this.name = other.name;
        // The spheroid is copied through its copy constructor rather than shared, so later edits
        // to either datum's spheroid stay separate.
        this.spheroid = new Spheroid(other.spheroid);
        this.type = other.type;
    }
    
    
    @Override
    public boolean equals(Object obj) {
        boolean retValue = false;

        if (obj != null) {
            if (obj == this) {
                retValue = true;
            } else if (obj instanceof Datum) {
                Datum datum = (Datum) obj;
                retValue = new EqualsBuilder().append(this.name, datum.name)
                        .append(this.type, datum.type).append(this.spheroid, datum.spheroid).isEquals();
            }
        }

        return retValue;
    }
    
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(165, 167).append(this.name).append(this.spheroid);
        
        // A null type adds nothing to the hash, while a set type is hashed by name(), which stays
        // the same across JVM runs, unlike an enum's own hashCode.
        if(this.type != null){
            builder.append(this.type.name());
        }
        
        return builder.toHashCode();
    }
}
