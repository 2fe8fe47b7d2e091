/*
 * Lets the user choose a default player app. onCreate sets up ads, the back button and the list
 * click handler, applies the theme background and then calls loadPlayers. loadPlayers POSTs to the
 * players URL from ApiUrls and, on success, parses the reply into NameEntry items. populateList
 * builds the InstalledApp rows from AppUtils.obtenerAppsInstaladas with those items and binds them
 * to the ListView through ReproductorAdapter. A click stores or clears the selected player in
 * AppPreferences and then rebinds the list with the same data.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.InstalledApp
import com.valnovia.valnovia.model.NameEntry
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

class ReproductorDefault : AppCompatActivity() {

    /**
     * These are the rows on screen; the list stays empty until the players request succeeds and is
     * replaced on each populateList call.
     */
    var adapterItems: ArrayList<InstalledApp>? = ArrayList()
        private set
    /**
     * Parsed names from the last successful reply, reused when the adapter is rebuilt after a
     * click.
     */
    var players: ArrayList<NameEntry>? = ArrayList()

    private fun populateList(appList: ArrayList<NameEntry>) {
        adapterItems = AppUtils.obtenerAppsInstaladas(true, applicationContext, appList)
        val adapter =
            ReproductorAdapter(this, adapterItems!!, findViewById<ListView>(R.id.lstReproductores), appList)
        findViewById<ListView>(R.id.lstReproductores).adapter = adapter
    }

    private fun loadPlayers() {
        val prefs = AppPreferences(applicationContext)
        val requestQueue = AppUtils.requestQueue(this)
        val endpoint = ApiUrls(applicationContext).playersUrl
        // The loading overlay is shown before sending and hidden in both the success and the error
        // listener, so a failure leaves an empty list rather than a spinner.
        findViewById<RelativeLayout>(R.id.lytCargando).visibility = RelativeLayout.VISIBLE

        val request = JsonObjectRequest(
            Request.Method.POST,
            endpoint,
            null,
            Response.Listener<JSONObject> { response ->
                players = AppUtils.obtenerNombres(response.toString())
                // Volley delivers responses on the main thread, so touching views here is allowed.
                populateList(players!!)
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = RelativeLayout.GONE
            },
            Response.ErrorListener {
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = RelativeLayout.GONE
            }
        )
        // queue the request
        requestQueue.add(request)
    }

    @SuppressLint("ResourceType")
    private fun applyListBackground() {
        val prefs = AppPreferences(applicationContext)
        val darkMode = prefs.isDarkMode
        // The list background follows the theme, black in dark mode and white otherwise.
        if (darkMode) {
            findViewById<ListView>(R.id.lstReproductores)
                .setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            findViewById<ListView>(R.id.lstReproductores)
                .setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reproductordefault)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val prefs = AppPreferences(applicationContext)

        findViewById<Button>(R.id.btnBack).setOnClickListener {
            finish()
        }

        // adMode 0 shows a full-screen ad on opening, and adProvider 5 or 6 picks the AppUtils
        // path while any other value picks StartApp. The banner follows the same split regardless
        // of adMode.
        if (prefs.adMode == 0) {
            if (prefs.adProvider == 5 || prefs.adProvider == 6) {
                AppUtils.loadUnityAd(this, prefs.adAppId)
            } else {
                StartAppAd.showAd(this)
            }
        }

        if (prefs.adProvider == 5 || prefs.adProvider == 6) {
            AppUtils.showBanner(this, prefs.bannerId, findViewById<RelativeLayout>(R.id.lytBanner))
        } else {
            findViewById<RelativeLayout>(R.id.lytBanner).layoutParams.height = 160
            val banner = Banner(this)
            val bannerParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            findViewById<RelativeLayout>(R.id.lytBanner).addView(banner, bannerParams)
        }

        // A selected value of 0 stores this row's package name as the player, and any other value
        // clears the choice with null. A fresh adapter is then set so every row is drawn again.
        findViewById<ListView>(R.id.lstReproductores).setOnItemClickListener { _, _, position, _ ->
            if (adapterItems!![position].selected == 0) {
                prefs.setSelectedPlayer(adapterItems!![position].packageName)
            } else {
                prefs.setSelectedPlayer(null)
            }

            val adapter = ReproductorAdapter(
                this,
                adapterItems!!,
                findViewById<ListView>(R.id.lstReproductores),
                players!!
            )
            findViewById<ListView>(R.id.lstReproductores).adapter = adapter
        }

        // The background and handlers are set first, and the list fills in later when the
        // asynchronous request returns.
        applyListBackground()
        loadPlayers()
    }
}
