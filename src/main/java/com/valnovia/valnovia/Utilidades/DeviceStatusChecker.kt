package com.valnovia.valnovia.Utilidades

import com.valnovia.valnovia.model.DeviceRecord
import com.valnovia.valnovia.model.ResponseStatus
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Asks a device's portal about its MAC. It blocks, so callers run it off the main thread.
 */
object DeviceStatusChecker {
    fun checkDeviceStatus(device: DeviceRecord): ResponseStatus {
        return try {
            val connection = URL(device.portal + "?mac=" + URLEncoder.encode(device.mac, "utf-8")).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
            ResponseStatus(answer.getBoolean("success"), answer.getString("phone"))
        } catch (e: Exception) {
            // An unknown device, an unreachable portal or a broken answer all count as failed.
            ResponseStatus(false, "")
        }
    }
}
