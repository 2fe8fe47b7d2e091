/*
 * Drives the main screen: a drawer menu of categories and a channel list or grid filled from
 * server JSON through Volley, with overlays for messages, password changes, locked categories and
 * promotions. Startup work runs in onCreate. Once no interceptor is detected, verificarVersion
 * runs, then solicitarCategorias, which rebuilds menuItems and hands the first unlocked category
 * to solicitarCanalesCategoria. The two loaders share retryCount, canales, selectedCategoryId and
 * menuSelected, and the drawer and view click handlers read that state back by position.
 * pendingActivityFlag links the screens this activity starts to onRestart, which reloads the
 * categories when the user comes back.
 */
package com.valnovia.valnovia

import android.annotation.SuppressLint
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.facebook.AccessToken
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.facebook.login.widget.LoginButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.inmobi.ads.InMobiBanner
import com.papax.papax.R
import com.valnovia.valnovia.Activity.AyudaActivity
import com.valnovia.valnovia.Activity.CanalesBusquedaActivity
import com.valnovia.valnovia.Activity.CategoriaBloqueadaActivity
import com.valnovia.valnovia.Activity.DonacionNuevaActivity
import com.valnovia.valnovia.Activity.Login_Activity
import com.valnovia.valnovia.Activity.ReproductorDefault
import com.valnovia.valnovia.Activity.SeriesActivity
import com.valnovia.valnovia.Utilidades.AppConstants
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.adapter.ChannelAdapter
import com.valnovia.valnovia.adapter.ChannelGridAdapter
import com.valnovia.valnovia.model.BlockedCategory
import com.valnovia.valnovia.model.Channel
import com.valnovia.valnovia.model.DeviceRecord
import com.valnovia.valnovia.player.ChannelsFragment
import com.valnovia.valnovia.player.MoviesFragment
import com.squareup.picasso.Picasso
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest

import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

import pl.droidsonroids.casty.Casty

