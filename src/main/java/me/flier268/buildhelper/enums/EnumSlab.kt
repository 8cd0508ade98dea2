/*
 * Names which part of a slab is meant: both halves, top, or bottom.
 */
package me.flier268.buildhelper.enums

enum class EnumSlab {
    /**
     * 顶部和底部
     */
    Both,
    /**
     * 顶部
     */
    TopHalf,
    /**
     * 底部
     */
    BottomHalf
}
