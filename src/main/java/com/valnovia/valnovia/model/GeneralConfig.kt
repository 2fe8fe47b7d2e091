/*
 * Holds the start-up configuration as one flat set of mutable properties with no logic or checks.
 * Int properties start at 0 and String ones start empty, and a property nothing assigns keeps that
 * starting value.
 */
package com.valnovia.valnovia.model

/** The general configuration the server sends at start-up. */
class GeneralConfig {
    var configId = 0; var acercaDe = ""; var avisoPrivacidad = ""; var version = 0; var updateUrl = ""
    var adProvider = 0; var packageName = ""; var itrReproductor = ""; var itrBloqueoCategorias = ""
    var itrPrincipal = ""; var itrSerie = ""; var bannerLoginId = ""; var bannerCanalesPrincipalId = ""
    var bannerPrincipalId = ""; var bannerSerie = ""; var blCuatro = ""; var blUno = ""; var blDos = ""
    /**
     * The stub back end's config object also has a ppi member, which the tests' signIn stores as
     * the app's secret key.
     */
    var blTres = ""; var showPlayAd = 0; var showNavigationAd = 0; var nombreApp = ""; var ppi = ""
    var nombreTelegram = ""; var promoData = ""; var loadingMessage = ""; var pedirReproductor = 0
    var mensajeReproductor = ""; var paqueteReproductor = ""; var urlReproductor = ""
    var purchaseMode = 0; var purchaseLink = ""; var purchaseMessage = ""; var purchasePrice = ""
    var loginMode = 0; var loginMessage = ""; var shareText = ""; var miniLogin = 0; var adAppId = ""
    var unlinkedActivationCode = ""; var reactivateSession = 0; var replicaCheck = 0; var showTvPrice = 0
    var showBoxPrice = 0; var freeServerCode = ""; var promoLink = ""; var userAgent = ""; var referer = ""
    var channelsUrl = ""; var eventsUrl = ""; var moviesUrl = ""; var seriesUrl = ""
}
