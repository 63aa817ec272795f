/*
 * Wraps a Local result with its code; data is nullable, so callers must handle a missing location.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class LocalBean(
    @SerializedName("ship") val code: String,
    @SerializedName("dataInfo") val data: Local?,
    @SerializedName("taskNumbers") val random: String
)
