/*
 * Shows an interstitial ad before opening one of two report result screens. Each method first
 * checks the daily allowance for its ad slot. If an ad is shown, the result screen opens only
 * after the ad ends with one of the listed outcomes. Otherwise it opens immediately.
 */
package com.star.link.sl.starlinkv.ad

import android.app.Activity
import com.star.link.sl.starlinkv.activity.StarReportNo
import com.star.link.sl.starlinkv.activity.StarReportOk
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import com.star.link.sl.starlinkv.starenum.ad.PlayAdOverEnum
import unnamed.AppGlobals
import unnamed.InterstitialManager

object StarAdReportHelper {

    fun showReportOk(activity: Activity, dealOver: (() -> Unit)? = null) {
        // The ad slot depends on the current connection state
        val adId =
            if (AppGlobals.connStatus == StarConnStatusEnum.CONNECTED) 1 else 2
        // Example: while connected the slot is 1, so if slot 1 has no allowance left today, the ad
        // is skipped and StarReportOk opens directly.
        if (InterstitialManager.canShowToday(adId)) {
            // Outcomes not in the list open no screen, but dealOver still runs for every outcome.
            InterstitialManager.show(activity, adId) { result ->
                when (result) {
                    PlayAdOverEnum.AppInBack,
                    PlayAdOverEnum.ServerLimit,
                    PlayAdOverEnum.NoCache,
                    PlayAdOverEnum.ShowFailed,
                    PlayAdOverEnum.HasException,
                    PlayAdOverEnum.ShowClose -> StarReportOk.start(activity, true)
                    else -> {}
                }
                dealOver?.invoke()
            }
        } else {
            StarReportOk.start(activity, true)
            dealOver?.invoke()
        }
    }

    fun showReportNo(activity: Activity) {
        if (InterstitialManager.canShowToday(393)) {
            InterstitialManager.show(activity, 393) { result ->
                when (result) {
                    PlayAdOverEnum.AppInBack,
                    PlayAdOverEnum.ServerLimit,
                    PlayAdOverEnum.NoCache,
                    PlayAdOverEnum.ShowFailed,
                    PlayAdOverEnum.HasException,
                    PlayAdOverEnum.ShowClose -> StarReportNo.start(activity)
                    else -> {}
                }
            }
        } else {
            StarReportNo.start(activity)
        }
    }

}
