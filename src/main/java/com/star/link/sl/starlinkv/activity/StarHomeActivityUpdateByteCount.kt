/*
 * Formats the upload and download byte deltas into value and unit strings, then writes them to
 * four home-screen text views inside a Main-dispatcher context so the view updates run on the UI
 * thread.
 */
package com.star.link.sl.starlinkv.activity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.NetworkUtils

internal suspend fun StarHomeActivity.updateByteCount(diffOut: Long, diffIn: Long) {
    // formatSpeed returns an indexable pair, where index 0 is the number text and index 1 is its
    // unit text.
    val uploadValue = NetworkUtils.formatSpeed(true, diffOut)
    val downloadValue = NetworkUtils.formatSpeed(false, diffIn)
    withContext(Dispatchers.Main) {
        binding.uploadValueView.text = uploadValue[0]
        binding.uploadUnitView.text = uploadValue[1]
        binding.downloadValueView.text = downloadValue[0]
        binding.downloadUnitView.text = downloadValue[1]
    }
}
