/*
 * Shows where the current server is, on a map and in text fields. initViews puts a lazily built
 * WebView into the map container. It then calls StarHttpManager.fetchServerLocation on an IO
 * coroutine, keyed by SessionStore.query, and the callback moves back to Main to load a map
 * centred on the returned coordinates and fill the labels and the flag. Every page the WebView
 * finishes loading gets mapScript run on it. Leaving through the back button or system back calls
 * openNextPage, which asks InterstitialManager for an ad.
 */
package com.star.link.sl.starlinkv.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.lifecycleScope
import com.blongho.country_data.World
import com.bumptech.glide.Glide
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.base.StarBaseActivity
import com.star.link.sl.starlinkv.http.manager.StarHttpManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ActivityLocationBinding
import unnamed.InterstitialManager
import unnamed.SessionStore

/**
 * Suppresses the lint warning raised by enabling JavaScript on the WebView below.
 */
@SuppressLint("SetJavaScriptEnabled")
class StarLocationActivity : StarBaseActivity<ActivityLocationBinding>() {

    // Taps the "my location" button, then hides every page element except the map.
    private val mapScript =
        "javascript:setTimeout(function(){document.querySelector('div.ml-my-location-fab > div > div > div').click()},500);setTimeout(function(){document.querySelectorAll('body>div>div').forEach(function(value){if(value.className != 'map'){value.style.display='none'}else{value.style.display='block';value.style.transform='none';value.style.maxWidth='none';value.style.maxHeight='none';}})},2000);"

    /**
     * Lazy so the WebView is built on first use in initViews, with this activity as its context.
     */
    private val locationView by lazy {
        WebView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Runs mapScript on the outer WebView each time a page finishes loading, with an empty
            // result callback; the script's own 500 ms and 2000 ms timers give the map time to
            // render before it acts.
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    this@apply.evaluateJavascript(mapScript) { }
                }
            }
            settings.javaScriptEnabled = true
            setOnClickListener {}
            // Swallow touches so the map cannot be moved.
            setOnTouchListener { v, event -> true }
        }
    }

    override fun initViews() {
        // openNextPage runs before finish, so the ad request still gets a live activity as its
        // context.
        binding.btnBack.setOnClickListener {
            openNextPage()
            finish()
        }
        binding.mapContainer.apply {
            // Reading locationView here triggers the lazy build, so the WebView exists before the
            // fetch callback loads a URL into it.
            addView(locationView)
            setOnClickListener {}
            // Returning true marks every touch delivered to the container as consumed.
            setOnTouchListener { v, event -> true }
        }
        // A null SessionStore.query is sent as an empty string.
        lifecycleScope.launch(Dispatchers.IO) {
            // The callback relaunches on Main because views and the WebView may only be changed
            // from the main thread.
            StarHttpManager.fetchServerLocation(false, SessionStore.query?:"") { serverLocation ->
                lifecycleScope.launch(Dispatchers.Main) {
                    // The centre is latitude and longitude joined by a comma, for example "40.7"
                    // and "-74.0" give center=40.7,-74.0, and the zoom is fixed at 12.
                    locationView.loadUrl("https://www.google.com/maps/@?api=1&map_action=map&center=${serverLocation.latitude+","+serverLocation.longitude}&zoom=12")
                    binding.tvLongitude.text = serverLocation.longitude
                    binding.tvLatitude.text = serverLocation.latitude
                    binding.tvCity.text = serverLocation.city
                    binding.tvRegion.text = serverLocation.region
                    binding.tvCountry.text = serverLocation.country
                    // The flag is looked up from SessionStore.countryCode, not from the fetched
                    // serverLocation.
                    Glide.with(this@StarLocationActivity)
                        .load(World.getFlagOf(SessionStore.countryCode))
                        .into(binding.ivFlag)
                }
            }
        }
    }

    /**
     * Sets StarAppInstance.adShowing before passing this activity and the fixed value 102 to
     * InterstitialManager.tryAutoShow.
     */
    fun openNextPage(){
        StarAppInstance.adShowing = true
        InterstitialManager.tryAutoShow(this, 102)
    }

    override fun createBinding(): ActivityLocationBinding {
        return ActivityLocationBinding.inflate(layoutInflater)
    }

    /**
     * System back lets super finish the activity first and then calls openNextPage, the reverse of
     * the order the back button uses.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        openNextPage()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, StarLocationActivity::class.java))
        }
    }
}
