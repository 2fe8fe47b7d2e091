/*
 * Click listener whose onClick ignores the click and does nothing.
 */
package com.valnovia.valnovia

internal object EmptyMenuClickListener : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
    }
}
