/*
 * Volley JSON object request that passes method, URL, body and listeners to its parent unchanged.
 * It replaces the headers with the map AppUtils.getHeaderData builds from the given context.
 */
package com.valnovia.valnovia

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valnovia.valnovia.Utilidades.AppUtils
import org.json.JSONObject

class TokenRequest(
    method: Int,
    url: String,
    body: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener,
    private val context: Context,
) : JsonObjectRequest(method, url, body, listener, errorListener) {

    /**
     * Whatever map AppUtils returns is sent as the complete header set.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return AppUtils.getHeaderData(context)
    }
}
