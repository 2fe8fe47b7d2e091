/*
 * Shows a list of BlockedCategory items as rows, each with a name, a blocked marker and a tappable
 * label that switches the category between blocked and unblocked. A tap changes the item's flag in
 * the shared list and restyles the row at once. Then setCategoryBlocked posts the new state to the
 * server with Volley. The row's loading overlay stays visible until the success or error listener
 * hides it. Rows are reused through a holder kept in the view tag, and the dark mode preference is
 * read on every bind to pick the background and title colour.
 */
package com.valnovia.valnovia.Activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.model.BlockedCategory

import org.json.JSONException
import org.json.JSONObject

import java.net.URLDecoder

class BlockedCategoryAdapter(
    private val context: Context,
    listaDatos: ArrayList<BlockedCategory>
) : BaseAdapter() {
    private val inflater: LayoutInflater
    private val categories: ArrayList<BlockedCategory>

    /**
     * Caches the row's child views, looked up once when the row is inflated, so recycled rows skip
     * findViewById. A null view or an id missing from the layout makes the cast throw here.
     */
    private class BlockedCategoryHolder(view: View?) {
        private val categoryLayout: RelativeLayout
        val blockText: TextView?
        private val loadingLayout: RelativeLayout
        private val titleText: TextView
        private val blockedImage: ImageView
        fun getCategoryLayout(): RelativeLayout {
            return categoryLayout!!
        }

        fun getTitle(): TextView {
            return titleText!!
        }

        fun getBlockedImage(): ImageView {
            return blockedImage!!
        }

        fun getLoadingLayout(): RelativeLayout {
            return loadingLayout!!
        }

        init {
            categoryLayout =
                view?.findViewById<View>(R.id.lytFondoCategoria) as RelativeLayout
            loadingLayout =
                view?.findViewById<View>(R.id.lytCargandoItem) as RelativeLayout
            titleText = view?.findViewById<View>(R.id.txtTitulo) as TextView
            blockedImage = view?.findViewById<View>(R.id.imgBloqueda) as ImageView
            blockText = view?.findViewById<View>(R.id.txtBloqueo) as TextView
        }
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getItem(i: Int): Any {
        return categories[i]
    }

    /**
     * The id is the position itself, so it names a slot in the list rather than a particular
     * category.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * ResourceType is suppressed because colour resource ids are passed to getString further down.
     * That call returns the colour as a string such as a hex value, which Color.parseColor then
     * reads.
     */
    @SuppressLint("ResourceType")
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        var row: View? = view
        val holder: BlockedCategoryHolder
        val preferences: AppPreferences = AppPreferences(context)
        // A null convertView means there is no row to recycle, so a new row is inflated and gets
        // its own holder. Otherwise the holder that was stored earlier is read back from the tag.
        if (row == null) {
            row = inflater.inflate(
                R.layout.item_layaut_categoriabloqueada,
                viewGroup,
                false
            )
            holder = BlockedCategoryHolder(row)
            row.setTag(holder)
        } else {
            holder = row.tag as BlockedCategoryHolder
        }
        holder.getTitle()!!.setText(categories[position].getName())
        // Blocked items get bordercategoria, a visible marker and the label "Mostrar". Unblocked
        // items get bordercanal, a hidden marker and "Ocultar".
        if (categories[position].isBlocked()) {
            holder.getCategoryLayout()!!
                .setBackgroundResource(R.drawable.bordercategoria)
            holder.getBlockedImage().setVisibility(View.VISIBLE)
            holder.blockText!!.setText("Mostrar")
        } else {
            holder.getCategoryLayout()!!.setBackgroundResource(R.drawable.bordercanal)
            holder.getBlockedImage().setVisibility(View.GONE)
            holder.blockText!!.setText("Ocultar")
        }
        // A new listener is attached on every bind and captures this position and holder, so a
        // recycled row always toggles the item it is showing now.
        holder.blockText!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The model and the row change before the request is sent, so the UI does not wait
                // for the server. Unblocking sends 0 and blocking sends 1.
                if (categories!![position].isBlocked()) {
                    categories!![position].setBlocked(false)
                    holder.getCategoryLayout()!!
                        .setBackgroundResource(R.drawable.bordercanal)
                    holder.getBlockedImage().setVisibility(View.GONE)
                    holder.blockText!!.setText("Ocultar")
                    setCategoryBlocked(categories!![position].getId(), 0, holder)
                } else {
                    categories!![position].setBlocked(true)
                    holder.getCategoryLayout()!!
                        .setBackgroundResource(R.drawable.bordercategoria)
                    holder.getBlockedImage().setVisibility(View.VISIBLE)
                    holder.blockText!!.setText("Mostrar")
                    setCategoryBlocked(categories!![position].getId(), 1, holder)
                }
            }
        })
        // This runs after the block styling, so in dark mode the background chosen above is
        // replaced by bordercanaldark. The title colour depends only on the preference.
        val isDark: Boolean = preferences.isDarkMode
        if (isDark) {
            holder.getCategoryLayout()!!
                .setBackgroundResource(R.drawable.bordercanaldark)
            holder.getTitle()!!.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
        } else {
            holder.getTitle()!!.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
        }
        return row!!
    }

    /**
     * Runs after the property declarations and fills in the val properties from the constructor
     * arguments.
     */
    init {
        inflater = LayoutInflater.from(context)
        categories = listaDatos
    }

    // Sends the new blocked state of a category to the server, showing the row's loading view meanwhile
    private fun setCategoryBlocked(
        id: Int,
        blocked: Int,
        holder: BlockedCategoryHolder
    ) {
        val requestQueue: RequestQueue = AppUtils.requestQueue(context)
        val apiUrls: ApiUrls = ApiUrls(context)
        val url: String = apiUrls.getBlockCategoryUrl()
        val jsonBody: JSONObject = JSONObject()
        // The stored Facebook id is URL-decoded as UTF-8 before it is sent. If a put throws, the
        // stack trace is printed and the request still goes out with whatever fields were already
        // added.
        try {
            val preferences: AppPreferences = AppPreferences(context)
            jsonBody.put(
                "Usuariofacebookid",
                URLDecoder.decode(preferences.getFacebookId(), "utf-8")
            )
            jsonBody.put("Categoriabloqueadausuarioid", 0)
            jsonBody.put("Categorialiveid", id)
            jsonBody.put("Usuarioid", preferences.getUserId())
            jsonBody.put("Bloqueada", blocked)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The overlay is shown before the request is queued. Both listeners get the same holder so
        // that either one can hide it.
        holder.getLoadingLayout().setVisibility(View.VISIBLE)
        val jsonRequest: JsonObjectRequest = JsonObjectRequest(
            Request.Method.POST,
            url,
            jsonBody,
            BlockedCategoryAdapter.BlockSuccessListener(holder),
            BlockedCategoryAdapter.BlockErrorListener(holder)
        )
        requestQueue.add(jsonRequest)
    }

    /**
     * Both listeners only hide the overlay. The response body and the error are not read, and the
     * item's local flag stays as the tap set it.
     */
    private class BlockSuccessListener(private val holder: BlockedCategoryHolder) :
        Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            holder.getLoadingLayout().setVisibility(View.GONE)
        }
    }

    private class BlockErrorListener(private val holder: BlockedCategoryHolder) :
        Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            holder.getLoadingLayout().setVisibility(View.GONE)
        }
    }
}
