/*
 * Wraps a Server response whose data may be null; random1 reads the same JSON key, dealWithCut, as
 * Server.other2.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class ServerBean(
    @SerializedName("ship")
    val code: String,
    @SerializedName("means")
    val data: Server?,
    @SerializedName("dealWithCut")
    val random1: String,
    @SerializedName("unitForm")
    val random2: String
)
