/*
 * Click listener that takes no action on any row click.
 */
package com.valnovia.valnovia

internal object EmptyRowClickListener : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
    }
}
