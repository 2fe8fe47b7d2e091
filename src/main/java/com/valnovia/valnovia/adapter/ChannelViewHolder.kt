/*
 * Looks up the views of a channel row once, when the holder is built, so binding code can reach
 * them without searching the view tree again.
 */
package com.valnovia.valnovia.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.papax.papax.R

/** The views of one channel row (item_layaut_canales). */
class ChannelViewHolder(view: View) {
    /**
     * Each property is declared non-null, so a layout lacking one of these ids fails when the
     * holder is constructed.
     */
    val container: View = view.findViewById(R.id.lytFondoCanal)
    val picture: ImageView = view.findViewById(R.id.imgLogo)
    val title: TextView = view.findViewById(R.id.txtTitulo)
    val description: TextView = view.findViewById(R.id.txtDescripcion)
    val badge: ImageView = view.findViewById(R.id.imgBadge)
    val favoriteButton: ImageView = view.findViewById(R.id.btnFavorito)
    val infoButton: ImageView = view.findViewById(R.id.btnInfo)
    val progress: ProgressBar = view.findViewById(R.id.progressFavorito)
}
