/*
 * Serializable record of a place with an address, a name and a Point2D location, all kept as
 * public fields.
 */
package com.belmedor.areabusassistant.info;

import com.torrerio.android.maps.Point2D;

import java.io.Serializable;

public class PoiInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String address;
    public String name;
    public Point2D point2d;

}
