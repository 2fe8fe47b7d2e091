/*
 * Shows the detail screen for one live channel: onCreate reads the channel's fields from the
 * launching intent, shows ads and a banner, applies the light or dark background, wires the
 * buttons and the guide list, then fetches the program guide when a guide id was passed. loadGuide
 * fills guideList and, from its first entry, the "now playing" header, the progress bar and
 * remainingMinutes. The list click handler reads guideList, progress and remainingMinutes later,
 * so before a response arrives it sees an empty list and zeros. Both network calls show the shared
 * lytCargando overlay and hide it in their listeners.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.papax.papax.R
import com.valnovia.valnovia.TokenRequest
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.model.ScheduleItem
import com.valnovia.valnovia.adapter.GuideAdapter
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd

import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * The channel fields can be read from outside but are set only from onCreate's extras; guideList,
 * progress and remainingMinutes are the state shared between loadGuide and the list click handler.
 */
class CanalDetalleActivity : AppCompatActivity() {

    var categoryId = 0
        private set
    var channelCode = 0
        private set
    var type = 0
        private set
    var guideList: ArrayList<ScheduleItem> = ArrayList()
    var streamUrl = ""
        private set
    /**
     * Stays 0 until a guide response with at least one entry arrives.
     */
    private var progress = 0
    var remainingMinutes: Long = 0
    var guideId = ""
        private set
    var channelTitle = ""
        private set
    var description = ""
        private set
    var playerUrl = ""
        private set
    var referer = ""
        private set
    var extension = ""
        private set
    var pageUrl = ""
        private set
    var password = ""
        private set
    var number = 0
        private set
    private var lastUrl = ""

