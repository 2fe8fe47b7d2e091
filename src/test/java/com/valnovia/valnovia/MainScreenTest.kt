/*
 * Tests MainActivity against the stub back end. It covers menu and category loading with retries,
 * interstitial counts on category taps, list and grid swapping, favourites, dark mode, both
 * logouts, exit and the cast menu item. Each test edits the stub's JSON before opening the screen,
 * so the server's answers already reflect it. Each test then drives views directly and polls with
 * waitUntil for network results. Helpers read adapter items as Channel or BlockedCategory, and the
 * menu is always four fixed rows followed by the categories the server does not hide.
 */
package com.valnovia.valnovia

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.facebook.AccessToken
import com.facebook.Profile
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.papax.papax.R
import com.startapp.sdk.adsbase.StartAppAd
import com.sun.net.httpserver.HttpServer
import com.valnovia.valnovia.Activity.Login_Activity
import com.valnovia.valnovia.model.BlockedCategory
import com.valnovia.valnovia.model.Channel
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainScreenTest : AppTest() {

    /** MainActivity as Splash/Login open it for the signed-in user; start-up stored ad provider 1. */
    private fun openMain(loaded: Boolean = true, stored: () -> Unit = {}): MainActivity {
        // Sign-in runs before stored(), so a test can overwrite what signIn wrote, as clearing the
        // user id does.
        signIn()
        // Provider 1 makes the screen use the StartApp classes, whose shown counter the
        // interstitial test reads.
        prefs.setAdProvider(1)
        stored()
        val main = open<MainActivity>()
        // This waits for the first category's channels. loaded = false is for cases where that
        // list never fills, such as failed or blocked loads.
        if (loaded) waitUntil { titles(main.findViewById(R.id.lstcanales)).isNotEmpty() }
        return main
    }

    /**
     * A view without an adapter yet gives an empty list instead of failing, so waitUntil can poll
     * this from the moment the screen opens.
     */
    private fun titles(view: AdapterView<*>) =
        view.adapter?.let { a -> (0 until a.count).map { (a.getItem(it) as Channel).titulo } } ?: emptyList()

    /**
     * The fixed rows at positions 0 to 3 are BlockedCategory items too, so the names include them.
     */
    private fun menuNames(main: MainActivity) = main.findViewById<ListView>(R.id.lstMenu).adapter
        ?.let { a -> (0 until a.count).map { (a.getItem(it) as BlockedCategory).name } } ?: emptyList()

    /** Taps a row of the drawer menu and waits for the load it starts. */
    private fun tapMenu(main: MainActivity, position: Int) {
        val menu = main.findViewById<ListView>(R.id.lstMenu)
        // performItemClick needs a row view, so one is built from the adapter, and the position
        // also serves as the row id.
        menu.performItemClick(menu.adapter.getView(position, null, menu), position, position.toLong())
        // Waiting for the loading overlay to be GONE assumes the tap shows it and the finished
        // load hides it again.
        waitUntil { main.findViewById<View>(R.id.lytCargando).visibility == View.GONE }
    }

    /**
     * The toolbar menu is filled after setup, so this waits for the item to exist before returning
     * it.
     */
    private fun item(main: MainActivity, id: Int) = main.findViewById<Toolbar>(R.id.toolbar).menu.let { menu ->
        waitUntil { menu.findItem(id) != null }
        menu.findItem(id)
    }

    private fun title(main: MainActivity) = main.findViewById<Toolbar>(R.id.toolbar).title.toString()

    /**
     * The lookup holds the stub data's lock because the server thread may change the users array.
     * first throws NoSuchElementException when no user has the id.
     */
    private fun user(id: Int): JsonObject = synchronized(backend.data) {
        backend.data.getAsJsonArray("usuarios").map { it.asJsonObject }.first { it["Usuarioid"].asInt == id }
    }

    private fun favourites(id: Int) = synchronized(backend.data) { user(id)["favoritos"].asJsonArray.map { it.asInt } }

    /**
     * These are the titles the stub serves for the Cine category, which is menu position 5.
     */
    private val cine = listOf("Cine Clásico", "Estrenos HD", "Series Plus")

    @Test
    fun mainStartStoresTheUserPasswordAndPremiumTheServerAnswers() {
        // These are set on the stub before the screen opens, so the server's login check already
        // returns them.
        user(2).addProperty("contrasena", "4321")
        user(2).addProperty("premium", 1)
        // The login screen stores no user id: the login check does.
        val main = openMain { prefs.setUserId(null) }
        assertEquals(2, prefs.userId)
        assertEquals("4321", prefs.categoryPassword)
        // The stub's premium 1 ends up stored as adMode 1.
        assertEquals(1, prefs.adMode)
        assertEquals(View.GONE, main.findViewById<View>(R.id.lytVersionNoOficial).visibility)
    }

    @Test
    fun anUnofficialVersionShowsTheOverlayAndLoadsNoMenu() {
        // With versionOficial 9 on the stub, the screen treats the app as unofficial.
        backend.data.addProperty("versionOficial", 9)
        val main = openMain(loaded = false)
        waitUntil { main.findViewById<View>(R.id.lytVersionNoOficial).visibility == View.VISIBLE }
        // The stored id is 1 here, not the 2 that signIn wrote.
        assertEquals(1, prefs.userId)
        assertEquals(View.GONE, main.findViewById<View>(R.id.lytCargando).visibility)
        assertTrue(menuNames(main).isEmpty())
    }

    @Test
    fun menuListsFixedEntriesAndVisibleCategoriesAndATapLoadsTheCategorysChannels() {
        val main = openMain()
        // Noticias (8) is hidden for user 2 on the server.
        assertEquals(listOf("Contraseña", "Ocultar Categorias", "Reproductores", "Favoritos", "Entretenimiento", "Cine", "Deportes"), menuNames(main))
        // The first visible category, Entretenimiento, is loaded without a tap into both the list
        // and the grid, and it names the toolbar.
        assertEquals(listOf("Canal Uno", "Comedia Total"), titles(main.findViewById<ListView>(R.id.lstcanales)))
        assertEquals(listOf("Canal Uno", "Comedia Total"), titles(main.findViewById(R.id.grCanales)))
        assertEquals("Entretenimiento", title(main))

        // Position 5 is Cine: four fixed rows, then Entretenimiento at 4.
        tapMenu(main, 5)
        assertEquals(cine, titles(main.findViewById<ListView>(R.id.lstcanales)))
        assertEquals(cine, titles(main.findViewById(R.id.grCanales)))
        assertEquals("Cine", title(main))
    }

    @Test
    fun categoriesAreTriedThreeTimesThenAToastAndUpdateReloads() {
        val requests = AtomicInteger()
        // This second local server fails every request with 503. It counts only the category
        // calls, so other requests do not affect the retry count.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        down.createContext("/") { ex ->
            if (ex.requestURI.path == "/Categoria/Categorias") requests.incrementAndGet()
            // The body is read before replying so the exchange is complete. A length of -1 sends
            // the 503 with no body.
            ex.requestBody.readAllBytes()
            ex.sendResponseHeaders(503, -1)
            ex.close()
        }
        down.start()
        try {
            // This runs after signIn, so it replaces the stub's URL with the failing server's.
            val main = openMain(loaded = false) { prefs.setServerUrl("http://127.0.0.1:${down.address.port}") }
            val toast = "Ocurrio un error al consultar las categorias favor de recargar"
            waitUntil { ShadowToast.getTextOfLatestToast() == toast }
            // Exactly three category attempts come before the toast. After that the loading
            // overlay is hidden and no menu is built.
            assertEquals(3, requests.get())
            assertEquals(View.GONE, main.findViewById<View>(R.id.lytCargando).visibility)
            assertTrue(menuNames(main).isEmpty())

            prefs.setServerUrl(backend.baseUrl())
            // The update action reloads from the stored URL, which now points back at the stub.
            assertTrue(main.onOptionsItemSelected(item(main, R.id.action_update)))
            waitUntil { titles(main.findViewById<ListView>(R.id.lstcanales)).isNotEmpty() }
            // Seven rows are the four fixed ones plus Entretenimiento, Cine and Deportes.
            assertEquals(7, menuNames(main).size)
            // The count stays 3, so the reload sent nothing to the failing server.
            assertEquals(3, requests.get())
        } finally {
            down.stop(0)
        }
    }

    @Test
    fun categoryTapsShowAnInterstitialFirstThenEveryThirdButNeverForPremium() {
        val main = openMain()
        val before = StartAppAd.shown
        // Trace of the cumulative shows per tap: the first tap shows one, the next two taps show
        // none, and the fourth shows the second. That gives 1, 1, 1, 2.
        val counts = listOf(5, 6, 4, 5).map { tapMenu(main, it); StartAppAd.shown - before }
        assertEquals(listOf(1, 1, 1, 2), counts)

        user(2).addProperty("premium", 1)
        // A new screen runs the login check again and picks up premium from the stub.
        val premium = open<MainActivity>()
        // The test waits for adMode 1 before tapping, otherwise taps could run under the old mode.
        waitUntil { prefs.adMode == 1 && titles(premium.findViewById<ListView>(R.id.lstcanales)).isNotEmpty() }
        val premiumBefore = StartAppAd.shown
        listOf(5, 6, 4, 5).forEach { tapMenu(premium, it) }
        assertEquals(premiumBefore, StartAppAd.shown)
    }

    @Test
    fun swapTogglesTheListAndTheGridAndTheIcon() {
        val main = openMain()
        val list = main.findViewById<View>(R.id.lstcanales)
        val grid = main.findViewById<View>(R.id.grCanales)
        // The first swap hides the list, shows the grid and switches the icon to the list icon.
        // The second swap restores all three.
        val swap = item(main, R.id.action_swap)
        assertTrue(main.onOptionsItemSelected(swap))
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(R.drawable.ic_viewlist, shadowOf(swap.icon).createdFromResId)
        main.onOptionsItemSelected(swap)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, grid.visibility)
        assertEquals(R.drawable.ic_viewmodule, shadowOf(swap.icon).createdFromResId)
    }

    @Test
    fun favouritesEntryListsTheUsersAndTheStarTogglesOneOnTheServer() {
        // The stub user's favourites are channels 101 and 106, in that order.
        user(2).add("favoritos", JsonArray().apply { add(101); add(106) })
        val main = openMain()
        // Position 3 is the fixed Favoritos row, which lists the user's favourite channels by
        // title and names the toolbar.
        tapMenu(main, 3)
        val list = main.findViewById<ListView>(R.id.lstcanales)
        assertEquals(listOf("Canal Uno", "Deportes en Vivo"), titles(list))
        assertEquals("Favoritos", title(main))

        // Row 1 is channel 106. On this list its star button is shown.
        val star = list.adapter.getView(1, null, list).findViewById<ImageView>(R.id.btnFavorito)
        assertEquals(View.VISIBLE, star.visibility)
        // The first click removes 106 on the server.
        star.performClick()
        waitUntil { favourites(2) == listOf(101) }
        // The second click adds it back. The ids are sorted because the server may store it after
        // 101.
        star.performClick()
        waitUntil { favourites(2).sorted() == listOf(101, 106) }
    }

    @Test
    fun darkSwitchStoresTheModeAndRecoloursTheScreen() {
        val main = openMain()
        // The backgrounds take the fondonegro colour in dark mode and blanco otherwise, and the
        // row texts use the opposite one.
        val dark = main.getColor(R.color.fondonegro)
        val white = main.getColor(R.color.blanco)
        fun switch(m: MainActivity) = m.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<Switch>(R.id.sDark)
        fun menuBackground(m: MainActivity) = (m.findViewById<View>(R.id.lstMenu).background as ColorDrawable).color
        fun rowColours(m: MainActivity): List<Int> {
            val menu = m.findViewById<ListView>(R.id.lstMenu)
            val list = m.findViewById<ListView>(R.id.lstcanales)
            return listOf(
                menu.adapter.getView(4, null, menu).findViewById<TextView>(R.id.txtCategoria).currentTextColor,
                list.adapter.getView(0, null, list).findViewById<TextView>(R.id.txtTitulo).currentTextColor)
        }

        // The switch starts off, so one click turns dark mode on and stores it.
        switch(main).performClick()
        assertTrue(prefs.isDarkMode)
        assertEquals(dark, menuBackground(main))
        assertEquals(dark, (main.findViewById<View>(R.id.lstcanales).background as ColorDrawable).color)
        assertEquals(listOf(white, white), rowColours(main))

        // A new main screen starts dark, and switching off turns it light again.
        val again = open<MainActivity>()
        waitUntil { titles(again.findViewById<ListView>(R.id.lstcanales)).isNotEmpty() }
        assertTrue(switch(again).isChecked)
        assertEquals(dark, menuBackground(again))
        switch(again).performClick()
        assertFalse(prefs.isDarkMode)
        assertEquals(white, menuBackground(again))
        // Once back in light mode, the row texts take the dark colour.
        assertEquals(listOf(dark, dark), rowColours(again))
    }

    @Test
    fun plainLogoutClearsTheStoredUserAndOpensLogin() {
        val main = openMain()
        val logout = main.findViewById<View>(R.id.btnSalirAR)
        // With no Facebook session only the plain logout button is shown.
        assertEquals(View.VISIBLE, logout.visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnSalir).visibility)
        logout.performClick()
        assertEquals(Login_Activity::class.java.name, nextScreen().component!!.className)
        // Logout clears the stored Facebook id and resets the user id to 0, then starts
        // Login_Activity and finishes this screen.
        assertNull(prefs.facebookId)
        assertEquals(0, prefs.userId)
        assertTrue(main.isFinishing)
    }

    @Test
    fun facebookLogoutGoesThroughLoginManager() {
        // A current token and profile make the screen offer the Facebook logout button. They are
        // set before opening, because the screen picks its button when it is created.
        AccessToken.setCurrentAccessToken(AccessToken("token", "10001"))
        Profile.setCurrentProfile(Profile("10001", "Usuario Prueba"))
        try {
            val main = openMain()
            val facebook = main.findViewById<View>(R.id.btnSalir)
            assertEquals(View.VISIBLE, facebook.visibility)
            assertEquals(View.GONE, main.findViewById<View>(R.id.btnSalirAR).visibility)
            facebook.performClick()
            // This logout also clears the Facebook token and profile.
            assertNull(AccessToken.getCurrentAccessToken())
            assertNull(Profile.getCurrentProfile())
            assertEquals(Login_Activity::class.java.name, nextScreen().component!!.className)
            assertNull(prefs.facebookId)
            assertEquals(0, prefs.userId)
        } finally {
            // Token and profile are statics, so they are cleared even when an assert fails,
            // otherwise later tests would start signed in.
            AccessToken.setCurrentAccessToken(null)
            Profile.setCurrentProfile(null)
        }
    }

    @Suppress("DEPRECATION", "removal")
    @Test
    fun exitFinishesAndEndsTheProcess() {
        val main = openMain()
        val exit = item(main, R.id.action_exit)
        val previous = System.getSecurityManager()
        // The manager lets every permission through but turns System.exit into a SecurityException
        // carrying the status. That way the test survives the exit and can read the status.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkPermission(perm: java.security.Permission, context: Any?) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // The exit is only reached after the activity is already finishing, as the next
            // asserts show.
            val e = assertThrows(SecurityException::class.java) { main.onOptionsItemSelected(exit) }
            assertEquals("exit 0", e.message)
            assertTrue(main.isFinishing)
        } finally {
            // The previous manager is restored in finally, so a failed assert cannot leave exits
            // blocked.
            System.setSecurityManager(previous)
        }
    }

    @Test
    fun castItemIsInTheMenuOnlyOutsideTvMode() {
        // Waiting for action_swap makes sure the toolbar menu is inflated before its titles are
        // read.
        fun menuTitles(m: MainActivity) = item(m, R.id.action_swap).let {
            val menu = m.findViewById<Toolbar>(R.id.toolbar).menu
            (0 until menu.size()).map { menu.getItem(it).title.toString() }
        }
        assertTrue("Transmitir" in menuTitles(openMain(loaded = false)))
        // Adding the television qualifier affects activities created afterwards, so only the
        // second screen is built in TV mode.
        RuntimeEnvironment.setQualifiers("+television")
        assertFalse("Transmitir" in menuTitles(open<MainActivity>()))
    }
}
