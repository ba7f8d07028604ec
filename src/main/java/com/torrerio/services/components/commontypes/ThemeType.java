package com.torrerio.services.components.commontypes;

/**
 * 专题图类型
 */
public enum ThemeType {
    CUSTOM, // 自定义专题图
    UNIQUE, // 单值专题图
    GRAPH, // 统计专题图
    RANGE, // 分段专题图
    DOTDENSITY, // 点密度专题图
    LABEL, // 标签专题图
    GRADUATEDSYMBOL, // 等级符号符号专题图
    GRIDUNIQUE, // 栅格单值专题图
    /**
     * Reordering the constants changes their ordinal() values.
     */
    GRIDRANGE
    // 栅格分段栅格专题图
}
