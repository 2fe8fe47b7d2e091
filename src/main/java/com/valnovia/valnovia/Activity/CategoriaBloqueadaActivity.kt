/*
 * Lists blocked categories fetched from the server in a single request, with ads around it.
 * onCreate inflates the layout, starts loadCategories, wires the close button and list background,
 * then sets up ads; the list itself is filled later in the response listener. loadCategories posts
 * a TokenRequest built from the server URL and adAppId, and both listener paths hide the loading
 * overlay, with no retry on failure.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.Request
import com.android.volley.Response
import com.papax.papax.R
import com.valnovia.valnovia.TokenRequest
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd
import org.json.JSONObject
import java.util.HashMap

class CategoriaBloqueadaActivity : AppCompatActivity() {

    /**
     * Lazily created id-to-view memo shared by all lookups in this activity.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Returns the memoised view for id, calling findViewById on a miss; null results are stored
     * but queried again next time because the map returns null for them.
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
     * Reads the colour resources as strings for Color.parseColor, which triggers the suppressed
     * resource-type lint warning; dark mode picks the dark colour.
     */
    @SuppressLint("ResourceType")
    private fun applyListBackground() {
        val preferences = AppPreferences(applicationContext)
        val isDarkMode = preferences.isDarkMode
        if (isDarkMode) {
            val listView = getCachedView(R.id.lstCategorias) as android.widget.ListView
            listView.setBackgroundColor(android.graphics.Color.parseColor(getString(R.color.fondonegro)))
        } else {
            val listView = getCachedView(R.id.lstCategorias) as android.widget.ListView
            listView.setBackgroundColor(android.graphics.Color.parseColor(getString(R.color.blanco)))
        }
    }

    private fun loadCategories() {
        val preferences = AppPreferences(applicationContext)
        val requestQueue = AppUtils.requestQueue(this)
        val apiUrls = ApiUrls(applicationContext)
        // The same adAppId preference also feeds the full-screen ad setup in onCreate.
        val requestUrl = apiUrls.blockedCategoriesUrl(preferences.serverUrl, preferences.adAppId)
        val loadingView = getCachedView(R.id.lytCargando) as RelativeLayout
        // Visible until either listener runs; a failed request hides it without any message,
        // leaving the list empty.
        loadingView.visibility = View.VISIBLE
        val request = TokenRequest(Request.Method.POST, requestUrl, null,
            Response.Listener<JSONObject> { response ->
                val items = AppUtils.obtenerCategorias(response.toString())
                // obtenerCategorias must return non-null here, or this assertion throws inside
                // the listener.
                val adapter = BlockedCategoryAdapter(this@CategoriaBloqueadaActivity, items!!)
                val listView = getCachedView(R.id.lstCategorias) as android.widget.ListView
                listView.adapter = adapter
                val loading = getCachedView(R.id.lytCargando) as RelativeLayout
                loading.visibility = View.GONE
            },
            Response.ErrorListener {
                val loading = getCachedView(R.id.lytCargando) as RelativeLayout
                loading.visibility = View.GONE
            }, applicationContext
        )
        requestQueue.add(request)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_categoriabloqueada)
        setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar?)
        val preferences = AppPreferences(applicationContext)
        // Started before the close button and background are set up; Volley delivers the response
        // asynchronously on the main thread, so the listener's view lookups run after onCreate
        // returns.
        loadCategories()
        (getCachedView(R.id.btnClose) as Button).setOnClickListener {
            finish()
        }
        applyListBackground()
        // adMode 0 shows a full-screen ad on opening; ad providers 5 and 6 use AppUtils helpers,
        // any other value the StartAppAd and Banner path.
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
            // The height is in pixels, and the banner is wrap-content, centred horizontally and
            // aligned to the bottom.
            containerView.layoutParams.height = 160
            val banner = Banner(this)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            (getCachedView(R.id.lytBanner) as RelativeLayout).addView(banner, params)
        }
    }

    /**
     * Only delegates, so back keeps the default behaviour and finishes the activity just like the
     * close button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }
}
