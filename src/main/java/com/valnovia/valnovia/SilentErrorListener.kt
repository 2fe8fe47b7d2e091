/*
 * Volley error listener whose callback ignores the error entirely.
 */
package com.valnovia.valnovia

import com.android.volley.Response
import com.android.volley.VolleyError

internal object SilentErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
    }
}
