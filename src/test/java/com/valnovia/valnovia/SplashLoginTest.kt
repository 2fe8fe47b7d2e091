/*
 * Robolectric tests for start-up: the splash screen's config fetch and routing, the update panel
 * and its buttons, the "Consultar" check, Facebook login, the syncing of device statuses with
 * their portals, and the overlay shown when a traffic-capture app runs with a VPN. Most tests
 * change the backend's config JSON or the prefs first, open Splash_Activity or Login_Activity, and
 * then read the next started intent, the prefs or the backend data. Device records are read and
 * written while holding backend.data's lock, since the backend changes them from its own threads.
 * Tests that show nothing should happen run the looper for a fixed time and then check that no
 * screen was started.
 */
package com.valnovia.valnovia

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Environment
import android.view.View
import com.android.volley.NetworkDispatcher
import com.facebook.AccessToken
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.papax.papax.R
import com.valnovia.valnovia.Activity.Login_Activity
import com.valnovia.valnovia.Activity.Splash_Activity
import com.valnovia.valnovia.Utilidades.DeviceSync
import com.valnovia.valnovia.Utilidades.StringCipher
import java.io.File
import java.net.URLDecoder
import java.util.Calendar
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** Start-up, the update panel, "Consultar", login, device sync and the interceptor overlay. */
class SplashLoginTest : AppTest() {
    /**
     * A getter, so each use reaches the live config object; changes made through it alter what the
     * backend serves.
     */
    private val config get() = backend.data.getAsJsonObject("config")

    /**
     * True only for VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Runs the looper for [ms] while the app's threads work: for checks that something does not happen. */
    private fun idle(ms: Long) {
        // The condition turns true only after the deadline, so waitUntil keeps the looper running
        // for the whole span.
        val end = System.currentTimeMillis() + ms
        waitUntil { System.currentTimeMillis() > end }
    }

    /** Start-up against a config whose package differs, or whose id differs: the update panel. */
    private fun updatePanel(otherId: Boolean = false): Splash_Activity {
        // A Generalid of 2 or a different Paquete each bring up the panel; only the Generalid case
        // shows the install button.
        if (otherId) config.addProperty("Generalid", 2) else config.addProperty("Paquete", "com.papax.otra")
        val splash = open<Splash_Activity>()
        waitUntil { splash.shown(R.id.lytInformacionVercion) }
        return splash
    }

    /**
     * Locks backend.data because the backend edits the device list from its own threads; first()
     * throws for an unknown id.
     */
    private fun device(id: String): JsonObject = synchronized(backend.data) {
        backend.data.getAsJsonArray("dispositivos").map { it.asJsonObject }.first { it.get("_id").asString == id }
    }

    /**
     * Reads both fields under one lock, so the pair comes from the same state.
     */
    private fun status(id: String) = synchronized(backend.data) { device(id).get("estatus").asString to device(id).get("vencimiento").asString }

    // ---- 1. start-up ----

    @Test
    fun firstStartStoresTheConfigAndOpensLogin() {
        open<Splash_Activity>()
        val next = nextScreen()
        assertEquals(Login_Activity::class.java.name, next.component!!.className)
        // The first start stores the backend's address as the server URL.
        assertEquals(backend.baseUrl(), prefs.serverUrl)
        assertEquals(1, prefs.adProvider)
        // The promo setting is forwarded to the login screen as an extra.
        assertEquals(1, next.getIntExtra("mostraranunciop", -1))
    }

    @Test
    fun storedUserGoesToMainWithThePromoExtras() {
        signIn()
        // These config values are forwarded unchanged as MainActivity extras.
        config.addProperty("mostraranunciop", 2)
        config.addProperty("mostraranuncionu", 3)
        open<Splash_Activity>()
        val next = nextScreen()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("¡Nuevos canales de deportes disponibles esta semana!", next.getStringExtra("TextoPublicidad"))
        assertEquals(backend.baseUrl() + "/imagenes/promo.png", next.getStringExtra("UrlImagenPublicidad"))
        assertEquals(backend.baseUrl() + "/publicidad", next.getStringExtra("LinkPublicidad"))
        assertEquals(2, next.getIntExtra("mostraranunciop", -1))
        assertEquals(3, next.getIntExtra("mostraranuncionu", -1))
        // Start-up also stores the secret key the config supplies.
        assertEquals("nombreClaveSecretaesta", prefs.secretKey)
    }

