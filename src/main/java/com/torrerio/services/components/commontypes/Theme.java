/*
 * Abstract base for thematic map definitions, holding a ThemeType and a map of string keys to
 * string values. Subclasses implement copy(), and the copy constructor lets them copy these base
 * fields. equals and hashCode compare the type and the map contents.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 专题图基类
 */
public abstract class Theme  implements Serializable {
    private static final long serialVersionUID = 3065167834834502365L;
    private final static ResourceManager resource = ResourceManager.getCommontypesResource();
    public ThemeType type;

    /**
     * {@code
     * <AllPackageVisibleField />
     * }
     * 内存数据
     */
    public Map<String, String> memoryData;

    public Theme() {

    }

    /**
     * A null argument throws IllegalArgumentException. memoryData is copied into a fresh HashMap,
     * so a later put on either theme does not show up in the other. A null map in the source stays
     * null in the copy.
     */
    public Theme(Theme theme) {

        if (theme == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", Theme.class.getName()));
        }

        this.type = theme.type;
        if (theme.memoryData == null) {
            this.memoryData = null;
        } else {
            if (this.memoryData == null) {
                this.memoryData = new HashMap<String, String>();
            } else {
                this.memoryData.clear();
            }
           // copy map
           this.memoryData.putAll(theme.memoryData);
        }
    }

    public abstract Theme copy();

    /**
     * Map equality compares entries, so two themes whose maps hold the same pairs are equal even
     * if the maps are different objects.
     */
    public boolean equals(Object obj) {

        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj instanceof Theme) {
                Theme theme = (Theme) obj;

                result = new EqualsBuilder()
                        .append(this.type, theme.type)
                        .append(this.memoryData, theme.memoryData).isEquals();
            }
        }
        return result;
    }

    /**
     * The type is hashed by name() so the hash does not depend on an enum's identity hash; a null
     * type is skipped.
     */
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(111, 113)
                .append(this.memoryData);
        if (this.type != null) {
            hashCodeBuilder.append(this.type.name());
        }

        return hashCodeBuilder.toHashCode();
    }
}
