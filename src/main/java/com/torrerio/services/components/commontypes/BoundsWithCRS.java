/*
 * Pairs a rectangle from the parent Rectangle2D with a coordinate reference system name, so two
 * bounds are equal only when both the rectangle and the name match; hashCode and toString include
 * the name the same way.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 一个带投影信息的Bounds
 */
public class BoundsWithCRS extends Rectangle2D {
    private static final long serialVersionUID = -1000395232054537240L;

    // the crs name
    
    public String crs;

    public BoundsWithCRS() {
        super();
    }

    public BoundsWithCRS(BoundsWithCRS other) {
        super(other);
        this.crs = other.crs;
    }

    public BoundsWithCRS(double x, double y, double width, double height, String crs) {
        super(x, y, width, height);
        this.crs = crs;
    }

    public BoundsWithCRS(Rectangle2D rect, String crs) {
        super(rect);
        this.crs = crs;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof BoundsWithCRS) {
            // A plain Rectangle2D argument fails the instanceof test, so from this side it never
            // equals a BoundsWithCRS.
            result = super.equals(o) && equalsTo((BoundsWithCRS) o);
        }
        return result;
    }

    private boolean equalsTo(BoundsWithCRS other) {
        boolean result = false;
        if (crs == null) {
            result = other.crs == null;
        } else {
            result = crs.equals(other.crs);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(super.hashCode()).append(crs).toHashCode();
    }

    @Override
    public String toString() {
        return crs + ":" + super.toString();
    }
}
