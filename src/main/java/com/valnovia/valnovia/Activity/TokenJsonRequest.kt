package com.valnovia.valnovia.Activity

import android.content.Context
import com.valnovia.valnovia.Utilidades.AppUtils
import d.a.a.p
import d.a.a.w.k
import org.json.JSONObject

/**
 * Keeps a Context only so G() can build the auth headers from it.
 */
class TokenJsonRequest : k {
    private val context: Context

    constructor(
        method: Int,
        url: String,
        jsonBody: JSONObject?,
        listener: p.b_2<JSONObject>,
        errorListener: p.a_2,
        context: Context
    ) : super(method, url, jsonBody, listener, errorListener) {
        this.context = context
    }

    // request headers carrying the auth token
    @Throws(d.a.a.a_2::class)
    override fun G(): Map<String, String> {
        return AppUtils.buildAuthHeaders(context)
    }
}
