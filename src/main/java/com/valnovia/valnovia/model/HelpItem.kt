package com.valnovia.valnovia.model

/** A help entry; the detail screen renders descripcionFormato, its HTML form. */
class HelpItem {
    var catalogoAyudaId = 0; var nombreAyuda = ""; var descripcion = ""; var descripcionFormato = ""
    var enviarAyuda = 0; var descripcionEnviar = ""
}
