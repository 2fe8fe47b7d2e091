package com.valnovia.valnovia.Utilidades;

/**
 * Fixed values of this build, and the values start-up takes from the server's configuration.
 */
public class AppConstants {
    // Must equal the Generalid of the server's configuration.
    public static final int configId = 1;
    public static final int version = 8;
    public static final String versionName = "1.8";
    public static final String textoBotonDonar = "Gracias por tu apoyo";
    public static final String tituloMensajeGeneral = "Envíanos un mensaje";

    // Non-zero when the player must be installed: the promo asks for it and playback waits for it.
    public static int anuncioPropio = 0;
    public static String mensajeReproductor = "";
    public static String playerPackage = "";
    public static String urlReproductor = "";
    public static String telegramUser = "";
    public static String userAgent = "";
    public static String referer = "";
    public static String loadingMessage = "";
    public static String channelsUrl = "";
    public static String eventsUrl = "";
    public static String moviesUrl = "";
    public static String seriesUrl = "";
    public static String donationEndDate = "";
}
