/*
 * Lists installed apps as candidate players and marks the one whose package name is stored as the
 * selected player in AppPreferences. Each bind copies that preference into the item's selected
 * field. A card tap stores or clears the package name and then calls reloadAdapter, which queries
 * the installed apps again and puts a new ReproductorAdapter on the ListView. The ListView and the
 * NameEntry list are kept only so they can be handed to that new adapter. The dark mode
 * preference, read on every bind, sets the background and title colour.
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
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.papax.papax.R
import com.valnovia.valnovia.Utilidades.AppPreferences
import com.valnovia.valnovia.Utilidades.AppUtils
import com.valnovia.valnovia.Utilidades.InstalledApp
import com.valnovia.valnovia.model.NameEntry

class ReproductorAdapter(
    private val context: Context,
    listaDatos: ArrayList<InstalledApp>,
    lstReproductores: ListView,
    listaReproductores: ArrayList<NameEntry>
) : BaseAdapter() {
    private val inflater: LayoutInflater
    private val apps: ArrayList<InstalledApp>
    private val listView: ListView
    private val reproductores: ArrayList<NameEntry>

    /**
     * Caches the card's child views once per inflated row, and the row's tag carries it to later
     * binds. A null view or a missing id makes a cast throw.
     */
    private class ReproductorHolder(view: View?) {
        private val card: CardView
        fun getCard(): CardView {
            return card!!
        }

        private val loadingLayout: RelativeLayout
        private val titleText: TextView
        fun getTitle(): TextView {
            return titleText!!
        }

        private val selectedImage: ImageView
        fun getSelectedImage(): ImageView {
            return selectedImage!!
        }

        val selectText: TextView?
        val logoImage: ImageView

        fun getLoadingLayout(): RelativeLayout {
            return loadingLayout!!
        }

        init {
            card = view?.findViewById<View>(R.id.lytFondoCategoria) as CardView
            loadingLayout =
                view?.findViewById<View>(R.id.lytCargandoItem) as RelativeLayout
            titleText = view?.findViewById<View>(R.id.txtTitulo) as TextView
            selectedImage = view?.findViewById<View>(R.id.imgBloqueda) as ImageView
            selectText = view?.findViewById<View>(R.id.txtBloqueo) as TextView
            logoImage = view?.findViewById<View>(R.id.imgLogo) as ImageView
        }
    }

    override fun getCount(): Int {
        return apps.size
    }

    /**
     * The `!!` throws if the list holds a null entry at this index.
     */
    override fun getItem(i: Int): Any {
        return apps[i]!!
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    @SuppressLint("ResourceType")
    override fun getView(position: Int, view: View?, viewGroup: ViewGroup): View {
        var row: View? = view
        val holder: ReproductorHolder
        val preferences: AppPreferences = AppPreferences(context)
        if (row == null) {
            row = inflater.inflate(
                R.layout.item_layaut_reproductordefault,
                viewGroup,
                false
            )
            holder = ReproductorHolder(row)
            row.setTag(holder)
        } else {
            holder = row.tag as ReproductorHolder
        }
        holder.getTitle()!!.setText(apps[position]!!.appName)
        // Any exception from setting the icon is ignored. A null icon clears the image so that a
        // recycled row does not keep the previous app's logo.
        if (apps[position]!!.icon != null) {
            try {
                holder.logoImage.setImageDrawable(apps[position]!!.icon)
            } catch (e: Exception) {
            }
        } else {
            holder.logoImage.setImageDrawable(null)
        }
        // The selected field is rewritten from the preference on every bind, so the click handler
        // reads the state exactly as it was last drawn.
        if (apps[position]!!.packageName.equals(preferences.getSelectedPlayer())) {
            holder.getCard()
                .setBackgroundResource(R.drawable.bordercategoria)
            holder.getSelectedImage().visibility = View.VISIBLE
            holder.selectText!!.setText("Quitar")
            apps!![position]!!.selected = 1
        } else {
            holder.getCard().setBackgroundResource(R.drawable.bordercanal)
            holder.getSelectedImage().visibility = View.GONE
            holder.selectText!!.setText("Seleccionar")
            apps!![position]!!.selected = 0
        }
        // The whole list is rebuilt instead of just this row, so the row that was selected before
        // is also redrawn as unselected. For example, if app A is stored and B is tapped, the
        // preference becomes B's package, and after the reload A shows "Seleccionar" and B shows
        // "Quitar".
        holder.getCard()?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (apps!![position]!!.selected == 0) {
                    preferences.setSelectedPlayer(apps!![position]!!.packageName)
                } else {
                    preferences.setSelectedPlayer(null)
                }
                reloadAdapter(holder)
            }
        })
        // This is applied after the selection styling, so in dark mode bordercanaldark replaces
        // the selection background.
        if (preferences.isDarkMode) {
            holder.getCard()?.setBackgroundResource(R.drawable.bordercanaldark)
            holder.getTitle()?.setTextColor(
                Color.parseColor(
                    context!!.getString(
                        R.color.blanco
                    )
                )
            )
        } else {
            holder.getTitle()?.setTextColor(
                Color.parseColor(
                    context!!.getString(
                        R.color.fondonegro
                    )
                )
            )
        }
        return row!!
    }

    // Rebuilds the list with a fresh adapter so the new selection is shown
    private fun reloadAdapter(holder: ReproductorHolder) {
        // The installed apps are fetched again rather than reusing the current list, with true and
        // the reproductores list passed through. A null result makes `!!` throw before the adapter
        // is replaced.
        holder.getLoadingLayout().visibility = View.VISIBLE
        val apps: ArrayList<InstalledApp>? =
            AppUtils.obtenerAppsInstaladas(true, context, reproductores)
        val adapter: ReproductorAdapter = ReproductorAdapter(
            context,
            apps!!,
            listView,
            reproductores
        )
        listView.adapter = adapter
        holder.getLoadingLayout().visibility = View.GONE
    }

    /**
     * Keeps the constructor arguments in vals. listView and reproductores are used only by
     * reloadAdapter.
     */
    init {
        inflater = LayoutInflater.from(context)
        apps = listaDatos
        listView = lstReproductores
        reproductores = listaReproductores
    }
}
