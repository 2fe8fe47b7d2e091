package com.valnovia.valnovia.Activity

import android.content.Context
import com.valnovia.valnovia.Utilidades.AppUtils
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * Keeps a Context only so getHeaders() can build the auth headers from it.
 */
class TokenJsonRequest : JsonObjectRequest {
    private val context: Context

    constructor(
        method: Int,
        url: String,
        jsonBody: JSONObject?,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener,
        context: Context
    ) : super(method, url, jsonBody, listener, errorListener) {
        this.context = context
    }

    // request headers carrying the auth token
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return AppUtils.getHeaderData(context)
    }
}
