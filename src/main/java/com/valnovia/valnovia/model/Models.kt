package com.valnovia.valnovia.model

/** A device account of the user, checked against its portal. */
class DeviceRecord {
    var id = ""; var mac = ""; var portal = ""; var refer = ""; var refer2 = ""; var estatus = ""
    var token = ""; var device = ""; var validaDevice = ""; var cutOff = ""; var vencimiento = ""; var deviceOk2 = ""
}

/** What a device portal answered: whether the device is active, and its expiry. */
class ResponseStatus(val success: Boolean, val phone: String)

class Donation {
    var ligaPayPal = ""; var monto = ""; var textoTitulo = ""; var tiempo = ""; var imagenLogo = ""
}

class HelpItem {
    var catalogoAyudaId = 0; var nombreAyuda = ""; var descripcion = ""; var descripcionFormato = ""
    var enviarAyuda = 0; var descripcionEnviar = ""
}

/** One guide entry; dates come as "dd/MM/yyyy HH:mm". */
class ScheduleItem {
    var tituloProgramacion = ""; var descripcionProgramacion = ""; var fechaInicio = ""; var fechaFin = ""
    var fechaProgramacion = ""; var fechaActual = ""; var zonaHoraria = ""; var tiempoEmpezar = 0
}

class NameEntry {
    var nombre = ""
}

/** One source of a series. */
class Server {
    var idS = ""; var name = ""; var nivel = 0; var cmd = ""
}

class MediaItem(val file: String, val label: String, val type: String)

class ToolPackage(val packageName: String)

class ChannelItem(val url: String)

/** The general configuration the server sends at start-up. */
class ChannelInfo {
    var configId = 0; var acercaDe = ""; var avisoPrivacidad = ""; var version = 0; var updateUrl = ""
    var adProvider = 0; var packageName = ""; var itrReproductor = ""; var itrBloqueoCategorias = ""
    var itrPrincipal = ""; var itrSerie = ""; var bannerLoginId = ""; var bannerCanalesPrincipalId = ""
    var bannerPrincipalId = ""; var bannerSerie = ""; var blCuatro = ""; var blUno = ""; var blDos = ""
    var blTres = ""; var showPlayAd = 0; var showNavigationAd = 0; var nombreApp = ""; var ppi = ""
    var nombreTelegram = ""; var promoData = ""; var loadingMessage = ""; var pedirReproductor = 0
    var mensajeReproductor = ""; var paqueteReproductor = ""; var urlReproductor = ""
    var purchaseMode = 0; var purchaseLink = ""; var purchaseMessage = ""; var purchasePrice = ""
    var loginMode = 0; var loginMessage = ""; var shareText = ""; var miniLogin = 0; var adAppId = ""
    var unlinkedActivationCode = ""; var reactivateSession = 0; var replicaCheck = 0; var showTvPrice = 0
    var showBoxPrice = 0; var freeServerCode = ""; var promoLink = ""; var userAgent = ""; var referer = ""
    var channelsUrl = ""; var eventsUrl = ""; var moviesUrl = ""; var seriesUrl = ""
}
