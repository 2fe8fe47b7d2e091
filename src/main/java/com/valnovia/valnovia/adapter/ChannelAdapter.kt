/*
 * Fills a ListView with one row per Channel and wires each row's actions. A tap opens
 * SeriesActivity for tipo 3, or otherwise hands the channel to AppUtils.verReproductor. A long
 * press opens PlayerDialog with the channel's fields as string arguments. The star toggles the
 * favourite flag and posts it to the server, and the info button opens the channel detail.
 * Constructor flags decide whether a tap finishes the host Activity and whether the favourite and
 * info buttons appear, and theme colours are read from AppPreferences on every bind.
 */
package com.valnovia.valnovia.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.papax.papax.R
import com.valnovia.valnovia.Activity.SeriesActivity
import com.valnovia.valnovia.Utilidades.ApiUrls
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.model.Channel
import com.valnovia.valnovia.player.PlayerDialog
import com.squareup.picasso.Picasso
import org.json.JSONException
import org.json.JSONObject

/**
 * context must be an Activity when finishOnClick is true or a row is long-pressed, because both
 * paths cast it. channels is read for display and written by the favourite toggle.
 */
class ChannelAdapter(
    private val context: Context,
    private val channels: ArrayList<Channel>,
    private val finishOnClick: Boolean,
    private val showFavorite: Boolean,
    private val showInfoButton: Boolean
) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return channels.size
    }

    override fun getItem(position: Int): Any {
        return channels[position]
    }

    override fun getItemId(position: Int): Long {
        // The row position serves as the id, so an id follows the position, not the channel, when
        // the list changes.
        return position.toLong()
    }

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val prefs = AppPreferences(context)

        // A fresh row is inflated on every call and convertView is not used, so each row's
        // listeners capture only this position.
        val rowView = inflater.inflate(R.layout.item_layaut_canales, parent, false)
        val holder = ChannelViewHolder(rowView)
        rowView.tag = holder

        holder.title.text = channels[position].titulo
        holder.description.text = channels[position].descripcion

        // The badge is hidden for channels that are not blocked. Blocked ones keep the layout's
        // own visibility.
        if (!channels[position].isBloqueada) {
            holder.badge.visibility = View.GONE
        }

        // Only the favourite state sets an image here. A non-favourite row keeps the layout's
        // default star.
        if (channels[position].isFavorito) {
            holder.favoriteButton.setImageResource(R.drawable.stary)
        }

        // A null or empty guide id shows the ic_infonone icon, and anything else shows ic_info.
        // The click listener is attached either way.
        if (channels[position].guiaId == null || channels[position].guiaId.equals("")) {
            holder.infoButton.setImageResource(R.drawable.ic_infonone)
        } else {
            holder.infoButton.setImageResource(R.drawable.ic_info)
        }

        if (showFavorite) {
            holder.favoriteButton.visibility = View.VISIBLE
        } else {
            holder.favoriteButton.visibility = View.GONE
        }

        if (showInfoButton) {
            holder.infoButton.visibility = View.VISIBLE
        } else {
            holder.infoButton.visibility = View.GONE
        }

        // An empty logo string loads the placeholder directly. The catch covers Picasso throwing
        // at call time and falls back to the same placeholder, while a load that fails later shows
        // the error drawable.
        if (!channels[position].logo.equals("")) {

            try {
                Picasso.get()
                    .load(channels[position].logo)
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.picture)
            } catch (e: Exception) {
                Picasso.get()
                    .load(R.drawable.placeholder)
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.picture)
            }
        } else {
            Picasso.get()
                .load(R.drawable.placeholder)
                .resize(200, 200)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(holder.picture)
        }

        rowView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // tipo 3 channels go to SeriesActivity with their fields as typed extras.
                // FLAG_ACTIVITY_NEW_TASK lets the start work even when context is not an Activity.
                if (channels[position].tipo == 3) {
                    val intent = Intent(context, SeriesActivity::class.java)
                    intent.putExtra("CodCanal", channels[position].codCanal)
                    intent.putExtra("Titulo", channels[position].titulo)
                    intent.putExtra("Descripcion", channels[position].descripcion)
                    intent.putExtra("UrlCanal", channels[position].urlCanal)
                    intent.putExtra("CategoriaLiveID", channels[position].categoriaLiveId)
                    intent.putExtra("Tipo", channels[position].tipo)
                    intent.putExtra("Logo", channels[position].logo)
                    intent.putExtra("Numero", channels[position].number)
                    intent.putExtra("Ureproductor", channels[position].ureproductor)
                    intent.putExtra("Number", channels[position].number)
                    intent.putExtra("Refer", channels[position].refer)
                    intent.putExtra("Extencion", channels[position].extencion)
                    intent.putExtra("UrlPage", channels[position].urlPage)
                    intent.putExtra("Contrasena", channels[position].contrasena)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } else {
                    AppUtils.verReproductor(channels[position], context)
                }

                // This runs after either branch, so the new screen is started before the host
                // closes.
                if (finishOnClick) {
                    (context as Activity).finish()
                }
            }
        })

        rowView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val manager = (context as Activity).fragmentManager
                val dialog = PlayerDialog()
                val args = Bundle()
                // Unlike the tap path, every argument here is a string, so numeric fields are
                // converted with toString.
                args.putString("CodCanal", channels[position].codCanal.toString())
                args.putString("Titulo", channels[position].titulo)
                args.putString("Descripcion", channels[position].descripcion)
                args.putString("UrlCanal", channels[position].urlCanal)
                args.putString("CategoriaLiveID", channels[position].categoriaLiveId.toString())
                args.putString("Tipo", channels[position].tipo.toString())
                args.putString("Ureproductor", channels[position].ureproductor)
                args.putString("Number", channels[position].number.toString())
                args.putString("Refer", channels[position].refer)
                args.putString("Extencion", channels[position].extencion)
                args.putString("UrlPage", channels[position].urlPage)
                args.putString("Contrasena", channels[position].contrasena)
                dialog.setArguments(args)
                dialog.show(manager, "simple dialog")
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true
            }
        })

        holder.favoriteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag and the icon flip before the server call and are not rolled back if it
                // fails, so the row shows the new state at once.
                if (channels[position].isFavorito) {
                    channels[position].isFavorito = false
                    holder.favoriteButton.setImageResource(R.drawable.starg)
                } else {
                    channels[position].isFavorito = true
                    holder.favoriteButton.setImageResource(R.drawable.stary)
                }
                postChannelRequest(channels[position].codCanal, holder)
            }
        })

        holder.infoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.abrirDetalleCanal(channels[position], context)
            }
        })

        // Colours are stored as colour string resources and parsed here. Dark mode uses the dark
        // border with blanco text; otherwise the light border is used with fondonegro text.
        if (prefs.isDarkMode) {
            holder.container.setBackgroundResource(R.drawable.bordercanaldark)
            holder.title.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.description.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
        } else {
            holder.container.setBackgroundResource(R.drawable.bordercanal)
            holder.title.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.description.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
        }

        return rowView
    }

    /**
     * Both ids pass through encryptWithStoredKey before sending. The row's progress view is shown
     * while the call is in flight, and either listener hides it.
     */
    private fun postChannelRequest(channelCode: Int, holder: ChannelViewHolder) {

        val requestQueue = AppUtils.requestQueue(context)
        val favoriteUrl = ApiUrls(context).favoriteUrl
        val userId = AppUtils.encryptWithStoredKey(
            AppPreferences(context).userId.toString(),
            context
        )
        // For example, channelCode 42 is sent as the encrypted form of the string "42".
        val encryptedChannel =
            AppUtils.encryptWithStoredKey(channelCode.toString(), context)

        val json = JSONObject()
        try {
            json.put("ChannelidS", encryptedChannel)
            json.put("UsuarioidS", userId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        holder.progress.visibility = View.VISIBLE
        val request = JsonObjectRequest(
            Request.Method.POST,
            favoriteUrl,
            json,
            HideProgressResponseListener(holder),
            HideProgressErrorListener(holder)
        )
        requestQueue.add(request)
    }

    /**
     * Keeps the row's holder so that the spinner on the row that was tapped, not on any other row,
     * is the one hidden.
     */
    private class HideProgressResponseListener(private val holder: ChannelViewHolder) :
        Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            holder.progress.visibility = View.GONE
        }
    }

    private class HideProgressErrorListener(private val holder: ChannelViewHolder) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            holder.progress.visibility = View.GONE
        }
    }
}
