/*
 * Wraps one private SharedPreferences file, "preferencias", in typed getters and setters. Each
 * setter opens its own editor and calls apply, so a run of setters, as in the login screen, is a
 * series of separate writes. Text getters answer null for a key never written and number getters
 * answer 0, except where a getter names its own default.
 */
package com.valnovia.valnovia.Utilidades;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Everything the app stores between runs: the session (facebookId, userId, token: start-up's
 * "user", "user code" and "session"), the server's configuration and the user's own choices.
 */
public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        // Every instance opens the same file, so a value written through one instance is read by
        // any other, in any screen.
        prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    private String text(String key) { return prefs.getString(key, null); }
    /**
     * apply returns at once and writes to disk in the background; the new value is readable
     * immediately through any instance.
     */
    private void text(String key, String value) { prefs.edit().putString(key, value).apply(); }
    /**
     * 0 when absent, which getUserId and getRegistrationStatus pass on unchanged.
     */
    private int number(String key) { return prefs.getInt(key, 0); }
    private void number(String key, int value) { prefs.edit().putInt(key, value).apply(); }

    /**
     * null until a server URL has been stored.
     */
    public String getServerUrl() { return text("serverUrl"); }
    public void setServerUrl(String value) { text("serverUrl", value); }
    public String getFacebookId() { return text("facebookId"); }
    /**
     * The login screen stores the id from the server's answer here, not the one the login button
     * gave.
     */
    public void setFacebookId(String value) { text("facebookId", value); }
    public int getUserId() { return number("userId"); }
    /**
     * A null id removes the key instead of storing a value, so getUserId answers 0 again
     * afterwards.
     */
    public void setUserId(Integer value) { if (value == null) prefs.edit().remove("userId").apply(); else number("userId", value); }
    public String getName() { return text("name"); }
    public void setName(String value) { text("name", value); }
    public String getEmail() { return text("email"); }
    public void setEmail(String value) { text("email", value); }
    /**
     * The login screen writes the Facebook access token string here.
     */
    public String getToken() { return text("token"); }
    public void setToken(String value) { text("token", value); }
    /**
     * Booleans skip the text and number helpers but are written the same way, one apply per call.
     */
    public void setLoggedIn(boolean value) { prefs.edit().putBoolean("loggedIn", value).apply(); }
    public int getRegistrationStatus() { return number("registrationStatus"); }
    /**
     * The login screen stores the server's exists value here; it is 0 unless the server sets it.
     */
    public void setRegistrationStatus(int value) { number("registrationStatus", value); }
    public void setPushToken(String value) { text("pushToken", value); }
    public void setAppStarted(boolean value) { prefs.edit().putBoolean("appStarted", value).apply(); }

    // The category password, from the login answer or the change-password panel; "" when none.
    public String getCategoryPassword() { return prefs.getString("categoryPassword", ""); }
    public void setCategoryPassword(String value) { text("categoryPassword", value); }
    /**
     * null until a player is chosen; ReproductorActivity plays in its own VideoView only while
     * this is null.
     */
    public String getSelectedPlayer() { return text("selectedPlayer"); }
    public void setSelectedPlayer(String value) { text("selectedPlayer", value); }
    public boolean isDarkMode() { return prefs.getBoolean("darkMode", false); }
    public void setDarkMode(boolean value) { prefs.edit().putBoolean("darkMode", value).apply(); }

    // 1 for a premium user: ads are shown only at 0.
    public int getAdMode() { return number("adMode"); }
    /**
     * Stored as a plain number; nothing here limits it to 0 or 1.
     */
    public void setAdMode(int value) { number("adMode", value); }
    // Also what the login check sends as CargoPublicidad.
    public int getAdProvider() { return number("adProvider"); }
    public void setAdProvider(int value) { number("adProvider", value); }
    /**
     * Defaults are "0" for the ad app id and login banner and "" for the banner id and ad link, so
     * these never come back null when unset.
     */
    public String getAdAppId() { return prefs.getString("adAppId", "0"); }
    public void setAdAppId(String value) { text("adAppId", value); }
    public String getAdUnitIdB() { return prefs.getString("adUnitIdB", "ca-app-pub-0000000000000000/0000000002"); }
    public String getBannerId() { return prefs.getString("bannerId", ""); }
    public void setBannerId(String value) { text("bannerId", value); }
    public String getBannerLoginId() { return prefs.getString("bannerLoginId", "0"); }
    public void setBannerLoginId(String value) { text("bannerLoginId", value); }
    public String getAdLink() { return prefs.getString("adLink", ""); }
    public void setAdLink(String value) { text("adLink", value); }
    // "codigo" shows the web ad in a dialog; anything else redirects to the browser.
    public String getAdLinkMode() { return prefs.getString("adLinkMode", ""); }
    public void setAdLinkMode(String value) { text("adLinkMode", value); }
    // 1 when no player has to be installed.
    public int getPlayerMode() { return number("playerMode"); }

    // The cipher key of user ids and answers, from the configuration.
    public String getSecretKey() { return prefs.getString("secretKey", ""); }
    public void setSecretKey(String value) { text("secretKey", value); }
    public int getConfigVersion() { return number("configVersion"); }
    public void setConfigVersion(int value) { number("configVersion", value); }

    /**
     * false until something enables it.
     */
    public boolean isPromoEnabled() { return prefs.getBoolean("promoEnabled", false); }
    public void setPromoEnabled(boolean value) { prefs.edit().putBoolean("promoEnabled", value).apply(); }
    // The last promo shown today; start-up resets it when the day changes.
    public int getQueryCount() { return number("queryCount"); }
    public void setQueryCount(int value) { number("queryCount", value); }
    public int getLastQueryDay() { return number("lastQueryDay"); }
    public void setLastQueryDay(int value) { number("lastQueryDay", value); }

    /**
     * The remaining configuration entries are stored as received, as text or as a number according
     * to the setter's type.
     */
    public void setPurchaseMode(int value) { number("purchaseMode", value); }
    public void setPurchaseLink(String value) { text("purchaseLink", value); }
    public void setPurchaseMessage(String value) { text("purchaseMessage", value); }
    public void setPurchasePrice(String value) { text("purchasePrice", value); }
    public void setLoginMode(int value) { number("loginMode", value); }
    public void setLoginMessage(String value) { text("loginMessage", value); }
    public void setShareText(String value) { text("shareText", value); }
    public void setMiniLogin(int value) { number("miniLogin", value); }
    public void setUnlinkedActivationCode(String value) { text("unlinkedActivationCode", value); }
    public void setReactivateSession(int value) { number("reactivateSession", value); }
    public void setReplicaCheck(int value) { number("replicaCheck", value); }
    public void setShowTvPrice(int value) { number("showTvPrice", value); }
    public void setShowBoxPrice(int value) { number("showBoxPrice", value); }
    public void setFreeServerCode(String value) { text("freeServerCode", value); }
}
