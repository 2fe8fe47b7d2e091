/*
 * Asks the server for the devices tied to the stored id, checks each returned device off the main
 * thread, and posts a status for each one back to the server. fetchItems builds and queues the
 * list request, and ListResponseListener parses the reply and starts one ItemSyncTask thread per
 * device. Each task hands its result to UiStatusTask through the Activity's UI thread, and
 * UiStatusTask calls sendStatus. Errors on either request go to empty listeners, so a failed call
 * leaves no trace and is not retried.
 */
package com.valnovia.valnovia.Utilidades

import android.app.Activity
import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.valnovia.valnovia.model.DeviceRecord
import com.valnovia.valnovia.model.ResponseStatus
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

class DeviceSync {
    companion object {
        fun fetchItems(context: Context, activity: Activity) {
            val prefs = AppPreferences(context)
            val requestQueue = AppUtils.requestQueue(context)
            val listUrl = ApiUrls(context).getDevicesUrl()

            val body = JSONObject()
            try {
                // The stored id is URL-decoded before it goes into the body. A JSONException is
                // only logged, so the request is still sent, without "id".
                body.put("id", URLDecoder.decode(prefs.facebookId, "utf-8"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonRequest = JsonObjectRequest(
                Request.Method.POST,
                listUrl,
                body,
                ListResponseListener(activity, context),
                SilentErrorListener()
            )
            requestQueue.add(jsonRequest)
        }

        private class ListResponseListener(
            private val activity: Activity,
            private val context: Context
        ) : Response.Listener<JSONObject> {

            /**
             * Volley delivers this on the main thread, which is why each device check below is
             * moved to its own Thread.
             */
            override fun onResponse(response: JSONObject) {
                // obtenerCuentas turns the whole reply, rendered back to a string, into
                // DeviceRecord items. An empty list starts no threads.
                val items = AppUtils.obtenerCuentas(response.toString())
                // Each device is checked on its own thread; the result is reported from the UI thread
                for (item in items) {
                    Thread(ItemSyncTask(item)).start()
                }
            }

            private inner class ItemSyncTask(private val device: DeviceRecord) : Runnable {
                override fun run() {
                    // This runs on the worker thread, so a blocking check here does not hold up
                    // the UI.
                    val status = DeviceStatusChecker.checkDeviceStatus(device)
                    activity.runOnUiThread(UiStatusTask(status))
                }

                private inner class UiStatusTask(private val status: ResponseStatus) : Runnable {
                    override fun run() {
                        // Picks the code sent for the device: "3" when the check succeeded, "2"
                        // otherwise. The phone value from the check goes along in both cases.
                        if (status.success) {
                            sendStatus(context, device.id, "3", status.phone)
                        } else {
                            sendStatus(context, device.id, "2", status.phone)
                        }
                    }
                }
            }
        }

        private class EmptyResponseListener : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
            }
        }

        private class SilentErrorListener : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
            }
        }

        private class SilentVolleyErrorListener : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
            }
        }

        /**
         * Posts one record with the fields macid, estatus and vencimiento. UiStatusTask passes the
         * device id, the chosen code and the status phone value as the last argument.
         */
        private fun sendStatus(context: Context, macId: String, status: String, expiration: String) {
            val requestQueue = AppUtils.requestQueue(context)
            val statusUrl = ApiUrls(context).getMacRegisterUrl()

            val body = JSONObject()
            try {
                body.put("macid", macId)
                body.put("estatus", status)
                body.put("vencimiento", expiration)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val jsonRequest = JsonObjectRequest(
                Request.Method.POST,
                statusUrl,
                body,
                EmptyResponseListener(),
                SilentVolleyErrorListener()
            )
            requestQueue.add(jsonRequest)
        }
    }
}
