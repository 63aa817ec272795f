/*
 * Puts the given name in the city label and loads the flag for DirtyCache's country code into the
 * flag image with Glide.
 */
package com.star.link.sl.starlinkv.activity

import com.blongho.country_data.World
import com.bumptech.glide.Glide
import unnamed.DirtyCache

internal suspend fun StarHomeActivity.showCityFlag(curCityForName: String) {
    binding.apply {
        cityName.text = curCityForName
        Glide.with(this@showCityFlag)
            .load(World.getFlagOf(DirtyCache.countryCode))
            .into(flagImage)
    }
}
