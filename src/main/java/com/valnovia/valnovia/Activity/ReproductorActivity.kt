package com.valnovia.valnovia.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppPreferences

/**
 * Plays "UrlCanal" on the framework's VideoView with the channel's user agent ("Ureproductor")
 * and referer ("Refer"). When a default player was chosen in ReproductorDefault, the stream goes
 * to that app instead.
 */
open class ReproductorActivity : AppCompatActivity() {

    /**
     * A missing extra parses as an empty Uri.
     */
    protected open fun streamUri(): Uri = Uri.parse(intent.getStringExtra("UrlCanal") ?: "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reproductor)
        findViewById<TextView>(R.id.txtTituloBar).text = intent.getStringExtra("Titulo")
        val uri = streamUri()
        val player = AppPreferences(applicationContext).getSelectedPlayer()
        if (player != null) {
            // Only the URI goes to the external player; the user agent and referer headers are
            // built after this branch and used by the VideoView alone.
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*").setPackage(player))
            finish()
            return
        }
        val headers = HashMap<String, String>()
        // Missing or empty extras add no header, so an empty map means a plain request.
        intent.getStringExtra("Ureproductor")?.takeIf { it != "" }?.let { headers["User-Agent"] = it }
        intent.getStringExtra("Refer")?.takeIf { it != "" }?.let { headers["Referer"] = it }
        val video = findViewById<VideoView>(R.id.videoView)
        findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.VISIBLE
        // The loading overlay stays up until the video is prepared.
        video.setOnPreparedListener { findViewById<RelativeLayout>(R.id.lytCargando).visibility = View.GONE }
        video.setVideoURI(uri, headers)
        video.start()
    }
}
