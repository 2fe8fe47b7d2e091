package com.valnovia.valnovia.model

class Donation {
    var ligaPayPal = ""; var monto = ""; var textoTitulo = ""; var tiempo = ""; var imagenLogo = ""
}
