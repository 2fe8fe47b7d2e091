/*
 * Builds ExoPlayer objects for DASH playback: a media source for a manifest URI, and a DRM session
 * manager that fetches licenses over HTTP from a given URL. The two are independent static
 * helpers, so a caller playing protected streams uses both.
 */
package com.valnovia.valnovia.Utilidades

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.util.UUID

class PlayerMedia {
    companion object {
        @JvmStatic
        fun createDashSource(uri: Uri, userAgent: String): DashMediaSource {
            // Segment downloads go through a factory with a bandwidth meter, so chunk selection
            // can use measured throughput. The manifest factory on the next line has none.
            val chunkFactory = DefaultDashChunkSource.Factory(
                DefaultHttpDataSourceFactory(userAgent, DefaultBandwidthMeter())
            )
            val factory = DefaultHttpDataSourceFactory(userAgent)
            return DashMediaSource.Factory(chunkFactory, factory).createMediaSource(uri)
        }

        @JvmStatic
        @Throws(UnsupportedDrmException::class)
        fun createDrmSession(
            uuid: UUID?,
            licenseUrl: String,
            multiSession: Boolean,
            context: Context
        ): DefaultDrmSessionManager<FrameworkMediaCrypto> {
            // The user agent is built from the app's package name and is used for every license
            // request.
            val userAgent = Util.getUserAgent(context, context.packageName)
            val dataSourceFactory = DefaultHttpDataSourceFactory(userAgent)
            val callback = HttpMediaDrmCallback(licenseUrl, dataSourceFactory)
            // This throws UnsupportedDrmException when the device has no DRM support for this
            // scheme UUID, which the method declares to callers.
            val drmProvider = FrameworkMediaDrm.newInstance(uuid)
            // No extra key request parameters are passed (null), and multiSession is handed
            // through unchanged.
            return DefaultDrmSessionManager(uuid, drmProvider, callback, null, multiSession)
        }
    }
}