    @Test
    fun aConfigAnsweredNullIsAskedAgainAFewTimesThenStartUpGoesOn() {
        // The config is served as JSON null; the splash asks again and, after its retries, goes on
        // to login.
        backend.data.add("config", JsonNull.INSTANCE)
        open<Splash_Activity>()
        assertEquals(Login_Activity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun promoTextWithoutAnImageStartsWithNoImage() {
        signIn()
        config.addProperty("mensajemostrar", "Solo texto")
        open<Splash_Activity>()
        val next = nextScreen()
        assertEquals("Solo texto", next.getStringExtra("TextoPublicidad"))
        // A promo with no image is sent as an empty string, not as a missing extra.
        assertEquals("", next.getStringExtra("UrlImagenPublicidad"))
    }

    @Test
    fun otherPackageShowsTheUpdatePanelWithoutInstallButton() {
        signIn()
        val splash = updatePanel()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.btnAceptarDescarga).visibility)
        assertTrue(splash.findViewById<View>(R.id.btnSoloDescargar).isShown)
        // Showing the panel leaves no stored user id, even after signIn.
        assertNull(prefs.facebookId)
        idle(3500)
        // After 3.5 s with the panel up, no other screen has been started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun dayCounterResetsOnANewDayAndPromoGate() {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        // Sets the opposite promo flag first, so the check below only passes if start-up wrote the
        // flag.
        fun start(lastDay: Int, count: Int, promo: Boolean) {
            prefs.setLastQueryDay(lastDay)
            prefs.setQueryCount(count)
            prefs.setPromoEnabled(!promo)
            val splash = open<Splash_Activity>()
            assertEquals(today, prefs.lastQueryDay)
            // The loading layout appearing marks that start-up has run its day and promo checks.
            waitUntil { splash.shown(R.id.lytCargando) }
            assertEquals(promo, prefs.isPromoEnabled)
        }
        // a new day resets the count (1 -> 0), which then differs from mostraranuncionu 1: promo on
        start(today % 28 + 1, 1, promo = true)
        assertEquals(0, prefs.queryCount)
        // the same day keeps the count; it equals mostraranuncionu: promo off
        start(today, 1, promo = false)
        assertEquals(1, prefs.queryCount)
        // the count differs but mostraranunciop is 0: promo off
        config.addProperty("mostraranunciop", 0)
        start(today, 2, promo = false)
    }

    // ---- 2. update panel ----

    @Test
    fun aceptarDownloadsTheUpdateAndOpensTheInstaller() {
        // With the permission granted, Aceptar downloads at once instead of asking first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The installer looks in the Download/ path found when the class first loaded; Robolectric
        // gives each test a new storage folder, so point it back there.
        val download = ReflectionHelpers.getStaticField<String>(Splash_Activity::class.java, "downloadDirectory")
        ShadowEnvironment.setExternalStorageDirectory(File(download).parentFile!!.toPath())
        val aceptar = updatePanel(otherId = true).findViewById<View>(R.id.btnAceptarDescarga)
        assertTrue(aceptar.isShown)
        aceptar.performClick()
        val next = nextScreen()
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals("application/vnd.android.package-archive", next.type)
        // The installer URI's authority is the app's package name, and read permission on it is
        // granted to the installer.
        assertEquals("com.papax.papax", next.data!!.authority)
        assertTrue(next.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file name comes from the URI's last path segment, under the Download folder.
        val apk = File(Environment.getExternalStorageDirectory(), "Download/" + next.data!!.lastPathSegment)
        assertTrue(apk.path, apk.isFile)
        val bytes = apk.readBytes()
        // The saved file has the expected size and leading bytes, so the download arrived whole.
        assertEquals(4096, bytes.size)
        assertArrayEquals(byteArrayOf('P'.code.toByte(), 'K'.code.toByte(), 3, 4), bytes.copyOf(4))
        waitUntil { ShadowToast.getTextOfLatestToast() == "Descargada Correctamente, Favor de Actualizar" }
    }

    @Test
    fun aceptarWithoutPermissionAsksForItAndDeniedShowsWhy() {
        val splash = updatePanel(otherId = true)
        assertTrue(splash.findViewById<View>(R.id.btnAceptarDescarga).isShown)
        splash.findViewById<View>(R.id.btnAceptarDescarga).performClick()
        val asked = shadowOf(splash).lastRequestedPermission
        // The permission request uses code 1 and asks only for write access to storage.
        assertEquals(1, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)
        // Replays the answer with -1, the value for a denied permission.
        splash.onRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(-1))
        assertEquals("Se Necesitan Permisos de Escritura Para Actualizar Versión", ShadowToast.getTextOfLatestToast())
        // A denial only shows the toast; no dialog opens.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun soloDescargarOpensTheUpdateUrl() {
        updatePanel().findViewById<View>(R.id.btnSoloDescargar).performClick()
        val next = nextScreen()
        assertEquals(Intent.ACTION_VIEW, next.action)
        // "Solo descargar" opens the update's download URL in another app rather than downloading
        // it itself.
        assertEquals(backend.baseUrl() + "/descargas/update.apk", next.dataString)
    }

