package com.valnovia.valnovia

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.facebook.login.LoginManager
import com.squareup.picasso.PicassoProvider
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.stubserver.BackendStub
import java.net.URLEncoder
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Every test runs the app against a fresh stub back end, as the start program does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: BackendStub
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = AppPreferences(app)

    @Before
    fun startBackend() {
        backend = BackendStub.start(0)
        System.setProperty("stub.backend", backend.baseUrl())
        // Android creates the manifest's providers at start; Robolectric doesn't. Picasso takes its context from its own.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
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
