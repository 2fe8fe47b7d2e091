/*
 * Robolectric tests that drive the app's screens against the test backend from AppTest, then check
 * what they show, which screen they start next and what reached the backend. Each test edits the
 * shared JSON in backend.data or the prefs first, opens a screen, and waits with waitUntil,
 * because the list loads arrive asynchronously. The helpers rebuild each list row from its adapter
 * to read titles and to click rows, and next() asserts the class of the intent that nextScreen()
 * returns before a test opens it. Tests that set static AppConstants fields reset them in finally,
 * so later tests in the same JVM start clean.
 */
package com.valnovia.valnovia

import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.*
import androidx.appcompat.widget.Toolbar
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.material.navigation.NavigationView
import com.papax.papax.R
import com.sun.net.httpserver.HttpServer
import com.valnovia.valnovia.Activity.*
import com.valnovia.valnovia.Utilidades.AppConstants
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.PlayerMedia
import com.valnovia.valnovia.player.ChannelsFragment
import com.valnovia.valnovia.player.MoviesFragment
import com.valnovia.valnovia.player.PlayerDialog
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.getField

class ScreensTest : AppTest() {
    /**
     * A getter, so each read asks the backend for its current base URL.
     */
    private val base get() = backend.baseUrl()

    /** Picasso takes its context from its provider, which the host doesn't create (see report). */

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * The view must exist and be a TextView, or the call throws.
     */
    private fun Activity.txt(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Builds every row with getView and no recycled view, so the rows are new views carrying the
     * adapter's own listeners, not the ones on screen; a missing adapter gives an empty list.
     */
    private fun rows(l: AbsListView) = (0 until (l.adapter?.count ?: 0)).map { l.adapter.getView(it, null, l) }
    private fun shown(l: AbsListView, id: Int = R.id.txtTitulo) = rows(l).map { it.findViewById<TextView>(id).text.toString() }
    /**
     * Waits until the adapter has at least one row, since lists are filled from background
     * requests.
     */
    private fun filled(l: AbsListView) = waitUntil { (l.adapter?.count ?: 0) > 0 }
    /**
     * Clicks position i with a newly built row as the clicked view and i as its id, which runs the
     * list's OnItemClickListener.
     */
    private fun tap(l: AdapterView<*>, i: Int) = l.performItemClick(rows(l as AbsListView)[i], i, i.toLong())
    /**
     * Reads the VideoView's private mUri by reflection, i.e. the address the player was asked to
     * play.
     */
    private fun played(a: ReproductorActivity) = getField<Uri>(a.findViewById<VideoView>(R.id.videoView), "mUri").toString()
    /**
     * Fails unless the next started intent targets T, and returns that intent so the test can open
     * it.
     */
    private inline fun <reified T> next() = nextScreen().also { assertEquals(T::class.java.name, it.component?.className) }
    /**
     * Reads the first user's favoritos array as stored on the backend, showing the server-side
     * effect of a favourite click.
     */
    private fun favourites() = backend.data.getAsJsonArray("usuarios")[0].asJsonObject["favoritos"].asJsonArray

    /**
     * Sends a raw JSON POST and returns the body; an error status makes inputStream throw instead
     * of returning text.
     */
    private fun post(path: String, body: String) = (URL(base + path).openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(body.toByteArray()) }; inputStream.bufferedReader().readText()
    }

    /** MainActivity with its first category's list loaded; the channels [ids] are moved into that category. */
    private fun main(vararg ids: Int): MainActivity {
        // Edits the backend data before sign-in and open, so the category request made by
        // MainActivity already sees the moved channels.
        backend.data.getAsJsonArray("canales").map { it.asJsonObject }.filter { it["ChannelID"].asInt in ids }.forEach { it.addProperty("CategoriaLiveID", 2) }
        signIn()
        return open<MainActivity>().also { filled(it.findViewById(R.id.lstcanales)) }
    }

    /**
     * The channel list's rows, rebuilt on each call, so state changes show in the result.
     */
    private fun MainActivity.rows() = rows(findViewById<ListView>(R.id.lstcanales))

