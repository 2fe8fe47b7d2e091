/*
 * Builds a bare ListView in code, colours it from the stored dark-mode flag, and fills it
 * asynchronously from a JSON catalogue fetched through the app's shared Volley queue. A subclass
 * changes only the address by overriding catalogUrl, as MoviesFragment does.
 */
package com.valnovia.valnovia.player

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppConstants
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.adapter.ChannelAdapter
import org.json.JSONObject

/** The channel catalogue that the configuration names, in a list whose rows play on tap. */
open class ChannelsFragment : Fragment() {

    /**
     * This is read once per onCreateView, so a subclass's override decides which catalogue each
     * new view shows.
     */
    protected open fun catalogUrl(): String = AppConstants.channelsUrl

    /**
     * The colour resource is read with getString below, which lint flags as a wrong resource type.
     */
    @SuppressLint("ResourceType")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        // Color.parseColor takes the colour resource's text form, such as #RRGGBB, so the resource
        // must resolve to a colour value written that way.
        val background = if (AppPreferences(requireContext()).isDarkMode) R.color.fondonegro else R.color.blanco
        list.setBackgroundColor(Color.parseColor(getString(background)))
        // The list is returned empty straight away and gets its adapter only when the response
        // arrives. The error listener does nothing, so a failed request leaves the list empty.
        AppUtils.requestQueue(requireContext()).add(JsonObjectRequest(Request.Method.GET, catalogUrl(), null,
            Response.Listener<JSONObject> { response ->
                list.adapter = ChannelAdapter(requireActivity(), AppUtils.obtenerCanales(response.toString()), false, false, true)
            },
            Response.ErrorListener { }))
        return list
    }
}
