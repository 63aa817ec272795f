/*
 * Sets the city label to the given name; the flag still comes from DirtyCache's country code, not
 * the argument, and Glide loads it.
 */
package com.star.link.sl.starlinkv.activity

import com.blongho.country_data.World
import com.bumptech.glide.Glide
import unnamed.DirtyCache

internal suspend fun StarHomeActivity.showNodeFlag(nodeForCityName: String) {
    binding.apply {
        cityName.text = nodeForCityName
        Glide.with(this@showNodeFlag)
            .load(World.getFlagOf(DirtyCache.countryCode))
            .into(flagImage)
    }
}
