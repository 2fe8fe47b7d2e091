package com.valnovia.valnovia.Utilidades;

import java.net.CookieHandler;
import java.net.CookieManager;

/** Lets the HTTP requests that follow keep the session cookies the server sets. */
public class AppInitializer {
    public static void initialize() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }
}
