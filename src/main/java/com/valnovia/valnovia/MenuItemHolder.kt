/*
 * Looks up the seven child views of one menu row once by id, so MenuAdapter can reuse a recycled
 * row through its tag without calling findViewById again.
 */
package com.valnovia.valnovia

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.papax.papax.R

internal class MenuItemHolder(view: android.view.View) {
    val categoryText: TextView = view.findViewById(R.id.txtCategoria)
    val categoryImage: ImageView = view.findViewById(R.id.imgCategoria)
    val blockedImage: ImageView = view.findViewById(R.id.imgBloqueda)
    val settingsLayout: RelativeLayout = view.findViewById(R.id.lytAjustes)
    val categoriesLayout: RelativeLayout = view.findViewById(R.id.lytCategorias)
    val settingsText: TextView = view.findViewById(R.id.txtAjustes)
    val categoriesText: TextView = view.findViewById(R.id.txtCategorias)
}
