package com.valnovia.valnovia.model

/** A device account of the user, checked against its portal. */
class DeviceRecord {
    var id = ""; var mac = ""; var portal = ""; var refer = ""; var refer2 = ""; var estatus = ""
    var token = ""; var device = ""; var validaDevice = ""; var cutOff = ""; var vencimiento = ""; var deviceOk2 = ""
}
