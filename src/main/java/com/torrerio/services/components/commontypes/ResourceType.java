package com.torrerio.services.components.commontypes;

/**
 * 资源类型
 */
public enum ResourceType {
    SYMBOLMARKER, // MarkerStyle
    SYMBOLLINE, // LineStyle
    SYMBOLFILL, // FillStyle
    SYMBOLMARKER3D, // 3D点符号
    SYMBOLLINE3D, // 3D线符号
    /**
     * 外部文件类资源
     */
    EXTERNALFILE,
    /**
     * These were added after EXTERNALFILE; reordering the constants changes their ordinal()
     * values.
     */
    SYMBOLFILL3D,
    SYMBOLPIPENODE3D
}
