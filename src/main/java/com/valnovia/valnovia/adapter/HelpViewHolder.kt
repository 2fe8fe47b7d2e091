package com.valnovia.valnovia.adapter

import android.view.View
import android.widget.TextView
import com.papax.papax.R

/** The views of one help row (item_layaut_ayuda). */
class HelpViewHolder(view: View) {
    val title: TextView = view.findViewById(R.id.txtTitulo)
    val description: TextView = view.findViewById(R.id.txtDescripcion)
}
