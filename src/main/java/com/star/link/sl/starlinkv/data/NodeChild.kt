/*
 * Holds a node's English name, read from the en key nested under zoneDesignation.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class NodeChild(
    @SerializedName("en") val en: String
)
