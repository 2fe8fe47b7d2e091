package com.valnovia.valnovia.player

import com.valnovia.valnovia.Utilidades.AppConstants

/** The film catalogue that the configuration names. */
class MoviesFragment : ChannelsFragment() {
    override fun catalogUrl(): String = AppConstants.moviesUrl
}
