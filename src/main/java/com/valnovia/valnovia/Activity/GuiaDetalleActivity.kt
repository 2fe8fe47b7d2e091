/*
 * Shows the detail of one guide entry. onCreate reads its text and timing numbers from the intent
 * extras, shows ads as AppPreferences selects, wires a reminder button and a back button, fills
 * the text views and then calls updateCountdown. The reminder asks AppUtils to post a notification
 * once minutesUntilStart minutes have passed. updateCountdown splits minutesUntilStart into hours
 * and minutes still to go before the start. When that is zero or less, it shows the
 * minutesRemaining and progress values passed in by the caller instead.
 */
package com.valnovia.valnovia.Activity

import android.os.Bundle
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.StartAppAd

class GuiaDetalleActivity : AppCompatActivity() {

    private var schedule: String = ""
    private var description: String = ""
    var channelName: String = ""
        private set
    var guideTitle: String = ""
        private set
    private var guideId: String = ""
    /**
     * Minutes until the entry starts; updateCountdown treats zero or less as already started.
     */
    var minutesUntilStart: Int = 0
        private set
    private var progress: Int = 0
    private var minutesRemaining: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalleguia)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val prefs = AppPreferences(applicationContext)
        val intentExtras = intent.extras
        if (intentExtras != null) {
            // Each key must be present with exactly this type (Int for TiempoEmpezar and Progreso,
            // Long for MinutosRestantes), or the cast throws. Without any extras, every field
            // keeps its default, so the countdown shows zero time remaining.
            guideId = intentExtras["GuiaID"] as String
            guideTitle = intentExtras["Titulo"] as String
            description = intentExtras["Descripcion"] as String
            schedule = intentExtras["Horario"] as String
            channelName = intentExtras["NombreCanal"] as String
            minutesUntilStart = intentExtras["TiempoEmpezar"] as Int
            progress = intentExtras["Progreso"] as Int
            minutesRemaining = intentExtras["MinutosRestantes"] as Long
        }

        // adMode 0 shows a full-screen ad on opening. adProvider 5 or 6 picks the AppUtils ad path
        // and any other value picks StartApp. The banner below follows the same provider split but
        // ignores adMode.
        if (prefs.adMode == 0) {
            if (prefs.adProvider == 5 || prefs.adProvider == 6) {
                AppUtils.loadUnityAd(this, prefs.adAppId)
            } else {
                StartAppAd.showAd(this)
            }
        }

        if (prefs.adProvider == 5 || prefs.adProvider == 6) {
            AppUtils.showBanner(this, prefs.bannerId, findViewById<RelativeLayout>(R.id.lytBanner))
        } else {
            // The container gets a fixed height of 160 pixels before a StartApp banner is added at
            // its bottom centre.
            findViewById<RelativeLayout>(R.id.lytBanner).layoutParams.height = 160
            val banner = Banner(this)
            val bannerParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            findViewById<RelativeLayout>(R.id.lytBanner).addView(banner, bannerParams)
        }

        findViewById<FloatingActionButton>(R.id.btnReminder).setOnClickListener {
            // Turns minutes into milliseconds, so 15 minutes gives 900000, and zero or a negative
            // value gives a delay of zero or less.
            val delay = minutesUntilStart * 60 * 1000
            val notification = AppUtils.createNotification(applicationContext, guideTitle, channelName)
            AppUtils.scheduleNotification(applicationContext, notification, delay)
            Toast.makeText(applicationContext, "Recordatorio Agregado", Toast.LENGTH_LONG).show()
        }

        findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.txtHorario).text = schedule
        findViewById<TextView>(R.id.txtTitulo).text = guideTitle
        findViewById<TextView>(R.id.txtSinopsis).text = description

        updateCountdown()
    }

    private fun updateCountdown() {
        // For example, 135 minutes gives 2 hours and 15 minutes; -30 gives 0 and -30, which counts
        // as started.
        var hoursLeft = minutesUntilStart / 60
        var minutesLeft = minutesUntilStart % 60

        var hoursText = ""
        var minutesText = ""

        // Once the start time has passed, show the time that is still left
        if (hoursLeft <= 0 && minutesLeft <= 0) {
            findViewById<TextView>(R.id.txtMuyPronto).text = "Tiempo Restante"
            // For 75 remaining minutes this shows 1 Hora(s) and 15 Minuto(s) and uses the progress
            // extra unchanged; setting hoursText here makes the block below skip.
            hoursLeft = minutesRemaining.toInt() / 60
            minutesLeft = minutesRemaining.toInt() % 60
            hoursText = "$hoursLeft Hora(s)"
            minutesText = "$minutesLeft Minuto(s)"
            findViewById<ProgressBar>(R.id.circularProgressbar).progress = progress
        }

        // Negative values are clamped to zero for the checks and the progress maths that follow.
        if (hoursLeft < 0) hoursLeft = 0
        if (minutesLeft < 0) minutesLeft = 0

        // Only reached while the start is still ahead. progress reflects how much of the 24 hour
        // window before the start has gone by; for example, 90 minutes to go passes 1350 and 1440
        // to AppUtils.percentOf.
        if (hoursText == "") {
            val totalMinutes = 24 * 60
            val untilStart = (hoursLeft * 60) + minutesLeft
            progress = AppUtils.percentOf(
                (totalMinutes - untilStart).toLong(),
                totalMinutes.toLong()
            )
            findViewById<ProgressBar>(R.id.circularProgressbar).progress = progress
            hoursText = "$hoursLeft Hora(s)"
            minutesText = "$minutesLeft Minuto(s)"
        }

        // The hours text is blanked when less than one hour is left, so a zero hours count is
        // never shown.
        findViewById<TextView>(R.id.txtTiempoComenzar).text = if (hoursLeft > 0) hoursText else ""
        findViewById<TextView>(R.id.txtTiempoComenzarMinutos).text = minutesText
    }
}
