package com.valnovia.valnovia.player

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import com.valnovia.valnovia.Activity.ReproductorActivity
import com.valnovia.valnovia.Activity.ReproductorSecundarioActivity

/**
 * A channel row's long press: which player plays it. The arguments hold the channel's fields as
 * strings, which is how the player screens read them.
 */
class PlayerDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val players = arrayOf(ReproductorActivity::class.java, ReproductorSecundarioActivity::class.java)
        return AlertDialog.Builder(activity)
            .setTitle(arguments.getString("Titulo"))
            .setItems(arrayOf("Reproductor", "Reproductor secundario")) { _, which ->
                startActivity(Intent(activity, players[which]).putExtras(arguments))
            }
            .create()
    }
}