    /**
     * Registers a fake installed package with a plain label; system=true sets FLAG_SYSTEM on it.
     */
    private fun install(pkg: String, label: String, system: Boolean = false) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg; versionName = "1"
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0 }
    })

    @Test
    fun playersScreenListsMatchingAppsAndTogglesTheChoice() {
        // Two user apps that should match, a system app and an unrelated app; only the first two
        // labels should appear in the list.
        install("org.videolan.vlc", "VLC"); install("com.mx.pro", "mx player pro"); install("com.vendor.vlc", "VLC Sistema", system = true); install("com.notas", "Notas")
        signIn()
        val list = open<ReproductorDefault>(Intent(app, ReproductorDefault::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).findViewById<ListView>(R.id.lstReproductores)
        filled(list)
        assertEquals(setOf("VLC", "mx player pro"), shown(list).toSet())
        val vlc = shown(list).indexOf("VLC")
        // Clicks the row's background layout, which has its own click listener, rather than doing
        // an item click.
        rows(list)[vlc].findViewById<View>(R.id.lytFondoCategoria).performClick()
        assertEquals("org.videolan.vlc", prefs.selectedPlayer)
        // The chosen row's txtBloqueo switches to "Quitar" once the player is stored.
        assertEquals("Quitar", shown(list, R.id.txtBloqueo)[vlc])
        // A second click on the same row clears the stored choice again.
        rows(list)[vlc].findViewById<View>(R.id.lytFondoCategoria).performClick()
        assertNull(prefs.selectedPlayer)
    }

    private fun search(a: MainActivity, text: String) {
        val bar = a.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar menu is created after the screen opens, so the test waits for the search
        // item to exist.
        waitUntil { bar.menu.findItem(R.id.action_search) != null }
        (bar.menu.findItem(R.id.action_search).actionView as SearchView).setQuery(text, true)
    }

    @Test
    fun searchOpensResultsListingTheMatchingChannels() {
        search(main(), "total")
        // The search text goes to the results screen as the "Busqueda" extra.
        val intent = next<CanalesBusquedaActivity>()
        assertEquals("total", intent.getStringExtra("Busqueda"))
        val list = open<CanalesBusquedaActivity>(intent).findViewById<ListView>(R.id.lstcanales)
        filled(list)
        // Only the channels whose names contain the query are listed, in the order the server
        // gives them.
        assertEquals(listOf("Comedia Total", "Fútbol Total Web"), shown(list))
    }

    @Test
    fun searchNeedsThreeLettersAndGivesUpAfterThreeTries() {
        // " ab " has four characters but two letters, so it is rejected: the padding spaces do not
        // count toward the minimum of three.
        search(main(), " ab ")
        assertEquals("La busqueda debe contener al menos 3 letras", toast())
        assertNull(shadowOf(app).nextStartedActivity)
        val hits = AtomicInteger()
        // A local server on a free port that answers 500 with no body to every request and counts
        // how many it receives.
        val broken = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        broken.createContext("/") { hits.incrementAndGet(); it.sendResponseHeaders(500, -1); it.close() }
        broken.start()
        try {
            prefs.setServerUrl("http://127.0.0.1:${broken.address.port}")
            open<CanalesBusquedaActivity>(Intent(app, CanalesBusquedaActivity::class.java).putExtra("Busqueda", "total"))
            waitUntil { toast() == "Ocurrio un error al consultar los canales" }
            // Gives any late extra request time to arrive before the count is checked.
            Thread.sleep(300)
            // Exactly three requests: the screen retries twice after the first failure and then
            // stops.
            assertEquals(3, hits.get())
        } finally { broken.stop(0) }
    }

    private fun helpList(): ListView {
        signIn()
        // Opens the help screen after sign-in and waits for its items.
        return open<AyudaActivity>(Intent(app, AyudaActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).findViewById<ListView>(R.id.lstAyuda).also { filled(it) }
    }

    @Test
    fun helpListOpensDetailThatSendsTheRequest() {
        val list = helpList()
        assertEquals(listOf("El canal no carga", "Reportar un canal caído"), shown(list))
        // Item 1 is the entry that offers a send button.
        tap(list, 1)
        val d = open<AyudaDetalleActivity>(next<AyudaDetalleActivity>())
        assertEquals("Reportar un canal caído", d.txt(R.id.txtTituloBar))
        d.findViewById<View>(R.id.fab).performClick()
        waitUntil { toast() == "Solicitud Enviada" }
        // single() also proves that exactly one message reached the backend.
        val sent = backend.data.getAsJsonArray("mensajes").single().asJsonObject
        assertEquals("Describe el problema del canal", sent["Mensaje"].asString)
        // The request carries the stored facebookId unchanged.
        assertEquals(prefs.facebookId, sent["Usuariofacebookid"].asString)
    }

    @Test
    fun helpItemThatTakesNoRequestHasNoSendButton() {
        tap(helpList(), 0)
        // Item 0 takes no request, so its detail screen hides the send button.
        assertEquals(View.GONE, open<AyudaDetalleActivity>(next<AyudaDetalleActivity>()).findViewById<View>(R.id.fab).visibility)
    }

    /** The detail screen as a row's info button opens it, for a channel as the server lists it. */
    private fun detail(id: Int, server: String = base): CanalDetalleActivity {
        // Finds the channel's category in the backend data; first() throws if the id is absent.
        val cat = backend.data.getAsJsonArray("canales").map { it.asJsonObject }.first { it["ChannelID"].asInt == id }["CategoriaLiveID"].asInt
        signIn()
        // Fetches and parses the channel list exactly as the server sends it, then opens the
        // detail the way a row's info button does.
        AppUtils.abrirDetalleCanal(AppUtils.obtenerCanales(URL("$base/Canal/Canales?categoriaid=$cat&usuarioid=2").readText()).first { it.codCanal == id }, app)
        // The server switches only after the list fetch, so the detail screen's own requests can
        // be aimed at a different or closed server.
        prefs.setServerUrl(server)
        return open(next<CanalDetalleActivity>())
    }

    @Test
    fun helpAndGuideThatFailToLoadFreeTheScreenAndSaySo() {
        // Takes a free port and closes it at once, so any connection to this address is refused.
        val closed = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        signIn()
        prefs.setServerUrl(closed)
        val help = open<AyudaActivity>()
        waitUntil { toast() == "Ocurrio un error al consultar las ayudas" }
        // After the failure the loading overlay is hidden rather than left covering the screen.
        assertEquals(View.GONE, help.findViewById<View>(R.id.lytCargando).visibility)
        val guide = detail(101, closed)
        waitUntil { toast() == "Ocurrio un error al consultar la guia" }
        assertEquals(View.GONE, guide.findViewById<View>(R.id.lytCargando).visibility)
    }

    private fun guideRow(i: Int): GuiaDetalleActivity {
        // Opens the guide of channel 101, then taps row i to reach its program detail.
        val guide = detail(101).findViewById<ListView>(R.id.lstGuia)
        filled(guide)
        tap(guide, i)
        return open(next<GuiaDetalleActivity>())
    }

    @Test
    fun channelDetailShowsNowWithProgressTogglesFavouriteAndPlays() {
        val d = detail(101)
        // The program on air arrives asynchronously, so the test waits for the "Ahora" prefix
        // before checking the title.
        waitUntil { d.txt(R.id.txtTitulo).startsWith("Ahora") }
        assertEquals("Ahora: Noticiero Matutino", d.txt(R.id.txtTitulo))
        assertEquals(25, d.findViewById<ProgressBar>(R.id.progressGuia).progress)
        // guideList holds the parsed schedule, so entry 1 is the program that follows the one on
        // air.
        assertEquals("Cocina Fácil", d.guideList[1].tituloProgramacion)
        // Channel 101 starts as a favourite, so the first click removes it and the second adds it
        // back; each waits for the backend to change.
        d.findViewById<View>(R.id.fav).performClick()
        waitUntil { favourites().isEmpty }
        d.findViewById<View>(R.id.fav).performClick()
        waitUntil { !favourites().isEmpty }
        d.findViewById<View>(R.id.botonver).performClick()
        // The watch button passes the stream address and the channel id as extras.
        val play = next<ReproductorActivity>()
        assertEquals("$base/streams/canal1.m3u8", play.getStringExtra("UrlCanal"))
        assertEquals(101, play.getIntExtra("CodCanal", 0))
    }

    @Test
    fun guideRowShowsCountdownAndItsReminderPostsTheNotification() {
        val g = guideRow(1)
        assertEquals("Cocina Fácil", g.txt(R.id.txtTitulo))
        // For a program that has not started, txtTiempoComenzar stays empty and the wait shows in
        // minutes.
        assertEquals("", g.txt(R.id.txtTiempoComenzar))
        assertEquals("45 Minuto(s)", g.txt(R.id.txtTiempoComenzarMinutos))
        g.findViewById<View>(R.id.btnReminder).performClick()
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The reminder is set 45 minutes ahead on the elapsed-realtime clock: 45 × 60 000 = 2 700
        // 000 ms past now, allowing 2 s of slack.
        assertEquals(SystemClock.elapsedRealtime() + 45 * 60_000.0, alarm.triggerAtTime.toDouble(), 2000.0)
        // Firing the alarm makes the app post the reminder notification.
        alarms.fireAlarm(alarm)
        val notes = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        waitUntil { notes.allNotifications.isNotEmpty() }
        val n = shadowOf(notes.allNotifications.single())
        assertEquals("Canal Uno", n.contentTitle.toString())
        // The text is "Ahora:" joined to the title with no space between them.
        assertEquals("Ahora:Cocina Fácil", n.contentText.toString())
    }

    @Test
    fun channelWithoutGuideAndCountdownOfTheProgramOnAir() {
        // Channel 102 has no guide, so the title shows the str_noguia resource.
        assertEquals(app.getString(R.string.str_noguia), detail(102).txt(R.id.txtTitulo))
        val g = guideRow(0)
        // Row 0 is on air, so it shows the remaining time instead of a countdown to the start.
        assertEquals("Tiempo Restante", g.txt(R.id.txtMuyPronto))
        assertEquals("45 Minuto(s)", g.txt(R.id.txtTiempoComenzarMinutos))
        assertEquals(25, g.findViewById<ProgressBar>(R.id.circularProgressbar).progress)
    }

    @Test
    fun rowTapPlaysTheChannelOrTheDecryptedDashAddress() {
        // Channel 107 is moved into the first category, so the list also holds rows that play
        // through the secondary player.
        val a = main(107)
        a.rows()[0].performClick()
        val p = open<ReproductorActivity>(next<ReproductorActivity>())
        assertEquals("$base/streams/canal1.m3u8", played(p))
        // The player also sets a User-Agent header on the VideoView request.
        assertEquals("VLC", getField<Map<String, String>>(p.findViewById<VideoView>(R.id.videoView), "mHeaders")["User-Agent"])
        a.rows()[2].performClick()
        // The third row's address is stored encrypted; the secondary player gets the decrypted
        // .mpd address.
        assertEquals("$base/streams/evento7.mpd", played(open<ReproductorSecundarioActivity>(next<ReproductorSecundarioActivity>())))
    }

    @Test
    fun chosenPlayerGetsTheStreamAndTheGateAsksForTheRequiredPlayer() {
        val a = main()
        // With a player chosen, the in-app player finishes at once and hands the stream to that
        // package.
        prefs.setSelectedPlayer("org.videolan.vlc")
        a.rows()[0].performClick()
        assertTrue(open<ReproductorActivity>(next<ReproductorActivity>()).isFinishing)
        val view = nextScreen()
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("org.videolan.vlc", view.`package`)
        assertEquals("$base/streams/canal1.m3u8", view.dataString)
        // With anuncioPropio 1 and a required package set, a row tap is stopped with a toast and
        // starts no screen.
        AppConstants.anuncioPropio = 1; AppConstants.playerPackage = "org.videolan.vlc"
        try {
            a.rows()[0].performClick()
            assertEquals("Es necesario instalar el reproductor airplayer para continuar", toast())
            assertNull(shadowOf(app).nextStartedActivity)
        } finally { AppConstants.anuncioPropio = 0; AppConstants.playerPackage = "" }
    }

    @Test
    fun longPressOffersThePlayersAndOpensTheChosenOne() {
        val a = main(107)
        a.rows()[2].performLongClick()
        // The dialog lives in the framework fragmentManager under the tag "simple dialog"; the
        // lambda looks it up again on each call.
        val dialog = { (a.fragmentManager.findFragmentByTag("simple dialog") as? PlayerDialog)?.dialog as AlertDialog? }
        waitUntil { dialog()?.isShowing == true }
        assertEquals("Fútbol Total Web", shadowOf(dialog()).title.toString())
        // Item 1 of the dialog opens the secondary player with the decrypted address.
        shadowOf(dialog()).clickOnItem(1)
        assertEquals("$base/streams/evento7.mpd", played(open<ReproductorSecundarioActivity>(next<ReproductorSecundarioActivity>())))
    }

    @Test
    fun seriesRowListsTheServersAndPlaysTheTappedOne() {
        // Channel 105 is moved into the list, and its row opens the series servers screen.
        main(105).rows()[2].performClick()
        val servers = open<SeriesActivity>(next<SeriesActivity>()).findViewById<ListView>(R.id.lstServidores)
        filled(servers)
        // Each server row reads "name · Nivel n" in the simple list layout's text1.
        assertEquals(listOf("Servidor Principal · Nivel 1", "Servidor Respaldo · Nivel 2"), shown(servers, android.R.id.text1))
        tap(servers, 1)
        val play = next<ReproductorActivity>()
        // The tapped server's address goes out as UrlCanal and its name as Titulo.
        assertEquals("$base/streams/serie5-s2.m3u8", play.getStringExtra("UrlCanal"))
        assertEquals("Servidor Respaldo", play.getStringExtra("Titulo"))
    }

    @Test
    fun donationsShowTheUserMessageAndOpenTheTappedLink() {
        signIn()
        // The drawer header's email text opens the donations screen.
        open<MainActivity>().findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.txtCorreo).performClick()
        val d = open<DonacionNuevaActivity>(next<DonacionNuevaActivity>())
        val list = d.findViewById<ListView>(R.id.lstLigasPay)
        filled(list)
        assertEquals("Donación de \$50 MXN (usuario 10001)", d.txt(R.id.txtMessage))
        assertEquals(2, list.adapter.count)
        tap(list, 1)
        val link = nextScreen()
        assertEquals(Intent.ACTION_VIEW, link.action)
        // Tapping the second link opens its URL with ACTION_VIEW.
        assertEquals("$base/donar?monto=250", link.dataString)
    }

    @Test
    fun drawerItemsShowTheConfiguredCatalogues() {
        AppConstants.channelsUrl = "$base/Catalogo/Canales"; AppConstants.moviesUrl = "$base/Catalogo/Peliculas"
        try {
            signIn()
            val a = open<MainActivity>()
            // Each pair of drawer item, expected fragment and expected names is checked in turn on
            // the same screen.
            for ((item, cls, names) in listOf(Triple(R.id.nav_Canales, ChannelsFragment::class.java, listOf("Canal Uno", "Comedia Total")),
                    Triple(R.id.nav_Peliculas, MoviesFragment::class.java, listOf("Cine Clásico", "Estrenos HD")))) {
                a.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
                val shownFragment = { a.supportFragmentManager.findFragmentById(R.id.detail_fragment_container) }
                // Waits until the container holds the fragment of the expected class, since the
                // swap is not immediate.
                waitUntil { shownFragment()?.javaClass == cls }
                // The fragment's root view is the list itself.
                val list = shownFragment()!!.view as ListView
                filled(list)
                assertEquals(names, shown(list))
            }
        } finally { AppConstants.channelsUrl = ""; AppConstants.moviesUrl = "" }
    }

    @Test
    fun publicCallsNothingCallsReadRealAnswersAndRejectBadInput() {
        signIn()
        // Each server is flattened to idS|name|nivel|cmd, so one comparison checks every field and
        // the order.
        assertEquals(listOf("1|Servidor Principal|1|$base/streams/serie5-s1.m3u8", "2|Servidor Respaldo|2|$base/streams/serie5-s2.m3u8"),
            AppUtils.obtenerServidores(post("/Serie/Servidores", """{"CodCanal":105}""")).map { "${it.idS}|${it.name}|${it.nivel}|${it.cmd}" })
        val status = AppUtils.obtenerEstatusLogin(post("/Usuario/EstatusLogin", """{"Usuariofacebookid":"10001"}"""))
        assertEquals("1|Bienvenido Carlos Méndez", "${status.exists}|${status.message}")
        // facebookUserId comes back URL-encoded and encrypted; decoding it and decrypting it with
        // the stored key gives the user id.
        assertEquals("10001", AppUtils.decryptWithStoredKey(URLDecoder.decode(status.facebookUserId, "utf-8"), app))
        val media = AppUtils.obtenerDatosCatchupCallback("""{"data":[{"file":"$base/c.mp4","label":"720p","type":"mp4"}]}""").single()
        assertEquals("$base/c.mp4|720p|mp4", "${media.file}|${media.label}|${media.type}")
        // Empty text, truncated JSON, a JSON null and an entry with only IdS must each give an
        // empty result, or exists 0, rather than throwing.
        for (bad in listOf("", "{", "null", """{"Exito":true,"Data":[{"IdS":"1"}]}""")) {
            assertTrue(AppUtils.obtenerServidores(bad).isEmpty())
            assertTrue(AppUtils.obtenerDatosCatchupCallback(bad).isEmpty())
            assertEquals(0, AppUtils.obtenerEstatusLogin(bad).exists)
        }
        assertEquals("$base/x.mpd", AppUtils.ChooseUrl("http://" + backend.encryptStored("[\"$base/x.mpd\"]") + ".m3u8", ".m3u8", app))
        assertEquals("", AppUtils.ChooseUrl("http://sin-cifrar.m3u8", "", app))
        // trim() drops any trailing line break the encoder adds.
        assertEquals("aG9sYSDDsQ==", AppUtils.b64encStr("hola ñ").trim())
        assertEquals("$base/x.mpd", PlayerMedia.createDashSource(Uri.parse("$base/x.mpd"), "UA").uri.toString())
        assertNotNull(PlayerMedia.createDrmSession(UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed"), "$base/lic", false, app))
        // A DRM scheme UUID the device does not support makes the session creation throw.
        assertThrows(UnsupportedDrmException::class.java) { PlayerMedia.createDrmSession(UUID.randomUUID(), "$base/lic", false, app) }
    }

    @Test
    fun parsersAnswerEmptyOrBrokenInputWithEmptyLists() {
        signIn()
        // Category 2 lists channels 101 and 102 in that order.
        assertEquals(listOf(101, 102), AppUtils.obtenerCanales(URL("$base/Canal/Canales?categoriaid=2&usuarioid=2").readText()).map { it.codCanal })
        // An empty array, a null Data, HTML and an entry without the needed fields all parse to
        // empty lists.
        for (bad in listOf("", "[]", """{"Data":null}""", "<html>", """{"Data":[{"Name":"x"}]}""")) {
            assertTrue(AppUtils.obtenerCanales(bad).isEmpty())
            assertTrue(AppUtils.obtenerCategoriasVisibles(bad).isEmpty())
        }
        assertEquals(listOf("Entretenimiento", "Cine", "Deportes"),
            AppUtils.obtenerCategoriasVisibles(URL("$base/Categoria/Categorias?usuarioid=2").readText()).map { it.name })
        // deepCopy keeps the removal below from changing the config the backend serves to other
        // requests.
        val config = backend.data.getAsJsonObject("config").deepCopy()
        assertEquals("Valnovia TV", AppUtils.obtenerConfiguracionGeneral("""{"Data":[$config]}""").single().nombreApp)
        config.remove("urlseries")
        // A config entry without urlseries is dropped, so the list ends up empty.
        assertTrue(AppUtils.obtenerConfiguracionGeneral("""{"Data":[$config]}""").isEmpty())
    }
}
