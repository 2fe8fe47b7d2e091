package com.valnovia.valnovia.model

class HelpItem {
    var catalogoAyudaId = 0; var nombreAyuda = ""; var descripcion = ""; var descripcionFormato = ""
    var enviarAyuda = 0; var descripcionEnviar = ""
}
