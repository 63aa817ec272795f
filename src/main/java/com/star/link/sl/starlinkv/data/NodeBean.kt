/*
 * Wraps a node list response; the list may be null, so callers must check it.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class NodeBean(
    @SerializedName("ship") val code: String,
    @SerializedName("information") val data: List<Node>?
)
