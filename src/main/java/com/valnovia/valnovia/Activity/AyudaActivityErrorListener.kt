package com.valnovia.valnovia.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Ignores every error; the loading overlay shown by loadAyudas stays as it is.
 */
internal object AyudaActivityErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {}
}
