package com.valnovia.valnovia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.facebook.login.LoginManager
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.stubserver.BackendStub
import java.net.URLEncoder
import java.net.UnknownHostException
import java.time.Duration
import okhttp3.Dns
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What Android and the network would give the app here: a stub back end on a free port of this
 * machine, named to the Firebase stand-in, and Picasso's instance, which Android would make from
 * the manifest's provider, fetching from this machine only.
 */
fun startHost(): BackendStub {
    val backend = BackendStub.start(0)
    System.setProperty("stub.backend", backend.baseUrl())
    val local = Dns { host -> if (host == "127.0.0.1") Dns.SYSTEM.lookup(host) else throw UnknownHostException(host) }
    try {
        Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication())
            .downloader(OkHttp3Downloader(OkHttpClient.Builder().dns(local).build())).build())
    } catch (alreadySet: IllegalStateException) {
    }
    return backend
}

/** Every test runs the app against a fresh stub back end, as the start program does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendStub
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = AppPreferences(app)

    @Before
    fun startBackend() {
        backend = startHost()
        // The sign-in stand-in keeps its session in statics: no test starts signed in to Facebook.
        LoginManager.getInstance().logOut()
    }

    @After
    fun stopBackend() = backend.stop()

    /** What start-up and the login screen leave stored for user 10001 (Usuarioid 2). */
    fun signIn() {
        prefs.setServerUrl(backend.baseUrl())
        prefs.setSecretKey(backend.data.getAsJsonObject("config").get("ppi").asString)
        prefs.setFacebookId(URLEncoder.encode(backend.encryptStored("10001"), "utf-8"))
        prefs.setUserId(2)
    }

    /** Runs the main looper (and lets the app's threads and the network work) until [done]. */
    fun waitUntil(seconds: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The next screen the app starts, waiting for it. */
    fun nextScreen(seconds: Long = 20): Intent {
        var next: Intent? = null
        waitUntil(seconds) { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    inline fun <reified T : Activity> open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), T::class.java)): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()
}
