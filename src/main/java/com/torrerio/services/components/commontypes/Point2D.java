/*
 * Plain x, y pair in public double fields, both 0.0 until set.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 二维点。
 */
public class Point2D implements Serializable {
    private static final long serialVersionUID = -2236450726738316425L;

    public double x;

    public double y;
}
