/*
 * Describes one server node parsed from JSON, plus a mutable delay field.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class Node(
    @SerializedName("strNo") val id: String,
    @SerializedName("enName") val enSimpleName: String,
    @SerializedName("pointIp") val nodeIp: String,
    @SerializedName("trueVip") val isVip: Int,
    @SerializedName("zoneDesignation") val nodeNames: NodeChild?,
    @SerializedName("dailyRecordId") val random: String,
    var nodeDelay: Int
)