    /**
     * Posts the guide id and the encrypted user id to guideUrl through TokenRequest; the overlay
     * shown here is hidden by whichever listener runs.
     */
    private fun loadGuide() {
        val appPreferences = AppPreferences(applicationContext)
        var requestQueue = AppUtils.requestQueue(this)
        var apiUrls = ApiUrls(applicationContext)
        var url = apiUrls.guideUrl

        // The user id is sent encrypted with the stored key, the same way requestChannel sends it.
        val userId = AppUtils.encryptWithStoredKey(appPreferences.userId.toString(), applicationContext)

        val parametros = JSONObject()
        try {
            parametros.put("GuiaID", guideId)
            parametros.put("UsuarioidS", userId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        findViewById<RelativeLayout>(R.id.lytCargando).visibility =
                View.VISIBLE
        val jsonObjectRequest = TokenRequest(
                Request.Method.POST,
                url,
                parametros,

                Response.Listener<JSONObject> {
                    // The list is replaced wholesale, and its first entry is treated as the
                    // program airing now; every header field below comes from that entry.
                    guideList = AppUtils.obtenerProgramacion(it.toString())
                    if (guideList.size > 0) {
                        findViewById<TextView>(R.id.txtHoraInicio).text =
                            AppUtils.ConvertirHora(guideList[0].fechaInicio)
                        findViewById<TextView>(R.id.txtHoraFin).text =
                            AppUtils.ConvertirHora(guideList[0].fechaFin)
                        findViewById<TextView>(R.id.txtTitulo).text =
                            "Ahora: " + guideList[0].tituloProgramacion
                        findViewById<TextView>(R.id.txtSinopsis).text = guideList[0].descripcionProgramacion
                        findViewById<TextView>(R.id.descripciongd).text = guideList[0].fechaProgramacion

                        val dateinicio = AppUtils.parsearFechaProgramacion(guideList[0].fechaInicio)
                        val datefin = AppUtils.parsearFechaProgramacion(guideList[0].fechaFin)
                        // The current time is taken from the entry's fechaActual, not from the
                        // device clock, so progress follows the server's notion of now.
                        val dateactual = AppUtils.parsearFechaProgramacion(guideList[0].fechaActual)
                        // Worked example: a 20:00–21:00 slot with current time 20:15 gives totalMinutes =
                        // 60 and remainingMinutes = 45. toMinutes truncates partial minutes.
                        val totalMillis = datefin.time - dateinicio.time
                        val remainingMillis = datefin.time - dateactual.time
                        val totalMinutes = TimeUnit.MILLISECONDS.toMinutes(totalMillis)
                        remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis)
                        // Elapsed minutes; in the example above, 60 - 45 = 15, so
                        // percentOf receives (15, 60).
                        val elapsedMinutes = totalMinutes - remainingMinutes
                        progress = AppUtils.percentOf(elapsedMinutes, totalMinutes)
                        findViewById<ProgressBar>(R.id.progressGuia).progress = progress
                    } else {
                        // With an empty response the header shows the updating message, and
                        // progress and remainingMinutes keep their previous values.
                        findViewById<TextView>(R.id.txtTitulo).text = getString(R.string.str_guiaactualizando)
                    }
                    // The adapter is set on both paths, so an empty response also clears any rows
                    // shown earlier.
                    val adapter =
                        GuideAdapter(
                            this@CanalDetalleActivity,
                            guideList
                        )
                    findViewById<ListView>(R.id.lstGuia).adapter = adapter

                    findViewById<RelativeLayout>(R.id.lytCargando).visibility =
                            View.GONE
                },
                Response.ErrorListener {
                    // On failure guideList keeps its earlier contents and the list adapter is left
                    // as it was.
                    findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                    Toast.makeText(applicationContext, "Ocurrio un error al consultar la guia", Toast.LENGTH_SHORT).show()
                }, applicationContext)

        // 30-second initial timeout, one retry and a backoff multiplier of 1.0.
        jsonObjectRequest.setRetryPolicy(
                DefaultRetryPolicy(
                        30000,
                        1,
                        1.0f
                )
        )
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Posts the encrypted channel id and the encrypted user id to favoriteUrl; it is called only
     * from the favorite button with channelCode.
     */
    private fun requestChannel(channel: Int) {

        val requestQueue = AppUtils.requestQueue(applicationContext)

        var apiUrls = ApiUrls(applicationContext)
        var url = apiUrls.favoriteUrl

        val appPreferences = AppPreferences(applicationContext)
        val userid =
            AppUtils.encryptWithStoredKey(appPreferences.userId.toString(), applicationContext)
        val channelparam =
            AppUtils.encryptWithStoredKey(channel.toString(), applicationContext)

        val parametros = JSONObject()
        try {
            parametros.put("ChannelidS", channelparam)
            parametros.put("UsuarioidS", userid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.VISIBLE
        // Uses a plain JsonObjectRequest rather than TokenRequest, and keeps Volley's default
        // retry policy.
        val jsonObjectRequest = JsonObjectRequest(
                Request.Method.POST,
                url,
                parametros,
                Response.Listener<JSONObject> { response ->
                    findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                    // The raw JSON response is shown as the confirmation message.
                    Toast.makeText(
                            applicationContext,
                            response.toString(),
                            Toast.LENGTH_LONG
                    ).show()
                },
                Response.ErrorListener {
                    // Errors only hide the overlay, so a failure gives the user no message.
                    findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                })

        requestQueue.add(jsonObjectRequest)
    }

    /**
     * The background colors are read as strings from color resources and passed to
     * Color.parseColor, which throws IllegalArgumentException unless the text is a color it
     * accepts, such as #RRGGBB.
     */
    @SuppressLint("ResourceType")
    private fun applyBackgroundTheme() {
        val appPreferences = AppPreferences(applicationContext)
        var darkmode = appPreferences.isDarkMode
        if (darkmode) {
            // The root layout and the guide list always get the same color, so the rows sit on a
            // matching background.
            findViewById<RelativeLayout>(R.id.lytPrincipal).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<ListView>(R.id.lstGuia).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))

        } else {
            findViewById<RelativeLayout>(R.id.lytPrincipal).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<ListView>(R.id.lstGuia).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }

    }

    /**
     * Only delegates to the default back behaviour.
     */
    override fun onBackPressed() {
        super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detallecanal)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val appPreferences = AppPreferences(applicationContext)
        val extras = intent.extras
        // When extras are present, all thirteen keys must exist with these exact types, since each
        // cast to a non-null String or Int throws otherwise.
        if (extras != null) {
            streamUrl = extras["UrlCanal"] as String
            categoryId = extras["CategoriaLiveID"] as Int
            channelCode = extras["CodCanal"] as Int
            type = extras["Tipo"] as Int
            number = extras["Number"] as Int
            guideId = extras["GuiaID"] as String
            channelTitle = extras["Titulo"] as String
            description = extras["Descripcion"] as String
            playerUrl = extras["Ureproductor"] as String
            referer = extras["Refer"] as String
            extension = extras["Extencion"] as String
            pageUrl = extras["UrlPage"] as String
            password = extras["Contrasena"] as String
        }
        //Mostrar anuncio
        if (appPreferences.adMode == 0) {
            // The interstitial is shown only when adMode is 0; providers 5 and 6 use
            // showInMobiInterstitial, and every other provider value falls back to StartAppAd.
            if (appPreferences.adProvider == 5 || appPreferences.adProvider== 6) {
                AppUtils.showInMobiInterstitial(this,appPreferences.adAppId)
            } else {
                StartAppAd.showAd(this)
            }
        }

        // The banner is chosen by provider alone and appears whatever adMode is.
        if (appPreferences.adProvider == 5 || appPreferences.adProvider== 6) {
            val relativeLayout = findViewById<RelativeLayout>(R.id.lytBanner)

            AppUtils.showBanner(
                this,
                appPreferences.bannerId,
                relativeLayout
            )
        } else {
            var relativeLayout = findViewById<RelativeLayout>(R.id.lytBanner)
            val params = relativeLayout.layoutParams
            // Layout params take raw pixels, so the container is set to 160 px before the Banner
            // is added centred at its bottom.
            params.height = 160
            val banner = Banner(this)
            val bannerParameters = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL)
            bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            relativeLayout.addView(banner, bannerParameters)
        }

        // Runs after setContentView, so the views it colors already exist.
        applyBackgroundTheme()

        findViewById<ImageButton>(R.id.boton_atrascd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View ) {
                finish()
            }
        })
        findViewById<Button>(R.id.botonver).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // FLAG_ACTIVITY_NEW_TASK is set below because the intent is started with the
                // application context rather than an Activity.
                val intent = Intent(applicationContext, ReproductorActivity::class.java)

                // The same keys onCreate reads are forwarded, except GuiaID.
                intent.putExtra("CodCanal", channelCode)
                intent.putExtra("Titulo", channelTitle)
                intent.putExtra("Descripcion", description)
                intent.putExtra("UrlCanal", streamUrl)
                intent.putExtra("CategoriaLiveID", categoryId)
                intent.putExtra("Tipo", type)
                intent.putExtra("Ureproductor", playerUrl)
                intent.putExtra("Number", number)
                intent.putExtra("Refer", referer)
                intent.putExtra("Extencion", extension)
                intent.putExtra("UrlPage", pageUrl)
                intent.putExtra("Contrasena", password)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                startActivity(intent)
                // Finishing removes this detail screen, so back from the player does not return
                // here.
                finish()
            }
        })
        findViewById<FloatingActionButton>(R.id.fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requestChannel(channelCode)
            }
        })
        // position indexes guideList directly; this works because the adapter is always built from
        // the current guideList.
        findViewById<ListView>(R.id.lstGuia).onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->

                    val intent = Intent(applicationContext, GuiaDetalleActivity::class.java)
                    intent.putExtra("Titulo", guideList[position].tituloProgramacion)
                    intent.putExtra("GuiaID", guideId)
                    intent.putExtra("Descripcion", guideList[position].descripcionProgramacion)
                    intent.putExtra(
                        "Horario",
                        "DE " + AppUtils.ConvertirHora(
                            guideList[position].fechaInicio
                        ) + " A " + AppUtils.ConvertirHora(guideList[position].fechaFin)
                    )
                    intent.putExtra("TiempoEmpezar", guideList[position].tiempoEmpezar)
                    intent.putExtra("NombreCanal", channelTitle)
                    // progress and remainingMinutes belong to the first guide entry, whichever row
                    // was tapped.
                    intent.putExtra("Progreso", progress)
                    intent.putExtra("MinutosRestantes", remainingMinutes)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
        val titulo = findViewById<TextView>(R.id.txtTituloBar)
        titulo.text = channelTitle

        // An empty guide id skips the request entirely, so the list never gets an adapter and the
        // header shows the no-guide message.
        if (guideId != "") {
            loadGuide()
        } else {
            findViewById<TextView>(R.id.txtTitulo).text = getString(R.string.str_noguia)
        }
    }
}
