/*
 * Click listener that does nothing when its view is clicked.
 */
package com.valnovia.valnovia

internal object EmptyClickListener : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
    }
}
