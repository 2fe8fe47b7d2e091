package com.valnovia.valnovia.Activity

import android.net.Uri
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.PlayerMedia

/**
 * The player of type 10 channels: "UrlCanal" holds an encrypted list of DASH addresses, with
 * "Extencion" as the text to strip from it; one address is chosen and played as a DASH source.
 */
class ReproductorSecundarioActivity : ReproductorActivity() {

    override fun streamUri(): Uri {
        val url = AppUtils.ChooseUrl(intent.getStringExtra("UrlCanal") ?: "", intent.getStringExtra("Extencion") ?: "", applicationContext)
        return PlayerMedia.createDashSource(Uri.parse(url), intent.getStringExtra("Ureproductor") ?: "").uri
    }
}
