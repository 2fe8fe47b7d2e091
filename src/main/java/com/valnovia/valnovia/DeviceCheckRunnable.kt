/*
 * Checks the status of one device record, then posts a UiUpdateRunnable with the result onto the
 * listener activity's UI thread.
 */
package com.valnovia.valnovia

import com.valnovia.valnovia.Utilidades.DeviceStatusChecker
import com.valnovia.valnovia.model.DeviceRecord

internal class DeviceCheckRunnable(
    val listener: DeviceListListener,
    val device: DeviceRecord,
) : Runnable {
    override fun run() {
        val status = DeviceStatusChecker.checkDeviceStatus(device)
        listener.activity.runOnUiThread(UiUpdateRunnable(this, status))
    }
}
