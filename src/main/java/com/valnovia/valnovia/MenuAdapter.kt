/*
 * Binds a list of BlockedCategory items to menu rows for an AdapterView. getView reuses recycled
 * rows through a MenuItemHolder kept in the row's tag. It then sets the name and a lock icon for
 * blocked items, picks an icon first by position and then by id, shows the settings and categories
 * sections on rows 0 and 3, and colors the text from the dark-mode preference.
 */
package com.valnovia.valnovia

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.model.BlockedCategory

class MenuAdapter(
    private val context: Context,
    listaDatos: ArrayList<BlockedCategory>,
) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the caller's list by reference, not a copy, so count, items and binding all read it
     * live.
     */
    private val items: ArrayList<BlockedCategory> = listaDatos

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * Ids are plain positions, so an item's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Lint's ResourceType check is suppressed because color resources are read below with
     * getString.
     */
    @SuppressLint("ResourceType")
    override fun getView(position: Int, convertView: android.view.View?, parent: ViewGroup): android.view.View {
        val row: android.view.View
        val holder: MenuItemHolder
        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // stored in the tag. Otherwise the tag must already hold a MenuItemHolder from an earlier
        // bind.
        if (convertView == null) {
            row = inflater.inflate(R.layout.item_layaut_menu, parent, false)
            holder = MenuItemHolder(row)
            row.tag = holder
        } else {
            row = convertView
            holder = convertView.tag as MenuItemHolder
        }

        // A new AppPreferences is built on every bind, so isDarkMode is checked for each row drawn.
        val preference = AppPreferences(context)
        holder.categoryText.text = items[position].name

        // Each visibility here sets both branches because a recycled row keeps whatever the
        // previous item left.
        if (items[position].isBlocked) {
            holder.blockedImage.visibility = View.VISIBLE
        } else {
            holder.blockedImage.visibility = View.GONE
        }

        when {
            position == 0 -> holder.categoryImage.setImageResource(R.drawable.ic_bloqueo)
            position == 1 -> holder.categoryImage.setImageResource(R.drawable.ic_bloqueo)
            position == 2 -> holder.categoryImage.setImageResource(R.drawable.ic_playcircle)
            position == 3 -> holder.categoryImage.setImageResource(R.drawable.ic_favoritos)
            items[position].id == 1 -> holder.categoryImage.setImageResource(R.drawable.ic_premier)
            items[position].id == 2 -> holder.categoryImage.setImageResource(R.drawable.ic_entretenimiento)
            items[position].id == 3 -> holder.categoryImage.setImageResource(R.drawable.ic_infantil)
            items[position].id == 4 -> holder.categoryImage.setImageResource(R.drawable.ic_mundoycultura)
            items[position].id == 5 -> holder.categoryImage.setImageResource(R.drawable.ic_cine)
            items[position].id == 6 -> holder.categoryImage.setImageResource(R.drawable.ic_series)
            items[position].id == 7 -> holder.categoryImage.setImageResource(R.drawable.ic_deportes)
            items[position].id == 8 -> holder.categoryImage.setImageResource(R.drawable.ic_noticias)
            items[position].id == 9 -> holder.categoryImage.setImageResource(R.drawable.ic_musica)
            items[position].id == 10 -> holder.categoryImage.setImageResource(R.drawable.ic_usaespana)
            items[position].id == 11 -> holder.categoryImage.setImageResource(R.drawable.ic_usaespana)
            items[position].id == 12 -> holder.categoryImage.setImageResource(R.drawable.ic_adultos)
            items[position].id == 21 -> holder.categoryImage.setImageResource(R.drawable.ic_vchoras)
            items[position].id == 22 -> holder.categoryImage.setImageResource(R.drawable.ic_usaespana)
            items[position].id == 46 -> holder.categoryImage.setImageResource(R.drawable.ic_religion)
            else -> holder.categoryImage.setImageResource(R.drawable.ic_cine) 
        }

        // Only row 0 shows the settings section and only row 3 the categories section, so a list
        // of under four rows never shows the latter.
        if (position == 0) {
            holder.settingsLayout.visibility = View.VISIBLE
        } else {
            holder.settingsLayout.visibility = View.GONE
        }

        if (position == 3) {
            holder.categoriesLayout.visibility = View.VISIBLE
        } else {
            holder.categoriesLayout.visibility = View.GONE
        }

        // Dark mode uses blanco for all three texts and light mode uses fondonegro. Each color
        // must resolve to a string parseColor accepts, or it throws.
        if (preference.isDarkMode) {
            holder.categoryText.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.settingsText.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
            holder.categoriesText.setTextColor(Color.parseColor(context.getString(R.color.blanco)))
        } else {
            holder.categoryText.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.settingsText.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
            holder.categoriesText.setTextColor(Color.parseColor(context.getString(R.color.fondonegro)))
        }

        return row
    }
}
