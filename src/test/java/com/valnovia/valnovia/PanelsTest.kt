/*
 * Tests MainActivity's overlay panels and ads. It covers the category password and the
 * hidden-categories screen, password change, the message form, promotion panels and each ad
 * provider. main() signs in and keeps the ActivityController so a test can cycle the lifecycle. It
 * waits until the menu has more than its four fixed rows and drains activity starts, so nextScreen
 * sees only starts the test caused. Edits and reads of the stub's JSON go through stub() to hold
 * its lock. Static AppConstants values that tests assign are put back after each test.
 */
package com.valnovia.valnovia

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.JsonObject
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.InMobiInterstitial
import com.papax.papax.R
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView
import com.valnovia.valnovia.Activity.CanalDetalleActivity
import com.valnovia.valnovia.Activity.CanalesBusquedaActivity
import com.valnovia.valnovia.Activity.CategoriaBloqueadaActivity
import com.valnovia.valnovia.Activity.ReproductorDefault
import com.valnovia.valnovia.Utilidades.AppConstants
import java.net.URLDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class PanelsTest : AppTest() {

    @After
    fun resetConstants() {
        // AppConstants holds statics that outlive a test in the same process, so the values some
        // tests set are reset to 0 and empty after every test.
        AppConstants.anuncioPropio = 0; AppConstants.playerPackage = ""; AppConstants.urlReproductor = ""
        AppConstants.mensajeReproductor = ""; AppConstants.telegramUser = ""
    }

    /**
     * This takes the stub's first user, which these tests treat as the signed-in one. Callers wrap
     * it in stub() for the lock.
     */
    private fun user(): JsonObject = backend.data.getAsJsonArray("usuarios")[0].asJsonObject
    private fun <T> stub(read: () -> T): T = synchronized(backend.data) { read() }
    /**
     * This is set by main(). A test that uses it without calling main() fails with
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** MainActivity after sign-in, once its menu (fixed entries and categories) is loaded. */
    private fun main(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        signIn()
        // The controller is kept so a test can later pause, stop, restart and resume this same
        // activity.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val a = controller.get()
        // More than four rows means at least one category has joined the four fixed entries.
        waitUntil { (a.findViewById<ListView>(R.id.lstMenu).adapter?.count ?: 0) > 4 }
        // This discards anything start-up launched, so the first nextScreen returns a start the
        // test caused.
        drainStarted()
        return a
    }

    /**
     * Pops started intents until the queue is empty.
     */
    private fun drainStarted() { while (shadowOf(app).nextStartedActivity != null) Unit }

    private fun Activity.tapMenu(position: Int) {
        val list = findViewById<ListView>(R.id.lstMenu)
        // Unlike the MainScreenTest helper, this does not wait for a load, so callers check
        // results themselves.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * performClick returns true only when a click listener ran, so this also proves the view has
     * one.
     */
    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())
    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility
    private fun Activity.waitHidden(id: Int) = waitUntil { visibility(id) == View.GONE }
    /** Lets the looper, threads and network run for a while, for checks that nothing was sent. */
    private fun settle() { val end = System.currentTimeMillis() + 700; waitUntil { System.currentTimeMillis() > end } }
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    private fun MainActivity.search(query: String) {
        // The search item exists only once the toolbar menu is built.
        waitUntil { findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search) != null }
        val view = findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // Submitting with true fires the query's submit handling, as pressing search would.
        view.setQuery(query, true)
    }

    // ---- 9: category password panel and hidden categories ----

    @Test
    fun hiddenCategoriesEntryWithoutPasswordOpensTheScreen() {
        val a = main()
        // Row 1 is Ocultar Categorias. With no category password it opens the screen straight away
        // and never shows the password panel.
        a.tapMenu(1)
        assertEquals(CategoriaBloqueadaActivity::class.java.name, nextScreen().component!!.className)
        assertEquals(View.GONE, a.visibility(R.id.lytContrasenaCategoria))
    }

    @Test
    fun categoryPasswordPanelRefusesAWrongPasswordAndAcceptsTheRightOne() {
        // A password on the stub user before the screen opens makes row 1 ask for it instead of
        // starting a screen.
        stub { user().addProperty("contrasena", "1234") }
        val a = main()
        a.tapMenu(1)
        assertEquals(View.VISIBLE, a.visibility(R.id.lytContrasenaCategoria))
        assertNull(shadowOf(app).nextStartedActivity)

        a.type(R.id.txtContrasenaCategoria, "9999")
        a.click(R.id.btnAceptarContrasenaCategoria)
        // A wrong password gives a toast, keeps the panel open, empties the field and starts
        // nothing.
        assertEquals("La contraseña es incorrecta", toast())
        assertEquals(View.VISIBLE, a.visibility(R.id.lytContrasenaCategoria))
        assertEquals("", a.text(R.id.txtContrasenaCategoria))
        assertNull(shadowOf(app).nextStartedActivity)

        a.type(R.id.txtContrasenaCategoria, "1234")
        a.click(R.id.btnAceptarContrasenaCategoria)
        // The right password starts the hidden-categories screen, and the panel hides afterwards.
        assertEquals(CategoriaBloqueadaActivity::class.java.name, nextScreen().component!!.className)
        a.waitHidden(R.id.lytContrasenaCategoria)
    }

    @Test
    fun hiddenCategoriesScreenListsAllAndTogglesEachOnTheServer() {
        val a = main()
        a.tapMenu(1)
        // Opens the intent the tap started as the real activity.
        val screen = open<CategoriaBloqueadaActivity>(nextScreen())
        val list = screen.findViewById<ListView>(R.id.lstCategorias)
        // The adapter is set only once the categories arrive.
        waitUntil { list.adapter != null }
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // Visible categories offer Ocultar and the hidden Noticias offers Mostrar. Only the hidden
        // row shows the lock image.
        assertEquals(mapOf("Entretenimiento" to "Ocultar", "Cine" to "Ocultar", "Deportes" to "Ocultar", "Noticias" to "Mostrar"),
            rows.associate { it.text(R.id.txtTitulo) to it.text(R.id.txtBloqueo) })
        assertEquals(View.VISIBLE, rows[3].findViewById<View>(R.id.imgBloqueda).visibility)

        // ocultas holds the ids of the user's hidden categories.
        fun hidden() = stub { user().getAsJsonArray("ocultas").map { it.asInt }.toSet() }
        rows[1].findViewById<View>(R.id.txtBloqueo).performClick()
        // Tapping Cine adds its id 5 beside Noticias' 8, and the row's label flips to Mostrar.
        waitUntil { hidden() == setOf(5, 8) }
        assertEquals("Mostrar", rows[1].text(R.id.txtBloqueo))
        // Waits for the row's spinner to finish so the next toggle does not overlap this one.
        waitUntil { rows[1].findViewById<View>(R.id.lytCargandoItem).visibility == View.GONE }
        rows[3].findViewById<View>(R.id.txtBloqueo).performClick()
        // Tapping Noticias removes 8, leaving only Cine hidden.
        waitUntil { hidden() == setOf(5) }
        assertEquals("Ocultar", rows[3].text(R.id.txtBloqueo))

        // Back on the main screen the menu is reloaded with the new choice.
        controller.pause().stop().restart().resume()
        // drop(4) skips the fixed rows: Cine is gone and Noticias is back.
        waitUntil { a.menuItems.map { it.name }.drop(4) == listOf("Entretenimiento", "Deportes", "Noticias") }
    }

    // ---- 10: change password panel ----

    @Test
    fun changePasswordIsStoredOnTheServerAndInPrefs() {
        val a = main()
        // Row 0 opens the password panel. The old-password field stays hidden while no category
        // password exists.
        a.tapMenu(0)
        assertEquals(View.VISIBLE, a.visibility(R.id.lytCambioContrasena))
        assertEquals(View.GONE, a.visibility(R.id.txtContrasenaAnterior))
        a.type(R.id.txtContrasenaNueva, "4321"); a.type(R.id.txtConfirmarContrasena, "4321")
        a.click(R.id.btnGuardarContrasena)
        // The new password reaches the server and the stored categoryPassword.
        waitUntil { stub { user().get("contrasena").asString } == "4321" }
        waitUntil { prefs.categoryPassword == "4321" }
        // The panel hides after saving and both fields are emptied.
        a.waitHidden(R.id.lytCambioContrasena)
        assertEquals("", a.text(R.id.txtContrasenaNueva))
        assertEquals("", a.text(R.id.txtConfirmarContrasena))
    }

    @Test
    fun aSecondChangeInTheSameSessionAsksForTheFirstPassword() {
        val a = main()
        a.tapMenu(0)
        a.type(R.id.txtContrasenaNueva, "4321"); a.type(R.id.txtConfirmarContrasena, "4321")
        a.click(R.id.btnGuardarContrasena)
        waitUntil { prefs.categoryPassword == "4321" }
        a.waitHidden(R.id.lytCambioContrasena)
        a.tapMenu(0)
        // Once a password exists in this session, the panel asks for the old one too.
        assertEquals(View.VISIBLE, a.visibility(R.id.txtContrasenaAnterior))
        a.type(R.id.txtContrasenaAnterior, "4321")
        a.type(R.id.txtContrasenaNueva, "9876"); a.type(R.id.txtConfirmarContrasena, "9876")
        a.click(R.id.btnGuardarContrasena)
        waitUntil { stub { user().get("contrasena").asString } == "9876" }
    }

    @Test
    fun changePasswordChecksOldNewAndConfirmationBeforeSending() {
        // The stored password 1234 makes the old-password field appear from the first open.
        stub { user().addProperty("contrasena", "1234") }
        val a = main()
        a.tapMenu(0)
        assertEquals(View.VISIBLE, a.visibility(R.id.txtContrasenaAnterior))
        val old = a.findViewById<EditText>(R.id.txtContrasenaAnterior)
        val new = a.findViewById<EditText>(R.id.txtContrasenaNueva)
        val confirm = a.findViewById<EditText>(R.id.txtConfirmarContrasena)

        // Checks run in order: old password, new, confirmation, then match. Each failure stops
        // before sending, so every step fixes only the field the previous one rejected.
        old.setText("0000"); new.setText("5555"); confirm.setText("5555")
        a.click(R.id.btnGuardarContrasena)
        // Field errors are set on the EditText itself, while the mismatch is reported by toast.
        assertEquals("Contraseña Incorrecta", old.error?.toString())

        old.setText("1234"); new.setText("")
        a.click(R.id.btnGuardarContrasena)
        assertEquals("Ingresar Contraseña", new.error?.toString())

        new.setText("5555"); confirm.setText("")
        a.click(R.id.btnGuardarContrasena)
        assertEquals("Ingresar Contraseña", confirm.error?.toString())

        confirm.setText("5556")
        a.click(R.id.btnGuardarContrasena)
        assertEquals("Las contraseñas no coinciden", toast())

        // Giving the looper and network time shows that no rejected attempt reached the server or
        // prefs.
        settle()
        assertEquals("1234", stub { user().get("contrasena").asString })
        assertEquals("1234", prefs.categoryPassword)
        assertEquals(View.VISIBLE, a.visibility(R.id.lytCambioContrasena))
    }

    // ---- 12: message panel ----

    private fun messages() = stub { backend.data.getAsJsonArray("mensajes")?.size() ?: 0 }

    @Test
    fun messageFromEitherFabIsPostedAndThePanelClears() {
        val a = main()
        // Both buttons open the same panel, and btnCerrarMensaje hides it again.
        a.click(R.id.fabMensajeAlterno)
        assertEquals(View.VISIBLE, a.visibility(R.id.lytMensaje))
        a.click(R.id.btnCerrarMensaje)
        a.waitHidden(R.id.lytMensaje)
        a.click(R.id.fabMensaje)
        assertEquals(View.VISIBLE, a.visibility(R.id.lytMensaje))

        val before = messages()
        // The subject is sent trimmed.
        a.type(R.id.txtNombreCanalC, " Canal nuevo "); a.type(R.id.txtCmdCanal, "yo@example.com"); a.type(R.id.txtMensaje, "Agreguen Canal 9")
        a.click(R.id.btnEnviarMensaje)
        waitUntil { messages() == before + 1 }
        val sent = stub { backend.data.getAsJsonArray("mensajes")[before].asJsonObject }
        assertEquals("Canal nuevo", sent.get("Nombre").asString)
        assertEquals("yo@example.com", sent.get("Cmd").asString)
        assertEquals("Agreguen Canal 9", sent.get("Mensaje").asString)
        // Both ids are decoded because the stored and posted forms may be encoded differently.
        assertEquals(URLDecoder.decode(prefs.facebookId, "utf-8"), URLDecoder.decode(sent.get("Usuariofacebookid").asString, "utf-8"))
        // After a post the panel hides and all three fields are emptied.
        a.waitHidden(R.id.lytMensaje)
        for (id in listOf(R.id.txtNombreCanalC, R.id.txtCmdCanal, R.id.txtMensaje))
            assertEquals("", a.text(id))
    }

    @Test
    fun messageChecksSubjectMailAndTextInOrderTreatingBlanksAsEmpty() {
        val a = main()
        a.click(R.id.fabMensaje)
        val before = messages()
        // The subject, then the mail, then the text are checked in turn. Whitespace alone,
        // including a newline, counts as empty.
        a.type(R.id.txtNombreCanalC, "   "); a.type(R.id.txtCmdCanal, "yo@example.com"); a.type(R.id.txtMensaje, "hola")
        a.click(R.id.btnEnviarMensaje)
        assertEquals("Favor de ingresar el asunto", toast())
        a.type(R.id.txtNombreCanalC, "Asunto"); a.type(R.id.txtCmdCanal, " ")
        a.click(R.id.btnEnviarMensaje)
        assertEquals("Favor de ingresar el correo", toast())
        a.type(R.id.txtCmdCanal, "yo@example.com"); a.type(R.id.txtMensaje, "\n ")
        a.click(R.id.btnEnviarMensaje)
        assertEquals("Favor de ingresar el mensaje", toast())
        // Nothing was posted after three refusals, and the panel stays open.
        settle()
        assertEquals(before, messages())
        assertEquals(View.VISIBLE, a.visibility(R.id.lytMensaje))
    }

    // ---- 21: promo panel ----

    private fun promo(propio: Int, nuevo: Int = 7) = Intent(app, MainActivity::class.java)
        .putExtra("TextoPublicidad", "Nuevo reproductor")
        .putExtra("UrlImagenPublicidad", "")
        .putExtra("LinkPublicidad", "https://promo.example/app")
        .putExtra("mostraranunciop", propio)
        .putExtra("mostraranuncionu", nuevo)

    @Test
    fun promoPanelShowsTheTextAndVerOpensTheLink() {
        prefs.setPromoEnabled(true)
        val a = main(promo(1))
        assertEquals(View.VISIBLE, a.visibility(R.id.lytInformacionPublicdad))
        assertEquals("Nuevo reproductor", a.text(R.id.txtMensajePublicidad))
        a.click(R.id.btnVerPublicidadPropia)
        val link = nextScreen()
        // Ver opens the link with ACTION_VIEW and no package, so any app that handles the URL may
        // open it.
        assertEquals(Intent.ACTION_VIEW to "https://promo.example/app", link.action to link.dataString)
        assertNull(link.`package`)
        // Following the link turns the flag off and stores mostraranuncionu, here 7, as the query
        // count.
        assertFalse(prefs.isPromoEnabled)
        assertEquals(7, prefs.queryCount)
    }

    @Test
    fun promoStoreLinkAcceptSiteAndTelegram() {
        AppConstants.telegramUser = "valnoviatv"
        prefs.setPromoEnabled(true)
        val a = main(promo(2, 9))
        a.click(R.id.btnVerPublicidadPropia)
        val store = nextScreen()
        // With mostraranunciop 2 the link is handed to the com.android.vending package.
        assertEquals("com.android.vending", store.`package`)
        assertEquals("https://promo.example/app", store.dataString)

        // The flag and count are reset so the test can see Accept write them again, with the count
        // taking mostraranuncionu 9.
        prefs.setPromoEnabled(true); prefs.setQueryCount(0)
        a.click(R.id.btnAceptarIA)
        a.waitHidden(R.id.lytInformacionPublicdad)
        assertFalse(prefs.isPromoEnabled)
        assertEquals(9, prefs.queryCount)

        a.click(R.id.btnSitioWeb)
        // The site button opens this fixed address.
        assertEquals("https://player.example/", nextScreen().dataString)

        a.click(R.id.btnTelegram)
        // Without the Telegram app the button opens the web address built from telegramUser.
        assertEquals("http://www.telegram.me/valnoviatv", nextScreen().dataString)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.telegram.messenger"
            applicationInfo = ApplicationInfo().apply { packageName = "org.telegram.messenger" }
        })
        a.click(R.id.btnTelegram)
        assertEquals("tg://resolve?domain=valnoviatv", nextScreen().dataString)

        // Dismissed, the promo is not offered again on the next start.
        assertEquals(View.GONE, open<MainActivity>(promo(2, 9)).visibility(R.id.lytInformacionPublicdad))
    }

    @Test
    fun playerInstallPromoCannotBeDismissedAndBlocksSearch() {
        // anuncioPropio 1 names a player package that is not installed here.
        AppConstants.anuncioPropio = 1; AppConstants.playerPackage = "org.videolan.vlc"
        AppConstants.urlReproductor = "https://store.example/vlc"; AppConstants.mensajeReproductor = "Instala el reproductor VLC"
        val a = main()
        assertEquals(View.VISIBLE, a.visibility(R.id.lytInformacionPublicdad))
        // This panel has no Accept button, so it cannot be dismissed.
        assertEquals(View.GONE, a.visibility(R.id.btnAceptarIA))
        assertEquals("Instala el reproductor VLC", a.text(R.id.txtMensajePublicidad))
        a.search("canal")
        // Search is refused with a toast and starts no screen.
        assertEquals("Es necesario instalar el reproductor airplayer para continuar", toast())
        assertNull(shadowOf(app).nextStartedActivity)
        a.click(R.id.btnVerPublicidadPropia)
        // Ver opens urlReproductor.
        assertEquals("https://store.example/vlc", nextScreen().dataString)
    }

    // ---- 24: ads ----

    private fun bannerOf(a: Activity) = a.findViewById<ViewGroup>(R.id.lytBanner).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }

    @Test
    fun mainScreenBannerAndInterstitialFollowTheProvider() {
        // Provider 2 puts an InMobi banner in the banner area and shows one InMobi interstitial
        // when the screen opens.
        prefs.setAdProvider(2)
        val inMobi = InMobiInterstitial.shown
        assertTrue(bannerOf(main()).any { it is InMobiBanner })
        assertEquals(inMobi + 1, InMobiInterstitial.shown)

        prefs.setAdProvider(5)
        val unity = UnityAds.shown
        // Provider 5 uses Unity. Its interstitial is counted asynchronously, so the test waits for
        // it.
        assertTrue(bannerOf(open<MainActivity>()).any { it is BannerView })
        waitUntil(10) { UnityAds.shown == unity + 1 }

        prefs.setAdProvider(1)
        val a = main()
        assertTrue(bannerOf(a).any { it is Banner })
        val startApp = StartAppAd.shown
        // With provider 1, each new screen shows a StartApp interstitial on the first category
        // tap. The next two taps show none, and the fourth tap shows the second one.
        a.tapMenu(5)
        assertEquals(startApp + 1, StartAppAd.shown)
        a.tapMenu(4); a.tapMenu(5)
        assertEquals(startApp + 1, StartAppAd.shown)
        a.tapMenu(6)
        assertEquals(startApp + 2, StartAppAd.shown)
    }

    @Test
    fun otherScreensShowAStartAppInterstitialOnlyWithoutPremium() {
        prefs.setAdProvider(1)
        val a = main()
        waitUntil { (a.findViewById<ListView>(R.id.lstcanales).adapter?.count ?: 0) > 0 }
        val channels = a.findViewById<ListView>(R.id.lstcanales)
        // The info button on the first channel row starts the detail screen.
        channels.adapter.getView(0, null, channels).findViewById<View>(R.id.btnInfo).performClick()
        val detail = nextScreen()
        // Row 2, Reproductores, starts the players screen.
        a.tapMenu(2)
        val players = nextScreen()
        a.search("canal")
        val search = nextScreen()
        assertEquals(CanalesBusquedaActivity::class.java.name, search.component!!.className)

        // Each captured intent is opened twice. With adMode 0 each screen shows one StartApp
        // interstitial, three in all. With adMode 1 none are shown, and the banner appears either
        // way.
        for (mode in listOf(0, 1)) {
            prefs.setAdMode(mode)
            val before = StartAppAd.shown
            val screens = listOf(open<CanalDetalleActivity>(detail), open<ReproductorDefault>(players), open<CanalesBusquedaActivity>(search))
            assertEquals("adMode $mode", if (mode == 0) before + 3 else before, StartAppAd.shown)
            screens.forEach { s -> assertTrue(bannerOf(s).any { it is Banner }) }
        }
    }

    @Test
    fun providerZeroShowsTheWebAdOrTheRedirectDialog() {
        // With no provider stored, these two link settings decide the ad.
        prefs.setAdLink(backend.baseUrl() + "/publicidad")
        prefs.setAdLinkMode("codigo")
        main()
        // With mode codigo the screen opens a dialog whose only view is a WebView loading the ad
        // link.
        val web = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(web.isShowing)
        val webView = shadowOf(web).view as WebView
        assertEquals(backend.baseUrl() + "/publicidad", shadowOf(webView).lastLoadedUrl)

        prefs.setAdLinkMode("redirect")
        open<MainActivity>()
        // With mode redirect a new screen shows a different dialog with a help message instead.
        val redirect = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(redirect !== web && redirect.isShowing)
        assertEquals(app.getString(R.string.strayudapublicidaddesc), shadowOf(redirect).message.toString())
        // Earlier starts are drained so nextScreen returns the start caused by the positive
        // button, which opens the ad link.
        drainStarted()
        redirect.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(backend.baseUrl() + "/publicidad", nextScreen().dataString)
    }
}
