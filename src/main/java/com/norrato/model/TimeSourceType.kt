/*
 * Names the three selectable time sources, each with a display label.
 */
package com.norrato.model

enum class TimeSourceType(val displayName: String) {
    BEIJING("北京时间"),
    JD("京东时间"),
    TAOBAO("淘宝时间"),
}
