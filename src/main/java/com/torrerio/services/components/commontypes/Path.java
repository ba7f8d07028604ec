/*
 * Holds a single Route; readers must check route for null before using its points.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 网络分析得到的一条路径。
 */
public class Path implements Serializable {
    private static final long serialVersionUID = -6021184939203544762L;

    /** 路径的路由，未求出时为 null。 */
    public Route route;
}
