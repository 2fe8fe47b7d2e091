package com.valnovia.valnovia.model

/** One source of a series. */
class Server {
    var idS = ""; var name = ""; var nivel = 0; var cmd = ""
}
