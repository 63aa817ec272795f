/*
 * Holds remote settings that Gson parses from JSON, mapping each key in @SerializedName onto a
 * Kotlin property name that differs from it.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

/**
 * Only deviceWhiteList and versionCodeLimitList are declared nullable, and the list-like values
 * arrive as single Strings.
 */
data class Product(
    @SerializedName("impairCountries")
    val disableCountries: String,
    @SerializedName("machineGrantMeter")
    val deviceWhiteList: String?,
    @SerializedName("userQuotidianTopAdsSlapFigure")
    val userDailyMaxAdsClickNum: Int,
    @SerializedName("userQuotidianExtremeExpressDigit")
    val userDailyMaxAdsShowNum: Int,
    @SerializedName("autoDivideMinute")
    val autoDisconnectMinute: Int,
    @SerializedName("localProxy")
    val localProxy: Int,
    @SerializedName("bannerRefreshTime")
    val bannerRefreshTime: Int,
    @SerializedName("Dvisi")
    val versionCodeLimitList: String?,


)
