/*
 * Fills a ListView with the series entries fetched for the channel's CodCanal and turns a tapped
 * entry into a Channel for the player. The fetched list is kept in servidores, and the adapter is
 * built from it in the same order, so a row position indexes the matching Server. The title and
 * URL come from the entry. The code, type, user agent and referer come from this screen's extras.
 */
package com.valnovia.valnovia.Activity

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.model.Channel
import com.valnovia.valnovia.model.Server
import org.json.JSONObject

/**
 * A type 3 channel: the series' entries from the server, by name and level; the one tapped plays
 * through the player gate with the channel's own user agent and referer.
 */
class SeriesActivity : AppCompatActivity() {
    /**
     * Empty until the answer arrives; no adapter is set before then, so there are no rows to tap.
     */
    var servidores: ArrayList<Server> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.txtTituloBar).text = intent.getStringExtra("Titulo")
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<ListView>(R.id.lstServidores).setOnItemClickListener { _, _, position, _ ->
            val canal = Channel()
            canal.codCanal = intent.getIntExtra("CodCanal", 0)
            // Without a Tipo extra the channel is type 3.
            canal.tipo = intent.getIntExtra("Tipo", 3)
            canal.titulo = servidores[position].name
            // The entry's cmd becomes the channel URL handed to AppUtils.verReproductor below.
            canal.urlCanal = servidores[position].cmd
            canal.ureproductor = intent.getStringExtra("Ureproductor") ?: ""
            canal.refer = intent.getStringExtra("Refer") ?: ""
            AppUtils.verReproductor(canal, applicationContext)
        }
        cargarServidores()
    }

    private fun cargarServidores() {
        val body = JSONObject()
        // A missing CodCanal sends 0.
        body.put("CodCanal", intent.getIntExtra("CodCanal", 0))
        findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.VISIBLE
        AppUtils.requestQueue(this).add(JsonObjectRequest(Request.Method.POST, ApiUrls(applicationContext).serversUrl, body,
            Response.Listener<JSONObject> { response ->
                servidores = AppUtils.obtenerServidores(response.toString())
                findViewById<ListView>(R.id.lstServidores).adapter =
                    ArrayAdapter(this, android.R.layout.simple_list_item_1, servidores.map { it.name + " · Nivel " + it.nivel })
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
            },
            Response.ErrorListener {
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                Toast.makeText(applicationContext, "Ocurrio un error al consultar la serie", Toast.LENGTH_SHORT).show()
            }))
    }
}
