/*
 * Gson model of one ad entry; parsing matches the @SerializedName keys, so Kotlin properties can
 * be renamed freely.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

/**
 * Status, type, position and limit fields stay raw Ints here.
 */
data class Ad(
    @SerializedName("state") val isShow: Int,
    @SerializedName("adsKey") val adsId: String,//ID
    @SerializedName("pattern") val adsType: Int,
    @SerializedName("location") val adsPosition: Int,//具体位置
    @SerializedName("adKeyState") val adButtonStatus: Int,
    @SerializedName("maxClickCount") val maxClickNum: Int,////最大点击数
    @SerializedName("totalRevealCount") val maxShowNum: Int//最大展示数
)
