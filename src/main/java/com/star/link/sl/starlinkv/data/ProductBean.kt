/*
 * Wraps a Product response, in which Gson fills code, two strings and a data payload that may be
 * null.
 */
package com.star.link.sl.starlinkv.data

import com.google.gson.annotations.SerializedName

data class ProductBean(
    @SerializedName("state")
    val code: String,
    @SerializedName("interpretNames")
    val random1: String,
    @SerializedName("logId")
    val random2: String,
    @SerializedName("gen")
    val data: Product?

)
