/*
 * Shows one help entry passed in by AyudaActivity and lets the user send a matching request to the
 * server. onCreate reads the title, HTML description, text to send and send flag from the intent
 * extras into fields. It hides the send button when the flag is 0, adds an ad banner chosen by the
 * stored adProvider, and renders the title and HTML description. Tapping the send button posts the
 * stored facebookId with the text to send to the send-message URL, with the loading overlay shown
 * until either listener hides it.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.startapp.sdk.ads.banner.Banner

import org.json.JSONException
import org.json.JSONObject

class AyudaDetalleActivity : AppCompatActivity() {
    /**
     * These defaults stay in place when the activity starts without extras: empty texts, and
     * enviarAyuda 0, which hides the send button.
     */
    private var titulo = ""
    private var descripcion = ""
    private var descripcionEnviar = ""
    private var enviarAyuda = 0
    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalleayuda)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val usuario = AppPreferences(applicationContext)
        val bundle = intent.extras
        if (bundle != null) {
            titulo = bundle["Titulo"] as String
            descripcion = bundle["Descripcion"] as String
            descripcionEnviar = bundle["DescripcionEnviar"] as String
            enviarAyuda = bundle["EnviarAyuda"] as Int
        }
        // Only exactly 0 hides the button; any other value, such as 1, leaves it visible.
        if (enviarAyuda == 0) {
            val botonSend = findViewById<FloatingActionButton>(R.id.fab)
            botonSend.setVisibility(View.GONE)
        }
        // User types 5 and 6 get the banner from AppUtils, all others a StartApp banner
        if (usuario.adProvider == 5 || usuario.adProvider == 6) {
            AppUtils.showBanner(this, usuario.bannerId, findViewById<RelativeLayout>(R.id.lytBanner))
        } else {
            // For any other provider value the container height is set to 160 (layout params are
            // in pixels), and a StartApp Banner is added, centred horizontally at the bottom of
            // it.
            findViewById<RelativeLayout>(R.id.lytBanner).layoutParams.height = 160
            val startAppBanner = Banner(this)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            findViewById<RelativeLayout>(R.id.lytBanner).addView(startAppBanner, params)
        }
        val back = findViewById<ImageButton>(R.id.btnBack)
        back.setOnClickListener { finish() }
        findViewById<TextView>(R.id.txtTituloBar).setText(titulo)
        // The two-argument Html.fromHtml with a mode flag exists only from API 24 (N); older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(R.id.txtDescripcion).setText(Html.fromHtml(descripcion, Html.FROM_HTML_MODE_LEGACY))
        } else {
            findViewById<TextView>(R.id.txtDescripcion).setText(Html.fromHtml(descripcion))
        }
        val botonSend = findViewById<FloatingActionButton>(R.id.fab)
        // Sends the help request to the server
        botonSend.setOnClickListener { _: View? ->
            val queue = AppUtils.requestQueue(this@AyudaDetalleActivity)
            val url = ApiUrls(applicationContext).getSendMessageUrl()
            val jsonObject = JSONObject()
            try {
                // facebookId is read from preferences at tap time. "Nombre" and "Cmd" are both
                // fixed to "PeticionAyuda", and only "Mensaje" varies with the entry.
                jsonObject.put("Usuariofacebookid", AppPreferences(applicationContext).facebookId)
                jsonObject.put("Nombre", "PeticionAyuda")
                jsonObject.put("Cmd", "PeticionAyuda")
                jsonObject.put("Mensaje", descripcionEnviar)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val relativeLayout = findViewById<RelativeLayout>(R.id.lytCargando)

            // The overlay is shown before the request is queued, and each listener hides it, so it
            // stays up until a response or an error arrives.
            relativeLayout.visibility = View.VISIBLE
            // This is a plain JsonObjectRequest, not the TokenRequest used for the list, and no
            // retry policy is set, so Volley's default applies.
            val postRequest = JsonObjectRequest(Request.Method.POST, url, jsonObject, Response.Listener<JSONObject> { response: JSONObject? ->
                relativeLayout.visibility = View.GONE
                Toast.makeText(this@AyudaDetalleActivity.applicationContext, "Solicitud Enviada", Toast.LENGTH_LONG).show()
            }, Response.ErrorListener { error: VolleyError? ->
                Toast.makeText(this@AyudaDetalleActivity.applicationContext, "Ocurrio un error favor de intentar nuevamente", Toast.LENGTH_LONG).show()
                relativeLayout.visibility = View.GONE
            })
            queue.add(postRequest)

        }
    }
}
