/*
 * Wraps the ad list response, a status code plus a list of Ad that may be null.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class AdBean(
    @SerializedName("condition") val code: String,
    @SerializedName("data") val data: List<Ad>?,
    @SerializedName("resolvingNum") val random1: String,
    @SerializedName("issueForm") val random2: String
)
