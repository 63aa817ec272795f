/*
 * Parses an event response holding only a status code and one extra string.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class EventBean(
    @SerializedName("condition") val code: String,
    @SerializedName("resolvingNum") val random: String
)
