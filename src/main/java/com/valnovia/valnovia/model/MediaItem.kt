/*
 * Holds one playable item's file, label and type as fixed strings.
 */
package com.valnovia.valnovia.model

class MediaItem(val file: String, val label: String, val type: String)
