/*
 * Parses a price response holding only a status code and one extra string.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class PriceBean(
    @SerializedName("condition") val code: String,
    @SerializedName("journalType") val random: String
)
