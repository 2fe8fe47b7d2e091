package com.valnovia.valnovia.Activity

import android.view.View
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Hides the loading overlay shown by loadAyudas and says that the list could not be loaded.
 */
internal class AyudaActivityErrorListener(private val overlay: View) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        overlay.visibility = View.GONE
        Toast.makeText(overlay.context, "Ocurrio un error al consultar las ayudas", Toast.LENGTH_SHORT).show()
    }
}
