/*
 * Backs a ListView of Donation entries, filling each row with a title, a time and a 200 by 200
 * center-cropped logo loaded by Picasso. getView inflates item_layaut_donacion only when no
 * recycled row is offered, and keeps the row's child views in a ListRowHolder stored as the row's
 * tag. AppPreferences is read again on every getView call, so a dark mode change shows up as rows
 * are redrawn. The list given to the constructor is kept by reference, not copied.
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
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.model.Donation
import com.squareup.picasso.Picasso

class DonationListAdapter(context: Context, donations: ArrayList<Donation>) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val items: ArrayList<Donation> = donations
    private val appContext = context

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * The position doubles as the item id, so an id stays tied to a donation only while the list
     * order doesn't change.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val prefs: AppPreferences = AppPreferences(appContext)
        var resultView: View
        val holder: ListRowHolder

        // A null convertView means ListView has no row to reuse, so a new one is inflated with
        // attachToRoot false because ListView adds the row itself; a reused row brings its holder
        // in the tag, which saves the findViewById lookups.
        if (convertView == null) {
            resultView = inflater.inflate(R.layout.item_layaut_donacion, parent, false)
            holder = ListRowHolder(resultView)
            resultView.tag = holder
        } else {
            resultView = convertView
            holder = convertView.tag as ListRowHolder
        }

        holder.titleView.text = items[position].textoTitulo
        holder.timeView.text = items[position].tiempo

        // An empty logo URL goes straight to the placeholder drawable without a network load.
        if (!items[position].imagenLogo.equals("")) {
            try {
                Picasso.get()
                    .load(items[position].imagenLogo)
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.logoView)
            } catch (e: Exception) {
                // This fallback runs only if building or starting the URL load throws
                // synchronously; a download that fails later is covered by error() in the chain
                // above.
                Picasso.get()
                    .load(R.drawable.placeholder)
                    .resize(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(holder.logoView)
            }
        } else {
            Picasso.get()
                .load(R.drawable.placeholder)
                .resize(200, 200)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(holder.logoView)
        }

        // Dark mode swaps the card background and makes both texts white, while light mode only
        // sets the title color.
        if (prefs.isDarkMode) {
            holder.cardLayout.setBackgroundResource(R.drawable.bordercanaldark)
            holder.titleView.setTextColor(Color.parseColor(appContext.getString(R.color.blanco)))
            holder.timeView.setTextColor(Color.parseColor(appContext.getString(R.color.blanco)))
        } else {
            holder.titleView.setTextColor(Color.parseColor(appContext.getString(R.color.fondonegro)))
        }

        return resultView
    }

    private class ListRowHolder(row: View?) {
        val cardLayout: CardView
        val titleView: TextView
        val logoView: ImageView
        val timeView: TextView

        init {
            // row must be non-null and hold these ids with these view types, otherwise the casts
            // throw while the holder is being built.
            cardLayout = row?.findViewById<View>(R.id.lytFondoCategoria) as CardView
            titleView = row?.findViewById<View>(R.id.txtTitulo) as TextView
            logoView = row?.findViewById<View>(R.id.imgLogo) as ImageView
            timeView = row?.findViewById<View>(R.id.txtTiempo) as TextView
        }
    }
}
