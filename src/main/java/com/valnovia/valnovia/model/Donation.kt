package com.valnovia.valnovia.model

/** A donation link; the first one's title also carries the message shown above the list. */
class Donation {
    var ligaPayPal = ""; var monto = ""; var textoTitulo = ""; var tiempo = ""; var imagenLogo = ""
}
