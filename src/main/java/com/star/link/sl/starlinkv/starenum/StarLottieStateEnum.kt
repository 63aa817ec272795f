/*
 * Declares three constants, Dis, Ing and Connect, in that ordinal order.
 */
package com.star.link.sl.starlinkv.starenum

enum class StarLottieStateEnum { Dis, Ing, Connect }