    // ---- 3. "Consultar" ----

    @Test
    fun consultarShowsTheDecryptedTestChannel() {
        // Adds a test channel whose address the backend fills in with its base; the toast must
        // show the full decrypted address.
        backend.data.getAsJsonObject("canalesPrueba").addProperty("12", "{base}/streams/consulta.m3u8")
        updatePanel().findViewById<View>(R.id.btnConsultar).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == backend.baseUrl() + "/streams/consulta.m3u8" }
    }

    // ---- 4. login ----

    private fun loginScreen(): Login_Activity {
        // Sets up by hand what the splash would have stored, so the login screen can be opened on
        // its own.
        prefs.setServerUrl(backend.baseUrl())
        prefs.setSecretKey(config.get("ppi").asString)
        val intent = Intent(app, Login_Activity::class.java)
            .putExtra("TextoPublicidad", "promo").putExtra("mostraranunciop", 1).putExtra("mostraranuncionu", 2)
        return open<Login_Activity>(intent)
    }

    @Test
    fun facebookLoginStoresTheUserAndOpensMain() {
        loginScreen().findViewById<View>(R.id.btnLoginFacebook).performClick()
        val next = nextScreen()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("promo", next.getStringExtra("TextoPublicidad"))
        assertEquals(2, next.getIntExtra("mostraranuncionu", -1))
        // The stored id is URL-encoded ciphertext; decoding it and decrypting it with the
        // backend's key gives the user id.
        val storedId = URLDecoder.decode(prefs.facebookId, "utf-8")
        assertEquals("10001", StringCipher(backend.storedKey()).decrypt(storedId))
        assertEquals(1, prefs.registrationStatus)
        assertEquals("Usuario Prueba", prefs.name)
        // The stored token equals the token of the current Facebook session.
        assertEquals(AccessToken.getCurrentAccessToken().token, prefs.token)
    }

    @Test
    fun loginServerErrorShowsAToastAndStays() {
        val login = loginScreen()
        // The server changes after the screen opens, so only the login request goes to the failing
        // path.
        prefs.setServerUrl(backend.baseUrl() + "/caido")
        login.findViewById<View>(R.id.btnLoginFacebook).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Ocurrio un error favor de intentar nuevamente" }
        // On error the loading overlay is hidden again and nothing is stored.
        assertFalse(login.shown(R.id.lytCargando))
        assertNull(prefs.facebookId)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    // ---- 22. device sync ----

    private fun portalAnswers(id: String, active: Boolean, expires: String) =
        synchronized(backend.data) { device(id).addProperty("activo", active); device(id).addProperty("expira", expires) }

    /**
     * Counts the live Volley network dispatcher threads across the whole JVM.
     */
    private fun networkThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher }

    @Test
    fun mainSyncsEachDeviceStatusWithItsPortal() {
        portalAnswers("dev-0001", true, "2030-03-03")
        portalAnswers("dev-0002", false, "2025-05-05")
        signIn()
        // Device sync runs only for a user whose registration status is 1.
        prefs.setRegistrationStatus(1)
        val threads = networkThreads()
        open<MainActivity>()
        waitUntil { status("dev-0001").first == "3" && status("dev-0002").first == "2" }
        // An active portal sets estatus to "3" and an inactive one to "2"; each copies its expiry
        // date into vencimiento.
        assertEquals("3" to "2030-03-03", status("dev-0001"))
        assertEquals("2" to "2025-05-05", status("dev-0002"))
        // The screen's and the sync's requests share the app's one queue and its four threads.
        assertTrue(networkThreads() - threads <= 4)
    }

    @Test
    fun mainSyncsNoDeviceUnlessRegistered() {
        portalAnswers("dev-0002", true, "2030-03-03")
        signIn()
        open<MainActivity>()
        // The deviceName on the user shows MainActivity's own requests are done; the 2 s idle then
        // shows no sync followed.
        waitUntil { synchronized(backend.data) { backend.data.getAsJsonArray("usuarios")[0].asJsonObject.has("deviceName") } }
        idle(2000)
        // Without registration, the device keeps its seeded status and date.
        assertEquals("0" to "2026-01-01", status("dev-0002"))
    }

    @Test
    fun fetchItemsSyncsEachDeviceAndAnUnreachablePortalCountsAsInactive() {
        portalAnswers("dev-0001", true, "2030-03-03")
        synchronized(backend.data) {
            // dev-0003 is a copy of dev-0002 whose portal fails, and it starts as estatus "3" so
            // the downgrade is visible.
            val broken = device("dev-0002").deepCopy()
            broken.addProperty("_id", "dev-0003")
            broken.addProperty("portal", backend.baseUrl() + "/caido")
            broken.addProperty("estatus", "3")
            backend.data.getAsJsonArray("dispositivos").add(broken)
        }
        signIn()
        // fetchItems only needs a context and some running activity, so a bare Activity is enough.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeviceSync.fetchItems(app, activity)
        waitUntil { status("dev-0001").first == "3" && status("dev-0002").first == "2" && status("dev-0003").first == "2" }
        assertEquals("3" to "2030-03-03", status("dev-0001"))
        // dev-0002 becomes inactive while its vencimiento stays 2026-01-01.
        assertEquals("2" to "2026-01-01", status("dev-0002"))
        // An unreachable portal counts as inactive and leaves vencimiento empty.
        assertEquals("2" to "", status("dev-0003"))
    }

    // ---- 26. interceptor overlay ----

    private fun vpn(connected: Boolean) {
        val state = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        // Builds a VPN network info whose connected state follows the argument.
        val info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_VPN, 0, true, connected)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setNetworkInfo(ConnectivityManager.TYPE_VPN, info)
    }

    private fun installCaptureTool() {
        // Registers the capture app's package with no label or flags; the package name alone is
        // what gets checked.
        val info = PackageInfo().apply {
            packageName = "com.guoshi.httpcanary"
            applicationInfo = ApplicationInfo().apply { packageName = "com.guoshi.httpcanary" }
        }
        shadowOf(app.packageManager).installPackage(info)
    }

    @Test
    fun captureToolWithVpnShowsTheOverlayAndSkipsTheServerList() {
        installCaptureTool()
        vpn(true)
        val splash = open<Splash_Activity>()
        // The overlay is visible as soon as the splash is created.
        assertTrue(splash.shown(R.id.lytVpnActivada))
        idle(11000)
        // Even after 11 s no server URL is stored and no screen is started, so start-up stops
        // behind the overlay.
        assertNull(prefs.serverUrl)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun overlayNeedsBothCaptureToolAndVpn() {
        vpn(true)
        // A VPN without the capture app shows no overlay, and neither does the capture app without
        // a connected VPN.
        assertFalse(open<Splash_Activity>().shown(R.id.lytVpnActivada))
        installCaptureTool()
        vpn(false)
        assertFalse(open<Splash_Activity>().shown(R.id.lytVpnActivada))
    }
}
