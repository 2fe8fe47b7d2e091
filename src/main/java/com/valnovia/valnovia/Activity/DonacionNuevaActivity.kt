/*
 * Shows a list of donation entries and a message built from the first entry. onCreate wires the
 * close button and an item click that opens the entry's ligaPayPal link, then calls loadDonations.
 * That method posts a plain JsonObjectRequest and stores the parsed list in donationList. It then
 * fills the list through populateList and writes the first entry's title, with the user's id
 * substituted, into the message view. Both paths hide the loading overlay.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.model.Donation
import org.json.JSONObject
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap

class DonacionNuevaActivity : AppCompatActivity() {

    /**
     * Replaced on each response; the item click handler indexes it by position, which lines up
     * with the adapter built from this same list.
     */
    var donationList: ArrayList<Donation>? = ArrayList()
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Memoises views by id; a null lookup is stored but retried on the next call because the map
     * returns null for it.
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

    @SuppressLint("ResourceType")
    private fun applyListBackground() {
        val preferences = AppPreferences(applicationContext)
        val isDarkMode = preferences.isDarkMode
        if (isDarkMode) {
            (getCachedView(R.id.lstLigasPay) as ListView).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
        } else {
            (getCachedView(R.id.lstLigasPay) as ListView).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
        }
    }

    private fun loadDonations() {
        val preferences = AppPreferences(applicationContext)
        val requestQueue = AppUtils.requestQueue(this)
        // A plain JsonObjectRequest rather than a TokenRequest, and its URL takes no server
        // address from preferences.
        val requestUrl = ApiUrls(applicationContext).donationsUrl()
        val loadingView = getCachedView(R.id.lytCargando) as RelativeLayout
        loadingView.visibility = View.VISIBLE
        val request = JsonObjectRequest(Request.Method.POST, requestUrl, null,
            Response.Listener<JSONObject> { response ->
                donationList = AppUtils.obtenerDonaciones(response.toString())
                // With one or no entries the list adapter is never set, yet entry 0 still feeds
                // the message below. Example: a response with exactly one entry shows only the
                // message.
                if (donationList!!.size > 1) {
                    populateList()
                }
                // Any exception in this block, such as an empty list at index 0 or a failed decode
                // or decryption, is swallowed and leaves the message text unchanged.
                try {
                    // The stored facebookId preference is URL-decoded, then passed to
                    // AppUtils.decryptWithStoredKey before substitution.
                    val facebookId = URLDecoder.decode(preferences.facebookId, "utf-8")
                    val decryptedId = AppUtils.decryptWithStoredKey(facebookId, getApplicationContext())
                    val textView = getCachedView(R.id.txtMessage) as TextView
                    // The first entry's text carries a placeholder for the user id
                    textView.text = donationList!![0].textoTitulo.replace("idaplicacionusuarioremp", decryptedId)
                } catch (ex: Exception) {
                }
                (getCachedView(R.id.lytCargando) as RelativeLayout).visibility = View.GONE
            },
            Response.ErrorListener {
                (getCachedView(R.id.lytCargando) as RelativeLayout).visibility = View.GONE
            }
        )
        requestQueue.add(request)
    }

    private fun populateList() {
        val adapter = DonationListAdapter(this, donationList!!)
        val listView = getCachedView(R.id.lstLigasPay) as ListView
        listView.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donacionnuevo)
        setSupportActionBar(getCachedView(R.id.toolbar) as Toolbar?)
        (getCachedView(R.id.btnClose) as Button).setOnClickListener {
            finish()
        }
        val listView = getCachedView(R.id.lstLigasPay) as ListView
        listView.isFocusableInTouchMode = true
        // position indexes donationList directly, and Uri.parse receives the entry's raw link
        // string.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(donationList!![position].ligaPayPal))
            startActivity(intent)
        }
        applyListBackground()
        loadDonations()
    }
}
