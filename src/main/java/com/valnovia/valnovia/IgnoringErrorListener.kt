/*
 * Volley error listener that drops every error it receives and does nothing.
 */
package com.valnovia.valnovia

import com.android.volley.Response
import com.android.volley.VolleyError

internal object IgnoringErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
    }
}
