/*
 * Gson model of a location lookup with country, city, IP and coordinates.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

/**
 * Latitude and longitude arrive as Strings, so callers must parse them before any numeric use.
 */
data class Local(
    @SerializedName("nation") val country: String,
    @SerializedName("nationCode") val countryCode: String,
    @SerializedName("abad") val city: String,
    @SerializedName("IP") val ip: String,
    @SerializedName("latitude") val latitude: String,
    @SerializedName("leftSides") val longitude: String,
    @SerializedName("dryLand") val region: String
)
