/*
 * Lists the three connection states that VpnConnState.connStatus holds; it starts at DISCONNECTED.
 */
package com.star.link.sl.starlinkv.starenum

enum class StarConnStatusEnum { CONNECTED, CONNECTING, DISCONNECTED }
