package com.valnovia.valnovia

import com.android.volley.Response
import com.valnovia.valnovia.Utilidades.AppUtils
import org.json.JSONObject

internal class DeviceListListener(val activity: MainActivity) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        // This replaces the activity's list.
        activity.devices = AppUtils.obtenerCuentas(response.toString())
        // Each device is checked on its own background thread
        for (device in activity.devices) {
            Thread(DeviceCheckRunnable(this, device)).start()
        }
    }
}
