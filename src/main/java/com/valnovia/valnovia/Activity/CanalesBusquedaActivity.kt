/*
 * Shows channels matching a search text passed in the launching intent. onCreate reads the text
 * into queryText, sets up ads and the list background, then calls loadSearchResults. That method
 * posts the encoded query through a TokenRequest and fills the ListView from the parsed response.
 * Failed requests re-enter loadSearchResults, sharing retryCount across attempts to cap the chain,
 * and every view lookup goes through getCachedView.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.papax.papax.R
import com.valnovia.valnovia.TokenRequest
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.adapter.ChannelAdapter
import com.valnovia.valnovia.model.Channel
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd
import org.json.JSONObject
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

class CanalesBusquedaActivity : AppCompatActivity() {

    private var queryText: String = ""
    /**
     * Counts consecutive failed searches; it is reset to 0 on success and after giving up, so each
     * new chain starts from zero.
     */
    var retryCount: Int = 0
    /**
     * Replaced by the parsed response on each successful load, and the list adapter is built on
     * it.
     */
    var channelList: ArrayList<Channel>? = ArrayList()
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks a view up once and memoises it by id. A null result is stored too, but the map then
     * returns null, so the next call for that id tries findViewById again.
     */
    private fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Reads colour resources as strings for Color.parseColor, which is why the resource-type lint
     * check is suppressed; parseColor throws if the string is not a colour it accepts.
     */
    @SuppressLint("ResourceType")
    private fun applyListBackground() {
        val preferences = AppPreferences(applicationContext)
        val isDarkMode = preferences.isDarkMode
        if (isDarkMode) {
            val listView = getCachedView(R.id.lstcanales) as android.widget.ListView
            listView.setBackgroundColor(android.graphics.Color.parseColor(getString(R.color.fondonegro)))
        } else {
            val listView = getCachedView(R.id.lstcanales) as android.widget.ListView
            listView.setBackgroundColor(android.graphics.Color.parseColor(getString(R.color.blanco)))
        }
    }

    private fun loadSearchResults() {
        val preferences = AppPreferences(applicationContext)
        val requestQueue = AppUtils.requestQueue(this)
        val apiUrls = ApiUrls(applicationContext)
        // If encoding throws, the raw query text is used in the URL unencoded.
        val encodedQuery = try {
            URLEncoder.encode(queryText, "utf-8")
        } catch (ex: Exception) {
            queryText
        }
        val requestUrl = apiUrls.searchChannelsUrl(preferences.serverUrl, encodedQuery)
        val loadingView = getCachedView(R.id.lytCargando) as RelativeLayout
        // Shown before queueing; the success path and the final failure hide it, while
        // intermediate retries leave it visible.
        loadingView.visibility = View.VISIBLE
        val request = TokenRequest(Request.Method.POST, requestUrl, null,
            Response.Listener<JSONObject> { response ->
                retryCount = 0
                // The non-null assertion two lines down throws inside the listener if
                // obtenerCanales returns null.
                channelList = AppUtils.obtenerCanales(response.toString())
                val listView = getCachedView(R.id.lstcanales) as android.widget.ListView
                listView.adapter = ChannelAdapter(this@CanalesBusquedaActivity, channelList!!, false, false, true)
                val loading = getCachedView(R.id.lytCargando) as RelativeLayout
                loading.visibility = View.GONE
            },
            Response.ErrorListener {
                // Retry the search until three consecutive failures
                retryCount++
                if (retryCount >= 3) {
                    retryCount = 0
                    val loading = getCachedView(R.id.lytCargando) as RelativeLayout
                    loading.visibility = View.GONE
                    Toast.makeText(getApplicationContext(), "Ocurrio un error al consultar los canales", Toast.LENGTH_SHORT).show()
                } else {
                    // Builds and queues a fresh request. Worked: the first and second failures
                    // bring retryCount to 1 and 2 and retry, the third reaches 3 and stops, so one
                    // search makes at most three requests from this listener.
                    loadSearchResults()
                }
            }, applicationContext
        )
        // 30000 ms timeout with one Volley-level retry, so each of those requests may itself be
        // sent twice, up to six sends per search.
        request.setRetryPolicy(DefaultRetryPolicy(30000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        requestQueue.add(request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must precede every getCachedView call, since lookups before the layout exists return
        // null.
        setContentView(R.layout.activity_canalesbusqueda)
        setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar?)
        val preferences = AppPreferences(applicationContext)
        val extras = intent.extras
        if (extras != null) {
            // The cast throws if the extras lack a String under this key; with no extras at all,
            // queryText stays empty and the search runs with an empty query.
            queryText = extras.get("Busqueda") as String
            val titleView = getCachedView(R.id.txtTituloBar) as TextView
            titleView.text = queryText
        }
        // adMode 0 shows a full-screen ad on entry; providers 5 and 6 go through AppUtils, any
        // other value through StartAppAd.
        if (preferences.adMode == 0) {
            if (preferences.adProvider == 5 || preferences.adProvider == 6) {
                AppUtils.loadUnityAd(this, preferences.adAppId)
            } else {
                StartAppAd.showAd(this)
            }
        }
        if (preferences.adProvider == 5 || preferences.adProvider == 6) {
            AppUtils.showBanner(this, preferences.bannerId, getCachedView(R.id.lytBanner) as RelativeLayout)
        } else {
            val containerView = getCachedView(R.id.lytBanner) as RelativeLayout
            // Height in pixels, set on the container before the banner view is added to it.
            containerView.layoutParams.height = 160
            val banner = Banner(this)
            // The banner is pinned bottom-centre.
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            (getCachedView(R.id.lytBanner) as RelativeLayout).addView(banner, params)
        }
        // The background is set before the request; results arrive later on the main thread
        // through the listener.
        applyListBackground()
        loadSearchResults()
        (getCachedView(R.id.btnBack) as ImageButton).setOnClickListener {
            finish()
        }
    }
}
