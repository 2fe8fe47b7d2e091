package com.valnovia.valnovia

import com.valnovia.valnovia.Utilidades.ChannelParser
import com.valnovia.valnovia.model.DeviceRecord

internal class ParseRunnable(
    val listener: ResponseListener,
    val device: DeviceRecord,
) : Runnable {
    /**
     * The status check runs off the main thread; its result returns through runOnUiThread.
     */
    override fun run() {
        val status = ChannelParser.checkDeviceStatus(device)
        listener.activity.runOnUiThread(UiUpdateRunnable(this, status))
    }
}
