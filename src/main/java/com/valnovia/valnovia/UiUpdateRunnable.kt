/*
 * Runs on the UI thread after a device check and records the device's state through the activity:
 * "3" on success, "2" otherwise, with the phone either way.
 */
package com.valnovia.valnovia

import com.valnovia.valnovia.model.ResponseStatus

internal class UiUpdateRunnable(
    private val check: DeviceCheckRunnable,
    private val status: ResponseStatus,
) : Runnable {
    override fun run() {
        if (status.success) {
            check.listener.activity.registrarMacEstado(check.device.id, "3", status.phone)
        } else {
            check.listener.activity.registrarMacEstado(check.device.id, "2", status.phone)
        }
    }
}
