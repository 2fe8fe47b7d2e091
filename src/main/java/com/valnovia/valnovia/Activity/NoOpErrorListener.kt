package com.valnovia.valnovia.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Volley error listener that ignores every error.
 */
internal class NoOpErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        // Do nothing
    }

    /**
     * Stateless, so one shared instance is reused.
     */
    companion object {
        //Provide the singleton instance of this class
        val instance = NoOpErrorListener()
    }
}
