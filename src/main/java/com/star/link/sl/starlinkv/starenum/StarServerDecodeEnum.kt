/*
 * Declares four outcome constants: one success value followed by three error values.
 */
package com.star.link.sl.starlinkv.starenum

enum class StarServerDecodeEnum { STAR_SUCCESS, STAR_JSONERROR, STAR_LINKERROR, STAR_BUSYERROR }
