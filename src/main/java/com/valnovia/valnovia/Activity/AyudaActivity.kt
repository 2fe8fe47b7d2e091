/*
 * Shows a list of help entries fetched from the server. onCreate inflates the layout, applies the
 * light or dark background, wires the back button and the row-click handler, then calls
 * loadAyudas. loadAyudas posts the stored user id to the help-list URL through a TokenRequest. On
 * success it parses the response into listaAyuda and binds it to the ListView through HelpAdapter;
 * on failure AyudaActivityErrorListener takes over. A row click copies four fields of the clicked
 * HelpItem into intent extras and opens AyudaDetalleActivity, so listaAyuda is the state shared by
 * the response listener and the click handler.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.papax.papax.R
import com.valnovia.valnovia.TokenRequest
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.adapter.HelpAdapter
import com.valnovia.valnovia.model.HelpItem

import org.json.JSONException
import org.json.JSONObject

class AyudaActivity : AppCompatActivity() {
    /**
     * Starts empty and is replaced whole by each parsed response; the click handler indexes it by
     * row position, which lines up with the rows because the adapter is built from this same list.
     */
    var listaAyuda: ArrayList<HelpItem>? = ArrayList()

    private fun loadAyudas() {
        val pref = AppPreferences(applicationContext)
        val queue = AppUtils.requestQueue(this)
        val url = ApiUrls(applicationContext).getAyudaListUrl()
        // The numeric user id is turned into a string and passed through
        // AppUtils.encryptWithStoredKey, and the result is sent under the key "UsuarioidS".
        val id = AppUtils.encryptWithStoredKey(pref.userId.toString(), applicationContext)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("UsuarioidS", id)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The loading overlay is shown before the request and hidden by either listener.
        val relativeLayout = findViewById<RelativeLayout>(R.id.lytCargando)
        relativeLayout.visibility = View.VISIBLE
        val postRequest = TokenRequest(Request.Method.POST, url, jsonObject, Response.Listener<JSONObject> { response ->
            listaAyuda = AppUtils.obtenerAyudas(response.toString())
            val adapter = HelpAdapter(this, listaAyuda!!)
            findViewById<ListView>(R.id.lstAyuda).adapter = adapter
            relativeLayout.visibility = View.GONE
        }, AyudaActivityErrorListener(relativeLayout), applicationContext)
        // 30 s timeout, one retry
        postRequest.setRetryPolicy(DefaultRetryPolicy(
                30000,
                1,
                1.0f))
        queue.add(postRequest)
    }

    /**
     * getString is called with color resource ids, which lint flags; the annotation silences that
     * check, and Color.parseColor then parses the text form of each color.
     */
    @SuppressLint("ResourceType")
    private fun applyTheme() {
        val preferences = AppPreferences(applicationContext)
        // The same color goes on both the root layout and the list, so the list background matches
        // its container in either mode.
        if (preferences.isDarkMode) {
            findViewById<RelativeLayout>(R.id.lytFondo).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<ListView>(R.id.lstAyuda).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            findViewById<RelativeLayout>(R.id.lytFondo).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<ListView>(R.id.lstAyuda).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ayuda)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        // Must run after setContentView, because it looks up lytFondo and lstAyuda in the inflated
        // layout.
        applyTheme()

        val back = findViewById<ImageButton>(R.id.btnBack)
        back.setOnClickListener { finish() }

        findViewById<ListView>(R.id.lstAyuda).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val intent = Intent(applicationContext, AyudaDetalleActivity::class.java)
                // The extra keys here must match the ones AyudaDetalleActivity reads;
                // "EnviarAyuda" is read there as an Int.
                intent.putExtra("Titulo", listaAyuda!![position].nombreAyuda)
                intent.putExtra("Descripcion", listaAyuda!![position].descripcionFormato)
                intent.putExtra("EnviarAyuda", listaAyuda!![position].enviarAyuda)
                intent.putExtra("DescripcionEnviar", listaAyuda!![position].descripcionEnviar)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }

        // Called last, so that lytCargando and lstAyuda exist and the click listener is already
        // attached when results arrive.
        loadAyudas()
    }
}
