/*
 * Registers a callback on the Facebook LoginButton; it only fires because onActivityResult passes
 * the result to the same CallbackManager. onSuccess hands the access token to consultarEstatus,
 * which posts through the shared Volley queue. Its listener writes the session into
 * AppPreferences, then starts MainActivity and finishes. A failed request only hides the loading
 * overlay and shows a toast, so the user stays here and can try again.
 */
package com.valnovia.valnovia.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.Profile
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.papax.papax.R
import com.valnovia.valnovia.MainActivity
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import org.json.JSONObject

/**
 * Sign-in: after Facebook's login the server tells the user's id as it knows it and whether the
 * user is registered; both are stored with the profile, then MainActivity opens with the promo
 * extras this screen was given.
 */
class Login_Activity : AppCompatActivity() {
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<LoginButton>(R.id.btnLoginFacebook).registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                consultarEstatus(result.accessToken)
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {
                Toast.makeText(applicationContext, "No fue posible iniciar sesión", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this call, neither onSuccess nor onError ever runs.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    private fun consultarEstatus(token: AccessToken) {
        // When no current profile is set, the name is "" and that empty name is both sent and
        // stored.
        val name = Profile.getCurrentProfile()?.name ?: ""
        val body = JSONObject()
        body.put("Usuariofacebookid", token.userId)
        body.put("Nombre", name)
        // Only the error listener hides this overlay again; on success the activity finishes
        // instead.
        findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.VISIBLE
        AppUtils.requestQueue(this).add(JsonObjectRequest(Request.Method.POST, ApiUrls(applicationContext).loginStatusUrl, body,
            Response.Listener<JSONObject> { response ->
                val status = AppUtils.obtenerEstatusLogin(response.toString())
                val prefs = AppPreferences(applicationContext)
                // The id stored is the one in the server's answer, not the token.userId sent
                // above.
                prefs.setFacebookId(status.facebookUserId)
                prefs.setRegistrationStatus(status.exists)
                // The profile carries no e-mail address, so none is stored here.
                prefs.setName(name)
                // The stored token is the Facebook access token string, not a value from the
                // server.
                prefs.setToken(token.token)
                prefs.setLoggedIn(true)
                findViewById<TextView>(R.id.txtMensajeLogin).text = status.message
                val main = Intent(applicationContext, MainActivity::class.java)
                // With no extras nothing is copied; otherwise every extra this screen received
                // goes on to MainActivity.
                intent.extras?.let { main.putExtras(it) }
                startActivity(main)
                // Finishing takes the login screen off the back stack, so going back from
                // MainActivity does not return here.
                finish()
            },
            Response.ErrorListener {
                findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE
                Toast.makeText(applicationContext, "Ocurrio un error favor de intentar nuevamente", Toast.LENGTH_SHORT).show()
            }))
    }
}
