/*
 * Ordered route points; the array is public, so callers can replace it or change it in place.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 路由：按行进顺序排列的路径点。
 */
public class Route implements Serializable {
    private static final long serialVersionUID = 5370931286645723019L;

    /** 路径点，依次相连。 */
    public Point2D[] points;
}
