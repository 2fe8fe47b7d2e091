/*
 * Joins fixed endpoint paths, plus query values for configuration, categories and channels, onto a
 * base address with one trailing slash removed. Most methods use the base read in the constructor.
 * blockedCategoriesUrl and searchChannelsUrl take the base as an argument instead.
 */
package com.valnovia.valnovia.Utilidades;

import android.content.Context;

/**
 * Every back-end address, built from the server URL that start-up stores.
 */
public class ApiUrls {
    private final String server;

    public ApiUrls(Context context) {
        // The stored URL is read once here, so an instance keeps its base even if the preference
        // changes later.
        server = withoutSlash(new AppPreferences(context).getServerUrl());
    }

    private static String withoutSlash(String url) {
        // Only one slash is dropped: "host/" gives "host" and "host//" gives "host/"; null stays
        // null.
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Every path passed here starts with a slash, which is why the base must not end in one.
     */
    public String url(String path) { return server + path; }

    public String buildConfigUrl(int configId, int type, int version) {
        // With configId 1, type 2 and version 8 the path is
        // /General/ConfiguracionGeneral?id=1&tipo=2&version=8.
        return url("/General/ConfiguracionGeneral?id=" + configId + "&tipo=" + type + "&version=" + version);
    }

    public String getVersionUrl() { return url("/Usuario/Login"); }
    public String getLoginStatusUrl() { return url("/Usuario/EstatusLogin"); }
    public String getChangePasswordUrl() { return url("/Usuario/Contrasena"); }
    public String getCategoriesUrl(int userId, String appId) { return url("/Categoria/Categorias?usuarioid=" + userId + "&app=" + appId); }

    public String blockedCategoriesUrl(String serverUrl, String appId) {
        return withoutSlash(serverUrl) + "/Categoria/CategoriasBloqueo?app=" + appId;
    }

    public String getBlockCategoryUrl() { return url("/Categoria/Bloquear"); }
    public String getChannelsByCategoryUrl(int categoryId, int userId) { return url("/Canal/Canales?categoriaid=" + categoryId + "&usuarioid=" + userId); }
    public String getChannelsUrl(int userId) { return url("/Canal/Favoritos?usuarioid=" + userId); }
    public String getFavoriteUrl() { return url("/Canal/Favorito"); }

    public String searchChannelsUrl(String serverUrl, String query) {
        // The given base is trimmed the same way, and the query text is appended exactly as
        // passed.
        return withoutSlash(serverUrl) + "/Canal/Buscar?texto=" + query;
    }

    public String getGuideUrl() { return url("/Guia/Programacion"); }
    public String getServersUrl() { return url("/Serie/Servidores"); }
    public String getSendMessageUrl() { return url("/Mensaje/Enviar"); }
    public String getDevicesUrl() { return url("/Dispositivo/Cuentas"); }
    public String getMacRegisterUrl() { return url("/Dispositivo/Estatus"); }
    public String getPlayersUrl() { return url("/Reproductor/Nombres"); }
    public String getAyudaListUrl() { return url("/Ayuda/Lista"); }
    public String donationsUrl() { return url("/Donacion/Lista"); }
}
