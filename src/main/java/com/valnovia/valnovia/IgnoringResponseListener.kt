/*
 * Volley response listener that discards each JSON response it is given.
 */
package com.valnovia.valnovia

import com.android.volley.Response
import org.json.JSONObject

internal object IgnoringResponseListener : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
    }
}