/**
 * Also receives navigation-drawer item callbacks through onNavigationItemSelected; onCreate
 * registers the activity for this.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays null in television mode or when Casty creation throws; onCreateOptionsMenu checks both
     * this and castAvailable before adding the cast button.
     */
    private var castSession: Casty? = null
    private var txtUsuarioId: TextView? = null
    private var btnDonar: Button? = null

    private var castAvailable: Boolean = false
    /**
     * Either copied from the launching intent's extras or replaced by the player link in onCreate;
     * btnVerPublicidadPropia opens it.
     */
    var linkPublicidad: String = ""
        private set
    private var urlImagenPublicidad: String = ""
    private var textoPublicidad: String = ""
    /**
     * Reset to false on every drawer click; while true, list and grid clicks read the channel from
     * canalesFavoritos instead of canales at the same position.
     */
    var showingFavorites: Boolean = false
    /**
     * Remembered so that a later correct password in the locked-category dialog reloads this
     * category through solicitarCanalesCategoria.
     */
    var selectedCategoryId: Int = 0
    /**
     * Set to 1 before starting the donate, hide-categories or players screens, which makes
     * onRestart reload the categories. In the password dialog, 1 opens CategoriaBloqueadaActivity
     * and 0 loads selectedCategoryId. onRestart always resets it to 0.
     */
    var pendingActivityFlag: Int = 0
    /**
     * Written as 0 when a category is loaded and 1 when favorites are loaded; nothing in this
     * class reads it.
     */
    var selectedIndex: Int = 0
    /**
     * Counts category taps; the tap that brings it to 3 resets it to 0 and shows an interstitial.
     * Provider 1 seeds it with 2 at startup, so the first category tap goes 2 -> 3 and shows an
     * ad.
     */
    var adCounter: Int = 0
    /**
     * 1 opens linkPublicidad with a plain view intent, 2 opens it restricted to the store package,
     * and any other value makes the promo button only dismiss the promotion.
     */
    var mostrarAnuncioPropio: Int = 0
        private set
    /**
     * Read from the extras and saved as the query count whenever the promotion is dismissed.
     */
    var mostrarAnuncioNuevo: Int = 0
        private set
    /**
     * A single counter shared by the category and channel loaders. Each failure adds one and
     * triggers a retry until it reaches 3, and a success or a final failure sets it back to 0.
     */
    var retryCount: Int = 0

    /**
     * Replaced as a whole on every load and handed to both the list and grid adapters; click
     * handlers index into it by the clicked position.
     */
    var canales: ArrayList<Channel> = ArrayList()

    var devices: ArrayList<DeviceRecord> = ArrayList()

    /**
     * Drawer rows in display order. For a logged-in id, positions 0-3 are four fixed action rows
     * and the categories follow. The menu click handler always treats positions 0-3 as those
     * actions.
     */
    var menuItems: ArrayList<BlockedCategory> = ArrayList()

    var canalesFavoritos: ArrayList<Channel> = ArrayList()
        private set

    /**
     * An index into the category list from the server, not into menuItems. It marks the first
     * unblocked category, or -1 when every category is blocked or the list is empty.
     */
    var menuSelected: Int = -1

    /**
     * Sends the decoded id, the user id and the new password. Only when the server accepts does it
     * store the new password locally, close the dialog and clear all three fields. On failure the
     * dialog stays open with its input. btnGuardarContrasena runs the validation before calling
     * this.
     */
    private fun cambiarContrasena() {
        findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.VISIBLE
        val queue: RequestQueue = AppUtils.requestQueue(this)
        val url = ApiUrls(applicationContext).getChangePasswordUrl()
        val prefs = AppPreferences(applicationContext)
        val body = JSONObject()
        try {
            body.put("Usuariofacebookid", URLDecoder.decode(prefs.getFacebookId(), "utf-8"))
            body.put("Usuarioid", prefs.getUserId())
            body.put("Contrasena", findViewById<EditText>(R.id.txtContrasenaNueva).text.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        queue.add(JsonObjectRequest(Request.Method.POST, url, body,
            Response.Listener<JSONObject> { response ->
                prefs.setCategoryPassword(findViewById<EditText>(R.id.txtContrasenaNueva).text.toString())
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytCambioContrasena), View.GONE)
                findViewById<EditText>(R.id.txtContrasenaAnterior).setText("")
                findViewById<EditText>(R.id.txtContrasenaNueva).setText("")
                findViewById<EditText>(R.id.txtConfirmarContrasena).setText("")
            },
            Response.ErrorListener { error ->
                Toast.makeText(applicationContext, "Ocurrio un error favor de intentar nuevamente", Toast.LENGTH_SHORT).show()
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
            }
        ))
    }

    /**
     * Loads one category's channels and rebuilds both adapters from the result. A failure calls
     * this method again with the same id. Trace: failures 1 and 2 retry, and failure 3 resets the
     * counter and shows a toast. That makes up to three calls, each allowed one network-level
     * retry by its policy.
     */
    private fun solicitarCanalesCategoria(categoryId: Int) {
        val prefs = AppPreferences(applicationContext)
        val queue: RequestQueue = AppUtils.requestQueue(this)
        val url = ApiUrls(applicationContext).getChannelsByCategoryUrl(categoryId, prefs.getUserId())
        val loader = findViewById<RelativeLayout>(R.id.lytCargando)
        loader.visibility = View.VISIBLE

        val listener = Response.Listener<JSONObject> { response: JSONObject ->
            retryCount = 0
            canales = AppUtils.obtenerCanales(response.toString())
            // Favorite toggles are hidden for category lists, unlike the favorites load in
            // solicitarCanales.
            val channelAdapter = ChannelAdapter(this, canales, finishOnClick = false, showFavorite = false, showInfoButton = true)
            // The grid shares the same list, so switching between list and grid needs no reload.
            val gridAdapter = ChannelGridAdapter(this, canales, isFavorites = false)
            findViewById<ListView>(R.id.lstcanales).adapter = channelAdapter
            findViewById<GridView>(R.id.grCanales).adapter = gridAdapter
            findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
        }

        val errorListener = Response.ErrorListener { error: VolleyError? ->
            retryCount++
            if (retryCount < 3) {
                solicitarCanalesCategoria(categoryId)
            } else {
                retryCount = 0
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                Toast.makeText(applicationContext, "Ocurrio un error al consultar los canales favor de recargar", Toast.LENGTH_SHORT).show()
            }
        }

        val request = TokenRequest(Request.Method.POST, url, null, listener, errorListener, applicationContext)
        // Allows 30000 ms per attempt, one Volley-level retry and a backoff multiplier of 1.0, so
        // the retry also waits up to 30000 ms.
        request.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1.0f))
        queue.add(request)
    }

    /**
     * Loads the user's favorites list when the fourth fixed drawer row is tapped. Unlike the
     * category loader it never retries and never touches retryCount: a failure only hides the
     * loader.
     */
    private fun solicitarCanales() {
        val prefs = AppPreferences(applicationContext)
        val queue: RequestQueue = AppUtils.requestQueue(this)
        val url = ApiUrls(applicationContext).getChannelsUrl(prefs.getUserId())
        findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.VISIBLE

        queue.add(TokenRequest(Request.Method.POST, url, null,
            Response.Listener<JSONObject> { response: JSONObject ->
                canales = AppUtils.obtenerCanales(response.toString())
                // Unlike the category load, this passes showFavorite = true.
                val channelAdapter = ChannelAdapter(this, canales, finishOnClick = false, showFavorite = true, showInfoButton = true)
                val gridAdapter = ChannelGridAdapter(this, canales, isFavorites = false)
                findViewById<ListView>(R.id.lstcanales).adapter = channelAdapter
                findViewById<GridView>(R.id.grCanales).adapter = gridAdapter
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
            },
            Response.ErrorListener { error ->
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
            },
            applicationContext
        ))
    }

    /**
     * Fills the drawer header with the user id, rebuilds menuItems from the server's visible
     * categories and auto-loads the first unblocked one. Errors retry through the shared
     * retryCount, three attempts in all. It runs after verificarVersion, from the update menu
     * action and from onRestart.
     */
    private fun solicitarCategorias() {
        val prefs = AppPreferences(applicationContext)
        val hasModernAd = prefs.getAdAppId() != "ca-app-pub-0000000000000000/0000000001" || prefs.getAdUnitIdB() != "ca-app-pub-0000000000000000/0000000002"
        val queue: RequestQueue = AppUtils.requestQueue(this)
        val url = ApiUrls(applicationContext).getCategoriesUrl(prefs.getUserId(), prefs.getAdAppId())

        // Shows the stored id first. The decrypted form below replaces it only if decoding and
        // decryption succeed, so any failure leaves the raw id on screen.
        txtUsuarioId!!.setText(prefs.getFacebookId().toString())
        // Ad mode 1 swaps the donate button's text for the configured label.
        if (prefs.getAdMode() == 1) {
            btnDonar!!.setText(AppConstants.textoBotonDonar)
        }

        try {
            val decrypted = AppUtils.decryptWithStoredKey(URLDecoder.decode(prefs.getFacebookId(), "utf-8"), applicationContext)
            txtUsuarioId!!.setText(decrypted)
        } catch (ignored: Exception) {
        }

        findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.VISIBLE

        val listener = Response.Listener<JSONObject> { response: JSONObject ->
            val categories = AppUtils.obtenerCategoriasVisibles(response.toString())
            val navView = findViewById<NavigationView>(R.id.nav_view)

            // Keep only the first header view
            var headerCount = navView.headerCount
            // Trims the header views down to index 0. Trace with 3 headers: the counter becomes 2,
            // index 1 is removed, the counter drops to 1, index 1 is removed again and the loop
            // breaks, leaving one header. With a single header the counter is 0 and nothing is
            // removed.
            headerCount -= 1
            while (headerCount >= 1) {
                navView.removeHeaderView(navView.getHeaderView(1))
                if (headerCount != 1) {
                    headerCount--
                } else {
                    break
                }
            }

            // Rebuilt from scratch so that repeated refreshes do not stack duplicate rows;
            // menuSelected starts over at -1.
            retryCount = 0
            menuSelected = -1
            menuItems = ArrayList()
            // The four fixed action rows appear only for an id that is not null, not empty and not
            // "1" or "2". Their order must match the positions 0-3 that the lstMenu click handler
            // maps to the password, hide-categories, players and favorites actions.
            if (prefs.getFacebookId() != null && prefs.getFacebookId() != "" && prefs.getFacebookId() != "1" && prefs.getFacebookId() != "2") {
                menuItems.add(BlockedCategory(0, "Contraseña", false))
                menuItems.add(BlockedCategory(0, "Ocultar Categorias", false))
                menuItems.add(BlockedCategory(0, "Reproductores", false))
                menuItems.add(BlockedCategory(0, "Favoritos", false))
            }

            // Appends every category in server order, blocked ones included. It records the index
            // of the first unblocked category, so [blocked, open, open] gives menuSelected = 1. An
            // empty list makes lastIndex -1, and the loop is skipped.
            var index = 0
            val lastIndex = categories.size - 1
            if (index <= lastIndex) {
                while (true) {
                    menuItems.add(categories[index])
                    if (!categories[index].isBlocked()) {
                        if (menuSelected < 0) {
                            menuSelected = index
                        }
                        // Runs for each unblocked category. Closing an already closed drawer
                        // changes nothing, so only the first call has a visible effect.
                        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
                    }
                    if (index == lastIndex) break
                    index++
                }
            }

            val menuAdapter = MenuAdapter(this, menuItems)
            findViewById<ListView>(R.id.lstMenu).adapter = menuAdapter
            findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE

            // Auto-loads only when the menu has more than four rows and an unblocked category
            // exists. For example, without the fixed rows and with three categories the size is 3,
            // so nothing loads until the user taps a row.
            if (menuItems.size > 4 && menuSelected != -1) {
                // menuSelected indexes the categories list directly, so the fixed rows never shift
                // this lookup.
                selectedCategoryId = categories[menuSelected].getId()
                selectedIndex = 0
                solicitarCanalesCategoria(categories[menuSelected].getId())
                findViewById<Toolbar>(R.id.toolbar).setTitle(categories[menuSelected].getName())
            }
        }

        // The same three-attempt pattern as the channel loader, with the same shared counter. A
        // channel failure left partway through can therefore shorten the next category retry
        // budget, and the other way round.
        val errorListener = Response.ErrorListener { error: VolleyError? ->
            retryCount++
            if (retryCount < 3) {
                solicitarCategorias()
            } else {
                retryCount = 0
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                Toast.makeText(applicationContext, "Ocurrio un error al consultar las categorias favor de recargar", Toast.LENGTH_SHORT).show()
            }
        }

        val request = TokenRequest(Request.Method.POST, url, null, listener, errorListener, applicationContext)
        request.setRetryPolicy(DefaultRetryPolicy(30000, 1, 1.0f))
        queue.add(request)
    }

    /**
     * Posts the decoded id to the devices endpoint. onCreate calls this only when the registration
     * status is 1.
     */
    private fun solicitarToken() {
        val queue: RequestQueue = AppUtils.requestQueue(this)
        val url = ApiUrls(applicationContext).getDevicesUrl()
        val body = JSONObject()
        try {
            body.put("id", URLDecoder.decode(AppPreferences(applicationContext).getFacebookId(), "utf-8"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The response goes to DeviceListListener and errors are ignored.
        queue.add(JsonObjectRequest(Request.Method.POST, url, body, DeviceListListener(this), Response.ErrorListener { }))
    }

    /**
     * Sends the subject, the "Cmd" field and the message. The first two are trimmed and the
     * message is sent as typed. Unlike the other requests, the stored id is sent here without URL
     * decoding. On success the dialog closes, the fields clear and the keyboard is dismissed. On
     * failure a toast shows and the input is kept.
     */
    private fun enviarMensajeCanal() {
        val queue: RequestQueue = AppUtils.requestQueue(this)
        val url = ApiUrls(applicationContext).getSendMessageUrl()
        val body = JSONObject()
        try {
            body.put("Usuariofacebookid", AppPreferences(applicationContext).getFacebookId())
            body.put("Nombre", findViewById<EditText>(R.id.txtNombreCanalC).text.toString().trim())
            body.put("Cmd", findViewById<EditText>(R.id.txtCmdCanal).text.toString().trim())
            body.put("Mensaje", findViewById<EditText>(R.id.txtMensaje).text.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.VISIBLE
        queue.add(JsonObjectRequest(Request.Method.POST, url, body,
            Response.Listener<JSONObject> { response: JSONObject ->
                AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytMensaje), View.GONE)
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                findViewById<EditText>(R.id.txtNombreCanalC).setText("")
                findViewById<EditText>(R.id.txtCmdCanal).setText("")
                findViewById<EditText>(R.id.txtMensaje).setText("")

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.txtNombreCanalC).windowToken, 0)
                imm.hideSoftInputFromWindow(findViewById<EditText>(R.id.txtCmdCanal).windowToken, 0)
            },
            Response.ErrorListener { error: VolleyError? ->
                Toast.makeText(applicationContext, "Ocurrio un error favor de intentar nuevamente", Toast.LENGTH_LONG).show()
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
            }
        ))
    }

    /**
     * A public fire-and-forget post of a MAC id, a status and an expiry. Both callbacks are empty,
     * so neither success nor failure changes anything on screen.
     */
    fun registrarMacEstado(macId: String, estatus: String, vencimiento: String) {
        val queue: RequestQueue = AppUtils.requestQueue(this)
        val url = ApiUrls(applicationContext).getMacRegisterUrl()
        val body = JSONObject()
        try {
            body.put("macid", macId)
            body.put("estatus", estatus)
            body.put("vencimiento", vencimiento)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        queue.add(JsonObjectRequest(Request.Method.POST, url, body, Response.Listener<JSONObject> { }, Response.ErrorListener { }))
    }

    /**
     * Reports the profile, token, ad provider, device name and app version, and lets
     * AppUtils.parsearLogin judge the response. A result of 1 shows the unofficial-version overlay
     * and stops. Any other result, and any network error, goes on to solicitarCategorias, so the
     * categories still load when this check fails.
     */
    private fun verificarVersion() {
        findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.VISIBLE
        val queue: RequestQueue = AppUtils.requestQueue(this)
        val url = ApiUrls(applicationContext).getVersionUrl()
        val body = JSONObject()
        try {
            val prefs = AppPreferences(applicationContext)
            body.put("Usuariofacebookid", URLDecoder.decode(prefs.getFacebookId(), "utf-8"))
            body.put("Nombre", prefs.getName())
            body.put("Correo", prefs.getEmail())
            body.put("Token", prefs.getToken())
            body.put("CargoPublicidad", prefs.getAdProvider())
            // The device name gets a fixed prefix before it is sent.
            body.put("DeviceName", "PPX8-" + AppUtils.getDeviceName())
            body.put("Version", AppConstants.version)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        queue.add(JsonObjectRequest(Request.Method.POST, url, body,
            Response.Listener<JSONObject> { response: JSONObject ->
                if (AppUtils.parsearLogin(response.toString(), applicationContext) == 1) {
                    findViewById<RelativeLayout>(R.id.lytVersionNoOficial).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                } else {
                    solicitarCategorias()
                }
                // Ad mode 1 hides the promotion panel and its button. This check runs after the
                // branch above, whatever the login result was.
                val promoPrefs = AppPreferences(applicationContext)
                if (promoPrefs.getAdMode() == 1) {
                    findViewById<RelativeLayout>(R.id.lytInformacionPublicdad).visibility = View.GONE
                    findViewById<Button>(R.id.btnVerPublicidadPropia).visibility = View.GONE
                }
            },
            Response.ErrorListener { error: VolleyError? ->
                solicitarCategorias()
            }
        ))
    }

    /**
     * Paints the lists, overlays and every text field of the dialogs for dark or light mode. Color
     * resources are read as strings and parsed with Color.parseColor, which only accepts formats
     * such as #RRGGBB; that string read is what the lint suppression covers. It runs in onCreate
     * and each time the dark switch changes.
     */
    @SuppressLint("ResourceType")
    private fun aplicarTemaVisual() {
        val prefs = AppPreferences(applicationContext)
        val useDark = prefs.isDarkMode()

        if (useDark) {
            findViewById<ListView>(R.id.lstMenu).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<ListView>(R.id.lstcanales).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<GridView>(R.id.grCanales).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<RelativeLayout>(R.id.lytCuadroPublicidad).setBackgroundResource(R.drawable.borderfondodark)
            findViewById<LinearLayout>(R.id.lytContenidoPublicidad).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<TextView>(R.id.txtMensajePublicidad).setTextColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<RelativeLayout>(R.id.lytCuadroMensaje).setBackgroundResource(R.drawable.borderfondodark)
            findViewById<RelativeLayout>(R.id.lytContrasenaCategoria).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<RelativeLayout>(R.id.lytCuadroCambioContrasena).setBackgroundResource(R.drawable.borderfondodark)
            findViewById<RelativeLayout>(R.id.lytFondoCambioContrasena).setBackgroundColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<TextView>(R.id.txtTituloCambioContrasena).setTextColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<EditText>(R.id.txtContrasenaAnterior).setTextColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<EditText>(R.id.txtContrasenaAnterior).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            findViewById<EditText>(R.id.txtContrasenaNueva).setTextColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<EditText>(R.id.txtContrasenaNueva).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            findViewById<EditText>(R.id.txtConfirmarContrasena).setTextColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<EditText>(R.id.txtConfirmarContrasena).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            findViewById<EditText>(R.id.txtContrasenaCategoria).setTextColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<EditText>(R.id.txtContrasenaCategoria).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            findViewById<EditText>(R.id.txtCmdCanal).setTextColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<EditText>(R.id.txtCmdCanal).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            findViewById<EditText>(R.id.txtNombreCanalC).setTextColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<EditText>(R.id.txtNombreCanalC).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
            findViewById<EditText>(R.id.txtMensaje).setTextColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<EditText>(R.id.txtMensaje).setHintTextColor(Color.parseColor(getString(R.color.hintdark)))
        } else {
            findViewById<ListView>(R.id.lstMenu).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<ListView>(R.id.lstcanales).setBackgroundColor(Color.parseColor(getString(R.color.fondogris)))
            findViewById<GridView>(R.id.grCanales).setBackgroundColor(Color.parseColor(getString(R.color.fondogris)))
            findViewById<RelativeLayout>(R.id.lytCuadroPublicidad).setBackgroundResource(R.drawable.bordercanal)
            findViewById<LinearLayout>(R.id.lytContenidoPublicidad).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<TextView>(R.id.txtMensajePublicidad).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<RelativeLayout>(R.id.lytCuadroMensaje).setBackgroundResource(R.drawable.bordercanal)
            findViewById<RelativeLayout>(R.id.lytContrasenaCategoria).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<RelativeLayout>(R.id.lytCuadroCambioContrasena).setBackgroundResource(R.drawable.bordercanal)
            findViewById<RelativeLayout>(R.id.lytFondoCambioContrasena).setBackgroundColor(Color.parseColor(getString(R.color.blanco)))
            findViewById<TextView>(R.id.txtTituloCambioContrasena).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<EditText>(R.id.txtContrasenaAnterior).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<EditText>(R.id.txtContrasenaAnterior).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            findViewById<EditText>(R.id.txtContrasenaNueva).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<EditText>(R.id.txtContrasenaNueva).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            findViewById<EditText>(R.id.txtConfirmarContrasena).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<EditText>(R.id.txtConfirmarContrasena).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            findViewById<EditText>(R.id.txtContrasenaCategoria).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<EditText>(R.id.txtContrasenaCategoria).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            findViewById<EditText>(R.id.txtCmdCanal).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<EditText>(R.id.txtCmdCanal).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            findViewById<EditText>(R.id.txtNombreCanalC).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<EditText>(R.id.txtNombreCanalC).setHintTextColor(Color.parseColor(getString(R.color.hint)))
            findViewById<EditText>(R.id.txtMensaje).setTextColor(Color.parseColor(getString(R.color.fondonegro)))
            findViewById<EditText>(R.id.txtMensaje).setHintTextColor(Color.parseColor(getString(R.color.hint)))
        }
    }

    /**
     * Checks two client package names in turn, since getPackageInfo throws when a package is
     * absent. If either one is installed it opens the app's resolve scheme for the configured
     * user; otherwise it opens the web link for the same user.
     */
    fun abrirTelegram() {
        var telegramInstalled = true
        try {
            applicationContext.packageManager.getPackageInfo("org.telegram.messenger", 0)
        } catch (e: Exception) {
            try {
                applicationContext.packageManager.getPackageInfo("org.thunderdog.challegram", 0)
            } catch (ignored: Exception) {
                telegramInstalled = false
            }
        }

        val intent = if (telegramInstalled) {
            try {
                Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + AppConstants.telegramUser))
            } catch (e: Exception) {
                Intent(Intent.ACTION_VIEW, Uri.parse("http://www.telegram.me/" + AppConstants.telegramUser))
            }
        } else {
            Intent(Intent.ACTION_VIEW, Uri.parse("http://www.telegram.me/" + AppConstants.telegramUser))
        }
        startActivity(intent)
    }

    /**
     * Swaps the fragment container for the channels or movies fragment. Other item ids only close
     * the drawer. Returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_Canales -> {
                supportFragmentManager.beginTransaction().replace(R.id.detail_fragment_container, ChannelsFragment()).commit()
            }
            R.id.nav_Peliculas -> {
                supportFragmentManager.beginTransaction().replace(R.id.detail_fragment_container, MoviesFragment()).commit()
            }
        }
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
        return true
    }

    /**
     * Back only toggles the drawer and never calls super, so this screen is left through the exit
     * menu action or a logout.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(androidx.core.view.GravityCompat.START)
        }
    }

    /**
     * Wires every view and listener first. The network chain starts near the end, after those
     * listeners exist, so the responses find their adapters and overlays ready. The dark-mode
     * state is applied last. The lint suppression covers the color strings read in the theme code.
     */
    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Casting is attempted only outside television mode. Any exception leaves castAvailable
        // false, which keeps the cast button out of the options menu.
        try {
            if (!AppUtils.isTelevisionMode(applicationContext)) {
                castSession = Casty.create(this).withMiniController()
                castAvailable = true
            }
        } catch (e: Exception) {
            castAvailable = false
        }

        findViewById<TextView>(R.id.lytTituloMensajeGeneral).setText(AppConstants.tituloMensajeGeneral)
        val prefs = AppPreferences(applicationContext)

        // Each cast on a missing extra throws, and the outer catch stops the rest of the reads.
        // For example, without "mostraranunciop" the text, image and link are already set, but
        // both counters stay 0.
        try {
            val extras = intent.extras
            if (extras != null) {
                textoPublicidad = extras.get("TextoPublicidad") as String
                urlImagenPublicidad = extras.get("UrlImagenPublicidad") as String
                linkPublicidad = extras.get("LinkPublicidad") as String
                mostrarAnuncioPropio = extras.get("mostraranunciop") as Int
                mostrarAnuncioNuevo = extras.get("mostraranuncionu") as Int
                // The promotion is filled in only while it is enabled in preferences; otherwise
                // the extras are kept without being shown.
                if (prefs.isPromoEnabled()) {
                    findViewById<TextView>(R.id.txtMensajePublicidad).text = textoPublicidad
                    if (urlImagenPublicidad != "") {
                        try {
                            Picasso.get().load(urlImagenPublicidad).resize(300, 300).centerCrop().placeholder(R.drawable.placeholder).error(R.drawable.lanchuer).into(findViewById<ImageView>(R.id.imgPublicidad))
                        } catch (e: Exception) {
                        }
                    }
                    // With no link there is nothing to open, so the view-promotion button is
                    // hidden.
                    if (linkPublicidad == "") {
                        findViewById<Button>(R.id.btnVerPublicidadPropia).visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
        }

        // When an own-ad constant is set, ad mode is 0 and the player is missing, the extras are
        // replaced by a prompt to install the player. The accept button is hidden, so the only way
        // out of the panel is the install link.
        if (AppConstants.anuncioPropio != 0 && prefs.getAdMode() == 0 && !AppUtils.isPlayerInstalled(true, applicationContext, AppConstants.playerPackage)) {
            findViewById<RelativeLayout>(R.id.lytInformacionPublicdad).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnVerPublicidadPropia).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnAceptarIA).visibility = View.GONE
            textoPublicidad = AppConstants.mensajeReproductor
            urlImagenPublicidad = "https://cdn.example/images/logoappmos.png"
            mostrarAnuncioPropio = AppConstants.anuncioPropio
            linkPublicidad = AppConstants.urlReproductor
            // The message is rendered as HTML and then linkified, so plain URLs in it also become
            // clickable.
            findViewById<TextView>(R.id.txtMensajePublicidad).text = HtmlCompat.fromHtml(textoPublicidad, HtmlCompat.FROM_HTML_MODE_COMPACT)
            findViewById<TextView>(R.id.txtMensajePublicidad).movementMethod = LinkMovementMethod.getInstance()
            Linkify.addLinks(findViewById<TextView>(R.id.txtMensajePublicidad), Linkify.ALL)
            findViewById<TextView>(R.id.txtMensajePublicidad).autoLinkMask = Linkify.ALL
            if (urlImagenPublicidad != "") {
                try {
                    Picasso.get().load(urlImagenPublicidad).resize(300, 300).centerCrop().placeholder(R.drawable.placeholder).error(R.drawable.lanchuer).into(findViewById<ImageView>(R.id.imgPublicidad))
                } catch (e: Exception) {
                }
            }
        }

        // Lets the channel list take focus in touch mode, for example when navigating with a
        // remote control.
        findViewById<ListView>(R.id.lstcanales).setFocusableInTouchMode(true)

        // Both floating buttons open the same message dialog.
        findViewById<FloatingActionButton>(R.id.fabMensaje).setOnClickListener {
            AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytMensaje), View.VISIBLE)
        }
        findViewById<FloatingActionButton>(R.id.fabMensajeAlterno).setOnClickListener {
            AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytMensaje), View.VISIBLE)
        }

        // Compares the input with the stored category password. If both are empty they match, so
        // the "no password set" toast only appears when the stored password is empty and something
        // was typed. The input is cleared in every case.
        findViewById<TextView>(R.id.btnAceptarContrasenaCategoria).setOnClickListener {
            val passwordText = findViewById<EditText>(R.id.txtContrasenaCategoria).text.toString()
            if (prefs.getCategoryPassword() == passwordText) {
                // A flag of 1 comes from the hide-categories row and opens its screen. A flag of 0
                // comes from tapping a blocked category and loads that category.
                if (pendingActivityFlag == 1) {
                    val intent = Intent(applicationContext, CategoriaBloqueadaActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    applicationContext.startActivity(intent)
                } else {
                    solicitarCanalesCategoria(selectedCategoryId)
                }
                AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytContrasenaCategoria), View.GONE)
            } else if (prefs.getCategoryPassword() == "") {
                Toast.makeText(applicationContext, "Aun no cuenta con una contraseña configurada", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(applicationContext, "La contraseña es incorrecta", Toast.LENGTH_SHORT).show()
            }
            findViewById<EditText>(R.id.txtContrasenaCategoria).setText("")
        }

        // Checks in order: the old password matches the stored one, the new password is filled in,
        // the confirmation is filled in, and the two match. Only the first failing check is
        // reported. With no stored password, the hidden old field is empty and passes the first
        // check.
        findViewById<TextView>(R.id.btnGuardarContrasena).setOnClickListener {
            if (prefs.getCategoryPassword() != findViewById<EditText>(R.id.txtContrasenaAnterior).text.toString()) {
                findViewById<EditText>(R.id.txtContrasenaAnterior).error = "Contraseña Incorrecta"
            } else if (findViewById<EditText>(R.id.txtContrasenaNueva).text.toString() == "") {
                findViewById<EditText>(R.id.txtContrasenaNueva).error = "Ingresar Contraseña"
            } else if (findViewById<EditText>(R.id.txtConfirmarContrasena).text.toString() == "") {
                findViewById<EditText>(R.id.txtConfirmarContrasena).error = "Ingresar Contraseña"
            } else if (findViewById<EditText>(R.id.txtConfirmarContrasena).text.toString() != findViewById<EditText>(R.id.txtContrasenaNueva).text.toString()) {
                Toast.makeText(applicationContext, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show()
            } else {
                cambiarContrasena()
            }
        }

        // Clears the typed password so it is not left in the dialog when it opens again.
        findViewById<ImageView>(R.id.imgCerrarContrasenaCategoria).setOnClickListener {
            AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytContrasenaCategoria), View.GONE)
            findViewById<EditText>(R.id.txtContrasenaCategoria).setText("")
        }

        // Clears all three fields so the next change starts from empty input.
        findViewById<ImageView>(R.id.imgCerrarCambioContrasena).setOnClickListener {
            AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytCambioContrasena), View.GONE)
            findViewById<EditText>(R.id.txtContrasenaAnterior).setText("")
            findViewById<EditText>(R.id.txtContrasenaNueva).setText("")
            findViewById<EditText>(R.id.txtConfirmarContrasena).setText("")
        }

        // Fades in the promotion panel while the promotion is still enabled.
        if (prefs.isPromoEnabled()) {
            AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytInformacionPublicdad), View.VISIBLE)
        }

        // Trimmed fields must be non-empty in the order subject, email, message. The "Cmd" field
        // is the one whose error toast asks for the email.
        findViewById<Button>(R.id.btnEnviarMensaje).setOnClickListener {
            if (findViewById<EditText>(R.id.txtNombreCanalC).text.toString().trim() == "") {
                Toast.makeText(applicationContext, "Favor de ingresar el asunto", Toast.LENGTH_SHORT).show()
            } else if (findViewById<EditText>(R.id.txtCmdCanal).text.toString().trim() == "") {
                Toast.makeText(applicationContext, "Favor de ingresar el correo", Toast.LENGTH_SHORT).show()
            } else if (findViewById<EditText>(R.id.txtMensaje).text.toString().trim() == "") {
                Toast.makeText(applicationContext, "Favor de ingresar el mensaje", Toast.LENGTH_SHORT).show()
            } else {
                enviarMensajeCanal()
            }
        }

        // While an own-ad constant is set, this button never dismisses the panel and only shows a
        // toast if the player is missing. Otherwise it hides the panel, disables the promotion and
        // stores mostrarAnuncioNuevo as the query count.
        findViewById<Button>(R.id.btnAceptarIA).setOnClickListener {
            if (AppConstants.anuncioPropio != 0) {
                if (!AppUtils.isPlayerInstalled(true, applicationContext, AppConstants.playerPackage)) {
                    Toast.makeText(applicationContext, "Es necesario instalar el reproductor para continuar", Toast.LENGTH_SHORT).show()
                }
            } else {
                AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytInformacionPublicdad), View.GONE)
                prefs.setPromoEnabled(false)
                prefs.setQueryCount(mostrarAnuncioNuevo)
            }
        }

        findViewById<Button>(R.id.btnTelegram).setOnClickListener {
            abrirTelegram()
        }

        findViewById<Button>(R.id.btnCerrarMensaje).setOnClickListener {
            AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytMensaje), View.GONE)
        }

        // Overlays swallow clicks so the views underneath stay untouched
        findViewById<RelativeLayout>(R.id.lytMensaje).setOnClickListener { }
        findViewById<RelativeLayout>(R.id.lytContrasenaCategoria).setOnClickListener { }
        findViewById<RelativeLayout>(R.id.lytCambioContrasena).setOnClickListener { }
        findViewById<RelativeLayout>(R.id.lytVpnActivada).setOnClickListener { }
        findViewById<RelativeLayout>(R.id.lytVersionNoOficial).setOnClickListener { }

        // Disables the promotion and stores the query count before opening the link. For
        // mostrarAnuncioPropio values other than 1 and 2, it only does the first part.
        findViewById<Button>(R.id.btnVerPublicidadPropia).setOnClickListener {
            prefs.setPromoEnabled(false)
            prefs.setQueryCount(mostrarAnuncioNuevo)
            if (mostrarAnuncioPropio == 1) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkPublicidad)))
            } else if (mostrarAnuncioPropio == 2) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(linkPublicidad))
                intent.setPackage("com.android.vending")
                startActivity(intent)
            }
        }

        findViewById<Button>(R.id.btnSitioWeb).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://player.example/")))
        }

        // The toggle links the toolbar's drawer icon to the drawer. syncState after adding the
        // listener draws the icon in the drawer's current open or closed state.
        val drawerToggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawerLayout),
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(drawerToggle)
        drawerToggle.syncState()

        // There are two logout controls: the Facebook LoginButton, and a plain button for sessions
        // without a Facebook token. Only one of them is visible at a time.
        val facebookLogoutButton = findViewById<LoginButton>(R.id.btnSalir)
        val logoutButton = findViewById<Button>(R.id.btnSalirAR)
        findViewById<TextView>(R.id.txtVersionMostrar).text = "Versión:" + AppConstants.versionName

        // The ad provider picks the banner. Provider 2 uses an InMobi banner with the placement id
        // read as a Long, providers 5 and 6 go through AppUtils.showBanner, and all others use a
        // StartApp Banner. In the InMobi and StartApp cases the container height is set to 160
        // pixels.
        if (prefs.getAdProvider() == 2) {
            findViewById<RelativeLayout>(R.id.lytBanner).layoutParams.height = 160
            val inMobiBanner = InMobiBanner(this, prefs.getBannerLoginId().toLong())
            inMobiBanner.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            findViewById<RelativeLayout>(R.id.lytBanner).addView(inMobiBanner, params)
            inMobiBanner.load()
        } else if (prefs.getAdProvider() == 5 || prefs.getAdProvider() == 6) {
            AppUtils.showBanner(this, prefs.getBannerId(), findViewById<RelativeLayout>(R.id.lytBanner))
        } else {
            findViewById<RelativeLayout>(R.id.lytBanner).layoutParams.height = 160
            val banner = Banner(this)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            findViewById<RelativeLayout>(R.id.lytBanner).addView(banner, params)
        }

        // The plain logout button is shown unless a stored id, a current Facebook access token and
        // a profile are all present.
        if (prefs.getFacebookId() == null || AccessToken.getCurrentAccessToken() == null || Profile.getCurrentProfile() == null) {
            facebookLogoutButton.visibility = View.GONE
            logoutButton.visibility = View.VISIBLE
        } else {
            facebookLogoutButton.visibility = View.VISIBLE
            logoutButton.visibility = View.GONE
        }

        // The startup interstitial runs only in ad mode 0. Provider 1 shows nothing now and
        // instead seeds adCounter so that the first category tap reaches 3.
        if (prefs.getAdMode() == 0) {
            when (prefs.getAdProvider()) {
                1 -> {
                    adCounter = 2
                }
                2 -> {
                    AppUtils.showInMobiInterstitial(applicationContext, prefs.getAdAppId())
                }
                5 -> {
                    AppUtils.loadUnityAd(this, prefs.getAdAppId())
                }
                else -> {
                    if (prefs.getAdLinkMode() == "codigo") {
                        AppUtils.mostrarPublicidadWeb(this, prefs.getAdLink())
                    } else {
                        AppUtils.mostrarPublicidadRedirect(this, prefs.getAdLink())
                    }
                }
            }
        }

        // Clears the id, user id, email, login flag and token, then opens the login screen with
        // clear-top, new-task and no-history flags. finish() removes this screen so Back cannot
        // return to it.
        logoutButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                prefs.setFacebookId(null)
                prefs.setUserId(null)
                prefs.setEmail(null)
                prefs.setLoggedIn(false)
                prefs.setToken(null)
                val loginIntent = Intent(applicationContext, Login_Activity::class.java)
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                startActivity(loginIntent)
                finish()
            }
        })

        // Acts only while both a Facebook access token and a profile exist. It logs out of the
        // SDK, then clears the same preferences as the plain logout.
        facebookLogoutButton.setOnClickListener {
            if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {
                LoginManager.getInstance().logOut()
                prefs.setFacebookId(null)
                prefs.setUserId(null)
                prefs.setEmail(null)
                prefs.setLoggedIn(false)
                prefs.setToken(null)
                val loginIntent = Intent(applicationContext, Login_Activity::class.java)
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                startActivity(loginIntent)
                finish()
            }
        }

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        // Header 0 is the one solicitarCategorias keeps, so the references taken here stay valid
        // after it trims the extra headers.
        val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val txtNombre = headerView!!.findViewById<TextView>(R.id.txtNombre)
        btnDonar = headerView.findViewById<Button>(R.id.txtCorreo)
        val switchDark = headerView.findViewById<Switch>(R.id.sDark)
        txtUsuarioId = headerView.findViewById<TextView>(R.id.txtUsuarioID)
        val imgFoto = headerView.findViewById<ImageView>(R.id.imgFoto)

        txtNombre.text = prefs.getName()
        btnDonar!!.setText(getString(R.string.strdonar))
        // Setting the flag makes onRestart reload the categories when the user returns from the
        // donation screen.
        btnDonar!!.setOnClickListener {
            pendingActivityFlag = 1
            val intent = Intent(applicationContext, DonacionNuevaActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            applicationContext.startActivity(intent)
        }

        // Saves the choice, rebuilds the adapters so their rows pick up the theme, and repaints
        // the screen. The channel adapter is rebuilt with showFavorite = false, even when the list
        // on screen came from the favorites load.
        switchDark.setOnCheckedChangeListener { _, isChecked ->
            prefs.setDarkMode(isChecked)
            findViewById<ListView>(R.id.lstMenu).adapter = MenuAdapter(this, menuItems)
            findViewById<ListView>(R.id.lstcanales).adapter = ChannelAdapter(this, canales, finishOnClick = false, showFavorite = false, showInfoButton = true)
            findViewById<GridView>(R.id.grCanales).adapter = ChannelGridAdapter(this, canales, isFavorites = false)
            aplicarTemaVisual()
        }

        // Decodes and decrypts the stored id for the profile picture request. If either step
        // throws, the previous value is used. If building the request throws, the local drawable
        // is loaded instead.
        try {
            var userId = prefs.getFacebookId()
            try {
                userId = URLDecoder.decode(userId, "utf-8")
                userId = AppUtils.decryptWithStoredKey(userId, applicationContext)
            } catch (ignored: Exception) {
            }
            Picasso.get().load("https://graph.facebook.com/$userId/picture?width=120&height=120").resize(80, 80).centerCrop().placeholder(R.drawable.placeholder).error(R.drawable.lanchuer).into(imgFoto)
        } catch (e: Exception) {
            Picasso.get().load(R.drawable.lanchuer).resize(80, 80).centerCrop().placeholder(R.drawable.placeholder).error(R.drawable.lanchuer).into(imgFoto)
        }

        // Swallows clicks so taps on the promotion panel do not reach the views behind it.
        findViewById<RelativeLayout>(R.id.lytInformacionPublicdad).setOnClickListener { }

        // Positions 0-3 are the fixed actions: change password, hide categories, players and
        // favorites. Any higher position is a category, handled only while the interceptor overlay
        // is hidden.
        findViewById<ListView>(R.id.lstMenu).setOnItemClickListener { _, _, position: Int, _ ->
            showingFavorites = false
            if (position == 0) {
                // With no stored password the old-password field is hidden, because the validation
                // then compares an empty stored value with empty input.
                if (prefs.getCategoryPassword() == "") {
                    findViewById<EditText>(R.id.txtContrasenaAnterior).visibility = View.GONE
                } else {
                    findViewById<EditText>(R.id.txtContrasenaAnterior).visibility = View.VISIBLE
                }
                AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytCambioContrasena), View.VISIBLE)
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
            } else if (position == 1) {
                pendingActivityFlag = 1
                // Without a stored password the hide-categories screen opens directly; otherwise
                // the password dialog opens first, with the flag set to 1 so that success opens
                // that screen.
                if (prefs.getCategoryPassword() == "") {
                    val intent = Intent(applicationContext, CategoriaBloqueadaActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    applicationContext.startActivity(intent)
                } else {
                    AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytContrasenaCategoria), View.VISIBLE)
                    findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
                }
            } else if (position == 2) {
                pendingActivityFlag = 1
                val intent = Intent(applicationContext, ReproductorDefault::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            } else if (position == 3) {
                selectedIndex = 1
                solicitarCanales()
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
                // The favorites row takes its title from menuItems[3], which is the fixed
                // "Favoritos" row.
                findViewById<Toolbar>(R.id.toolbar).title = menuItems[position].getName()
            } else if (findViewById<RelativeLayout>(R.id.lytVpnActivada).visibility == View.GONE) {
                // Counts category taps for the interstitial below; a tap on a blocked category
                // counts too.
                adCounter++
                selectedCategoryId = menuItems[position].getId()
                selectedIndex = 0
                if (!menuItems[position].isBlocked()) {
                    solicitarCanalesCategoria(menuItems[position].getId())
                    findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
                } else {
                    // A flag of 0 tells the password dialog to load selectedCategoryId once the
                    // password is accepted.
                    pendingActivityFlag = 0
                    AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytContrasenaCategoria), View.VISIBLE)
                    findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(androidx.core.view.GravityCompat.START)
                }
                findViewById<Toolbar>(R.id.toolbar).title = menuItems[position].getName()

                // Every third category tap shows an interstitial in ad mode 0. Trace: counter 2 ->
                // tap -> 3 -> reset to 0 and show an ad. The provider chain matches startup,
                // except that provider 1 shows a StartApp ad here.
                if (adCounter == 3) {
                    adCounter = 0
                    if (prefs.getAdMode() == 0) {
                        if (prefs.getAdProvider() == 1) {
                            StartAppAd.showAd(this@MainActivity)
                        } else if (prefs.getAdProvider() == 2) {
                            AppUtils.showInMobiInterstitial(applicationContext, prefs.getAdAppId())
                        } else if (prefs.getAdProvider() == 5) {
                            AppUtils.loadUnityAd(this, prefs.getAdAppId())
                        } else if (prefs.getAdLinkMode() == "codigo") {
                            AppUtils.mostrarPublicidadWeb(this, prefs.getAdLink())
                        } else {
                            AppUtils.mostrarPublicidadRedirect(this, prefs.getAdLink())
                        }
                    }
                }
            }
        }

        // Type 3 entries open SeriesActivity with the channel's fields as extras; the number goes
        // under both "Numero" and "Number". Any other type goes to AppUtils.verReproductor, using
        // canalesFavoritos when showingFavorites is set. The type check always reads canales.
        findViewById<ListView>(R.id.lstcanales).setOnItemClickListener { _, _, position: Int, _ ->
            if (canales[position].getTipo() == 3) {
                val intent = Intent(applicationContext, SeriesActivity::class.java)
                intent.putExtra("CodCanal", canales[position].getCodCanal())
                intent.putExtra("Titulo", canales[position].getTitulo())
                intent.putExtra("Descripcion", canales[position].getDescripcion())
                intent.putExtra("UrlCanal", canales[position].getUrlCanal())
                intent.putExtra("CategoriaLiveID", canales[position].getCategoriaLiveId())
                intent.putExtra("Tipo", canales[position].getTipo())
                intent.putExtra("Logo", canales[position].getLogo())
                intent.putExtra("Numero", canales[position].getNumber())
                intent.putExtra("Ureproductor", canales[position].getUreproductor())
                intent.putExtra("Number", canales[position].getNumber())
                intent.putExtra("Refer", canales[position].getRefer())
                intent.putExtra("Extencion", canales[position].getExtencion())
                intent.putExtra("UrlPage", canales[position].getUrlPage())
                intent.putExtra("Contrasena", canales[position].getContrasena())
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            } else if (showingFavorites) {
                AppUtils.verReproductor(canalesFavoritos[position], applicationContext)
            } else {
                AppUtils.verReproductor(canales[position], applicationContext)
            }
        }

        // Same dispatch as the list click, so either view mode behaves the same for a given
        // position.
        findViewById<GridView>(R.id.grCanales).setOnItemClickListener { _, _, position: Int, _ ->
            if (canales[position].getTipo() == 3) {
                val intent = Intent(applicationContext, SeriesActivity::class.java)
                intent.putExtra("CodCanal", canales[position].getCodCanal())
                intent.putExtra("Titulo", canales[position].getTitulo())
                intent.putExtra("Descripcion", canales[position].getDescripcion())
                intent.putExtra("UrlCanal", canales[position].getUrlCanal())
                intent.putExtra("CategoriaLiveID", canales[position].getCategoriaLiveId())
                intent.putExtra("Tipo", canales[position].getTipo())
                intent.putExtra("Logo", canales[position].getLogo())
                intent.putExtra("Numero", canales[position].getNumber())
                intent.putExtra("Ureproductor", canales[position].getUreproductor())
                intent.putExtra("Number", canales[position].getNumber())
                intent.putExtra("Refer", canales[position].getRefer())
                intent.putExtra("Extencion", canales[position].getExtencion())
                intent.putExtra("UrlPage", canales[position].getUrlPage())
                intent.putExtra("Contrasena", canales[position].getContrasena())
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            } else if (showingFavorites) {
                AppUtils.verReproductor(canalesFavoritos[position], applicationContext)
            } else {
                AppUtils.verReproductor(canales[position], applicationContext)
            }
        }

        // If an interceptor is detected, the blocking overlay is shown and no version or category
        // request is made. Loading then waits for the update action, a restart with the flag set,
        // or a new onCreate.
        if (AppUtils.isInterceptorDetected(true, applicationContext)) {
            findViewById<RelativeLayout>(R.id.lytVpnActivada).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.lytVpnActivada).visibility = View.GONE
            verificarVersion()
            if (prefs.getRegistrationStatus() == 1) {
                solicitarToken()
            }
        }

        // The switch listener already exists, so if the stored mode is dark, setting isChecked
        // fires it. That saves the mode, rebuilds the adapters (still empty at this point) and
        // applies the theme; the call below then applies it again.
        val darkMode = prefs.isDarkMode()
        switchDark.isChecked = darkMode
        aplicarTemaVisual()
    }

    /**
     * The cast route button is added before the menu XML is inflated. The search view rejects
     * submissions while the player-install requirement applies, and queries shorter than 3 trimmed
     * characters. Other queries open CanalesBusquedaActivity. Any setup exception is shown as a
     * toast, and the menu is still displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (castAvailable && castSession != null) {
            castSession!!.addMediaRouteMenuItem(menu)
        }
        menuInflater.inflate(R.menu.main, menu)

        try {
            val searchItem = menu.findItem(R.id.action_search)
            val searchView = searchItem.actionView as SearchView
            searchView.setQueryHint("Buscar")
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    val promoPrefs = AppPreferences(applicationContext)
                    if (AppConstants.anuncioPropio != 0 && promoPrefs.getAdMode() == 0 && !AppUtils.isPlayerInstalled(true, applicationContext, AppConstants.playerPackage)) {
                        Toast.makeText(applicationContext, "Es necesario instalar el reproductor airplayer para continuar", Toast.LENGTH_LONG).show()
                    } else if (query.toString().trim() == "" || query.toString().trim().length < 3) {
                        Toast.makeText(applicationContext, "La busqueda debe contener al menos 3 letras", Toast.LENGTH_LONG).show()
                    } else {
                        val intent = Intent(applicationContext, CanalesBusquedaActivity::class.java)
                        intent.putExtra("Busqueda", query)
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    // Returning false also lets the SearchView run its default submit handling
                    // with the searchable info set above.
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            })
        } catch (e: Exception) {
            Toast.makeText(applicationContext, e.toString(), Toast.LENGTH_LONG).show()
        }
        return true
    }

    /**
     * help opens the help screen. exit finishes and then ends the process. update re-checks the
     * interceptor and reloads the categories. swap toggles between list and grid, and the icon
     * shows the mode you can switch to.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_help -> {
                val intent = Intent(applicationContext, AyudaActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
                true
            }
            R.id.action_exit -> {
                finish()
                System.exit(0)
                true
            }
            R.id.action_update -> {
                // Reset before reloading, so failures counted earlier do not cut short the retries
                // of this manual refresh.
                retryCount = 0
                if (AppUtils.isInterceptorDetected(true, applicationContext)) {
                    findViewById<RelativeLayout>(R.id.lytVpnActivada).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.lytVpnActivada).visibility = View.GONE
                    solicitarCategorias()
                }
                true
            }
            R.id.action_swap -> {
                if (findViewById<ListView>(R.id.lstcanales).visibility == View.VISIBLE) {
                    findViewById<ListView>(R.id.lstcanales).visibility = View.GONE
                    findViewById<GridView>(R.id.grCanales).visibility = View.VISIBLE
                    item.setIcon(R.drawable.ic_viewlist)
                } else {
                    findViewById<ListView>(R.id.lstcanales).visibility = View.VISIBLE
                    findViewById<GridView>(R.id.grCanales).visibility = View.GONE
                    item.setIcon(R.drawable.ic_viewmodule)
                }
                true
            }
            // Consumed here because the SearchView action view handles search itself.
            R.id.action_search -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reloads the categories (or shows the interceptor overlay) only after returning from a screen
     * that set the flag. It hides the promotion panel if the player is now installed, and clears
     * the flag on every restart.
     */
    override fun onRestart() {
        if (pendingActivityFlag == 1) {
            if (AppUtils.isInterceptorDetected(true, applicationContext)) {
                findViewById<RelativeLayout>(R.id.lytVpnActivada).visibility = View.VISIBLE
            } else {
                findViewById<RelativeLayout>(R.id.lytVpnActivada).visibility = View.GONE
                solicitarCategorias()
            }
            if (AppUtils.isPlayerInstalled(true, applicationContext, AppConstants.playerPackage)) {
                AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytInformacionPublicdad), View.GONE)
            }
        }
        pendingActivityFlag = 0
        super.onRestart()
    }

    /**
     * Re-checks the interceptor on every resume and only shows or hides the overlay; it never
     * starts a load. It also hides the promotion once an own-ad constant is set and the player is
     * installed.
     */
    override fun onResume() {
        if (AppUtils.isInterceptorDetected(true, applicationContext)) {
            findViewById<RelativeLayout>(R.id.lytVpnActivada).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.lytVpnActivada).visibility = View.GONE
        }
        if (AppConstants.anuncioPropio != 0 && AppUtils.isPlayerInstalled(true, applicationContext, AppConstants.playerPackage)) {
            AppUtils.setVisibilityAnimated(findViewById<RelativeLayout>(R.id.lytInformacionPublicdad), View.GONE)
        }
        super.onResume()
    }
}
