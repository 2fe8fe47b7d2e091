package com.valnovia.valnovia

import com.valnovia.valnovia.model.ResponseStatus

internal class UiUpdateRunnable(
    private val parse: ParseRunnable,
    private val status: ResponseStatus,
) : Runnable {
    /**
     * Runs on the UI thread; registers the device with "3" on success, "2" otherwise.
     */
    override fun run() {
        if (status.success) {
            parse.listener.activity.registrarMacEstado(parse.device.id, "3", status.phone)
        } else {
            parse.listener.activity.registrarMacEstado(parse.device.id, "2", status.phone)
        }
    }
}
