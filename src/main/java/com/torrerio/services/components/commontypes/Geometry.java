/*
 * Geometry base carrying an id. Equality and hash code both use only id, so two geometries with
 * the same id are equal and hash alike, as HashMap and HashSet need.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 几何对象，要素的 ID 记在它上面。
 */
public class Geometry implements Serializable {
    private static final long serialVersionUID = 2867318405582279140L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /** 几何对象 ID。 */
    public int id;

    public Geometry() {
        super();
    }

    public Geometry(Geometry geometry) {
        super();
        // Copying from null throws IllegalArgumentException; its message is the key followed by
        // the bracketed class name.
        if (geometry == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Geometry.class.getName()));
        }
        this.id = geometry.id;
    }

    @Override
    public int hashCode() {
        // 17 and 19 are HashCodeBuilder's starting value and multiplier; changing them changes the
        // hash values but not equality.
        return new HashCodeBuilder(17, 19).append(id).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also admits subclasses, so a subclass instance with the same id equals a
        // plain Geometry.
        boolean retValue = false;

        if (obj != null) {
            if (obj == this) {
                retValue = true;
            } else if (obj instanceof Geometry) {
                Geometry geometry = (Geometry) obj;
                retValue = new EqualsBuilder().append(id, geometry.id).isEquals();
            }
        }

        return retValue;
    }
}
