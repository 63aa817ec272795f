/*
 * Describes one server entry parsed by Gson: protocol is an Int, and every other value, including
 * serverId and netUsageRate, is kept as a String.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class Server(
    @SerializedName("covenant")
    val protocol: Int,
    @SerializedName("newsInfo")
    val clientInfo: String,
    @SerializedName("servernum")
    val serverId: String,
    @SerializedName("serviceUs")
    val netUsageRate: String,
    @SerializedName("groupCode")
    val other1: String,
    @SerializedName("dealWithCut")
    val other2: String
)
