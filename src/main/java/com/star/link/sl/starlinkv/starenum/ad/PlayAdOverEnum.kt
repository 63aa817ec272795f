/*
 * Declares seven end reasons for showing an ad, from AppInBack to ShowSuccess.
 */
package com.star.link.sl.starlinkv.starenum.ad

enum class PlayAdOverEnum { AppInBack, ServerLimit, NoCache, ShowFailed, HasException, ShowClose, ShowSuccess }
