/*
 * Static helpers for a channel-viewing Android app. They turn server JSON replies into model lists
 * and store login results in AppPreferences. They also open channel and player screens, show
 * interstitial, banner and in-app promo ads, and schedule local notifications. Most parsers read
 * one of two reply shapes, either a top-level "Data" array or an "Exito" flag with rows under
 * "Datos"."Tabla0", and they keep every row read before the first JSONException. The secret key
 * kept in AppPreferences feeds decryptWithStoredKey, encryptWithStoredKey, ChooseUrl and
 * getHeaderData, so changing how it is stored affects all four. Unity interstitials pass state
 * through static fields set by loadUnityAd and read by its listener, and the promo dialogs close
 * themselves from background timer threads.
 */
package com.valnovia.valnovia.Utilidades;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.papax.papax.R;
import com.valnovia.valnovia.Activity.CanalDetalleActivity;
import com.valnovia.valnovia.Activity.ReproductorActivity;
import com.valnovia.valnovia.Activity.ReproductorSecundarioActivity;
import com.valnovia.valnovia.MainActivity;
import com.valnovia.valnovia.model.BlockedCategory;
import com.valnovia.valnovia.model.Channel;
import com.valnovia.valnovia.model.GeneralConfig;
import com.valnovia.valnovia.model.DeviceRecord;
import com.valnovia.valnovia.model.Donation;
import com.valnovia.valnovia.model.HelpItem;
import com.valnovia.valnovia.model.MediaItem;
import com.valnovia.valnovia.model.NameEntry;
import com.valnovia.valnovia.model.ScheduleItem;
import com.valnovia.valnovia.model.Server;
import com.valnovia.valnovia.model.ToolPackage;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Built lazily by requestQueue(Context) under the class lock and never reset, so every caller
     * shares one queue for the life of the process.
     */
    private static RequestQueue requestQueue;

    // One request queue for the whole app, on the application context, so no screen's requests
    // leave dispatcher threads, or a reference to the screen, behind.
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Reads a {"Data":[...]} reply and returns only the categories whose "Bloqueada" flag is
     * false; obtenerCategorias below reads the same shape without filtering. Each element needs an
     * int "CategoriaLiveID", a string "Categoria" and a boolean "Bloqueada". The first element
     * missing one of them throws out of the loop, and the categories added before it are still
     * returned, so a broken reply gives a shorter or empty list rather than an error.
     */
    public static ArrayList<BlockedCategory> obtenerCategoriasVisibles(String pJson) {
        ArrayList<BlockedCategory> rCategorias = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            jsonArray = json.getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = null;

                    jsonObject = jsonArray.getJSONObject(i);
                    BlockedCategory categoria = new BlockedCategory(jsonObject.getInt("CategoriaLiveID"), jsonObject.getString("Categoria"), jsonObject.getBoolean("Bloqueada"));
                    // Blocked entries are dropped here, so callers never see them. The remaining
                    // ones keep the order of the reply.
                    if (!categoria.isBlocked())
                        rCategorias.add(categoria);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rCategorias;
    }
    /**
     * Builds one GeneralConfig per "Data" element, with one setter per key. Every key is read with
     * a throwing getter. One missing or mistyped value, for example "Vercion" sent as text that is
     * not a number, ends the parse at that element. The returned list then holds only the
     * configurations completed before it, and an empty list means not even the first element was
     * complete.
     */
    public static ArrayList<GeneralConfig> obtenerConfiguracionGeneral(String pJson) {
        ArrayList<GeneralConfig> rConfiguracion = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            jsonArray = json.getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = null;

                    jsonObject = jsonArray.getJSONObject(i);
                    GeneralConfig configuracion = new GeneralConfig();
                    configuracion.setConfigId(jsonObject.getInt("Generalid"));
                    configuracion.setAcercaDe(jsonObject.getString("Acercade"));
                    configuracion.setAvisoPrivacidad(jsonObject.getString("Avisoprivacidad"));
                    // The reply key is spelled "Vercion". Changing the spelling here without
                    // changing the server reply makes every element fail.
                    configuracion.setVersion(jsonObject.getInt("Vercion"));
                    configuracion.setUpdateUrl(jsonObject.getString("UrlApk"));
                    configuracion.setAdProvider(jsonObject.getInt("MostrarAnuncios"));
                    configuracion.setPackageName(jsonObject.getString("Paquete"));
                    configuracion.setItrReproductor(jsonObject.getString("itrReproductor"));
                    configuracion.setItrBloqueoCategorias(jsonObject.getString("itrBloqueoCategorias"));
                    configuracion.setItrPrincipal(jsonObject.getString("itrPrincipal"));
                    configuracion.setItrSerie(jsonObject.getString("itrSerie"));
                    configuracion.setBannerLoginId(jsonObject.getString("bannerloguinid"));
                    configuracion.setBannerCanalesPrincipalId(jsonObject.getString("bannercanalesprincipalid"));
                    configuracion.setBannerPrincipalId(jsonObject.getString("bannerprincipalid"));
                    configuracion.setBannerSerie(jsonObject.getString("bannerserie"));
                    configuracion.setBlCuatro(jsonObject.getString("blcuatro"));
                    configuracion.setBlUno(jsonObject.getString("bluno"));
                    configuracion.setBlDos(jsonObject.getString("bldos"));
                    configuracion.setBlTres(jsonObject.getString("bltres"));
                    configuracion.setShowPlayAd(jsonObject.getInt("mostraranunciop"));
                    configuracion.setShowNavigationAd(jsonObject.getInt("mostraranuncionu"));
                    configuracion.setNombreApp(jsonObject.getString("nombreapp"));
                    configuracion.setPpi(jsonObject.getString("ppi"));
                    configuracion.setNombreTelegram(jsonObject.getString("nombretelegram"));
                    configuracion.setPromoData(jsonObject.getString("mensajemostrar"));
                    configuracion.setLoadingMessage(jsonObject.getString("mensajemostrarcargan"));
                    configuracion.setPedirReproductor(jsonObject.getInt("pedirReproductor"));
                    configuracion.setMensajeReproductor(jsonObject.getString("mensajeReproductor"));
                    configuracion.setPaqueteReproductor(jsonObject.getString("packeteReproductor"));
                    configuracion.setUrlReproductor(jsonObject.getString("urlReproductor"));
                    configuracion.setPurchaseMode(jsonObject.getInt("modocompra"));
                    configuracion.setPurchaseLink(jsonObject.getString("ligacompra"));
                    configuracion.setPurchaseMessage(jsonObject.getString("mensajecompra"));
                    configuracion.setPurchasePrice(jsonObject.getString("preciocompra"));
                    configuracion.setLoginMode(jsonObject.getInt("modologin"));
                    configuracion.setLoginMessage(jsonObject.getString("mensajelogin"));
                    configuracion.setShareText(jsonObject.getString("textocompartir"));
                    configuracion.setMiniLogin(jsonObject.getInt("minilogin"));
                    configuracion.setAdAppId(jsonObject.getString("idappanuncio"));
                    configuracion.setUnlinkedActivationCode(jsonObject.getString("codigoactivacion"));
                    configuracion.setReactivateSession(jsonObject.getInt("reactivarsesion"));
                    configuracion.setReplicaCheck(jsonObject.getInt("validarreplica"));
                    configuracion.setShowTvPrice(jsonObject.getInt("preciotv"));
                    configuracion.setShowBoxPrice(jsonObject.getInt("preciobox"));
                    configuracion.setFreeServerCode(jsonObject.getString("codigoservidorlibre"));
                    configuracion.setPromoLink(jsonObject.getString("ligapublicidad"));
                    configuracion.setUserAgent(jsonObject.getString("useragent"));
                    configuracion.setReferer(jsonObject.getString("referer"));
                    configuracion.setChannelsUrl(jsonObject.getString("urlcanales"));
                    configuracion.setEventsUrl(jsonObject.getString("urleventos"));
                    configuracion.setMoviesUrl(jsonObject.getString("urlpeliculas"));
                    configuracion.setSeriesUrl(jsonObject.getString("urlseries"));
                    rConfiguracion.add(configuracion);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rConfiguracion;
    }

    /**
     * Uses the {"Exito":..,"Datos":{"Tabla0":[...]}} shape. When "Exito" is false the list stays
     * empty and nothing is logged. The date fields stay as raw strings; parsearFechaProgramacion
     * and ConvertirHora can turn them into a Date or an "HH:mm" string. Only "TiempoEmpezar" is
     * read as a number, so a non-numeric value there stops the parse at that row.
     */
    public static ArrayList<ScheduleItem> obtenerProgramacion(String pJson) {
        ArrayList<ScheduleItem> rProgramacion = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            boolean Exito = json.getBoolean("Exito");
            if (Exito) {
                JSONObject jsonDatos = null;
                jsonDatos = json.getJSONObject("Datos");
                jsonArray = jsonDatos.getJSONArray("Tabla0");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = null;

                        jsonObject = jsonArray.getJSONObject(i);
                        ScheduleItem programacion = new ScheduleItem();
                        programacion.setDescripcionProgramacion(jsonObject.getString("DescripcionProgramacion"));
                        programacion.setTituloProgramacion(jsonObject.getString("TituloProgramacion"));
                        programacion.setFechaInicio(jsonObject.getString("FechaInicio"));
                        programacion.setFechaFin(jsonObject.getString("FechaFin"));
                        programacion.setFechaProgramacion(jsonObject.getString("FechaProgramacion"));
                        programacion.setFechaActual(jsonObject.getString("FechaActual"));
                        programacion.setZonaHoraria(jsonObject.getString("ZonaHoraria"));
                        programacion.setTiempoEmpezar(jsonObject.getInt("TiempoEmpezar"));
                        rProgramacion.add(programacion);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rProgramacion;

    }
    /**
     * Same "Exito"/"Datos"/"Tabla0" shape as obtenerProgramacion. Each row must carry all five
     * string fields, and "Monto" and "Tiempo" are kept as text, not numbers.
     */
    public static ArrayList<Donation> obtenerDonaciones(String pJson) {
        ArrayList<Donation> rDonaciones = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            boolean Exito = json.getBoolean("Exito");
            if (Exito) {
                JSONObject jsonDatos = null;
                jsonDatos = json.getJSONObject("Datos");
                jsonArray = jsonDatos.getJSONArray("Tabla0");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = null;

                        jsonObject = jsonArray.getJSONObject(i);
                        Donation donacion = new Donation();
                        donacion.setLigaPayPal(jsonObject.getString("LigaPayPal"));
                        donacion.setMonto(jsonObject.getString("Monto"));
                        donacion.setTextoTitulo(jsonObject.getString("TextoTitulo"));
                        donacion.setTiempo(jsonObject.getString("Tiempo"));
                        donacion.setImagenLogo(jsonObject.getString("ImagenLogo"));
                        rDonaciones.add(donacion);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rDonaciones;

    }

    /**
     * Maps each "Data" element to a DeviceRecord. All twelve fields are read with getString, which
     * also accepts numbers and booleans in the reply and stores their text, so only a missing key
     * stops the parse.
     */
    public static ArrayList<DeviceRecord> obtenerCuentas(String pJson) {
        ArrayList<DeviceRecord> rCuentas = new ArrayList<>();

        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            jsonArray = json.getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = null;

                    jsonObject = jsonArray.getJSONObject(i);
                    DeviceRecord cuenta = new DeviceRecord();
                    cuenta.setId(jsonObject.getString("_id"));
                    cuenta.setMac(jsonObject.getString("mac"));
                    cuenta.setPortal(jsonObject.getString("portal"));
                    cuenta.setRefer(jsonObject.getString("refer"));
                    cuenta.setRefer2(jsonObject.getString("refer2"));
                    cuenta.setEstatus(jsonObject.getString("estatus"));
                    cuenta.setToken(jsonObject.getString("token"));
                    cuenta.setDevice(jsonObject.getString("device"));
                    cuenta.setValidaDevice(jsonObject.getString("validaDevice"));
                    cuenta.setCutOff(jsonObject.getString("cut_off"));
                    cuenta.setVencimiento(jsonObject.getString("vencimiento"));
                    cuenta.setDeviceOk2(jsonObject.getString("deviceOK2"));
                    rCuentas.add(cuenta);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rCuentas;
    }

    /**
     * Collects the "Nombre" of each "Data" element. This list is the form obtenerAppsInstaladas
     * takes as its pTools search list.
     */
    public static ArrayList<NameEntry> obtenerNombres(String pJson) {
        ArrayList<NameEntry> rNombres = new ArrayList<>();

        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            jsonArray = json.getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = null;

                    jsonObject = jsonArray.getJSONObject(i);
                    NameEntry nombre = new NameEntry();
                    nombre.setNombre(jsonObject.getString("Nombre"));
                    rNombres.add(nombre);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rNombres;
    }

    /**
     * Unlike the list parsers, this fills one LoginStatus. Every row overwrites the same three
     * fields, so with several rows the last one wins. With "Exito" false or no rows the object
     * keeps its defaults, and a row that fails midway leaves the fields set before the failure.
     */
    public static LoginStatus obtenerEstatusLogin(String pJson) {
        LoginStatus rEstatusLogin = new LoginStatus();

        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            boolean Exito = json.getBoolean("Exito");
            if (Exito) {
                JSONObject jsonDatos = null;
                jsonDatos = json.getJSONObject("Datos");
                jsonArray = jsonDatos.getJSONArray("Tabla0");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = null;
                        jsonObject = jsonArray.getJSONObject(i);
                        rEstatusLogin.setFacebookUserId(jsonObject.getString("UsuarioFacebookID"));
                        rEstatusLogin.setExists(jsonObject.getInt("Existe"));
                        rEstatusLogin.setMessage(jsonObject.getString("Mensaje"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rEstatusLogin;
    }

    /**
     * Each "Data" element becomes a Server; "Nivel" must be numeric and the other three keys are
     * read as strings.
     */
    public static ArrayList<Server> obtenerServidores(String pJson) {
        ArrayList<Server> rServidores = new ArrayList<>();

        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            jsonArray = json.getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = null;

                    jsonObject = jsonArray.getJSONObject(i);

                    Server server = new Server();
                    server.setIdS(jsonObject.getString("IdS"));
                    server.setName(jsonObject.getString("Name"));
                    server.setNivel(jsonObject.getInt("Nivel"));
                    server.setCmd(jsonObject.getString("Cmd"));
                    rServidores.add(server);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rServidores;
    }


    /**
     * Reads the login rows, stores the user id, category password and ad mode in AppPreferences,
     * and returns the user id. As in obtenerEstatusLogin, each row overwrites the locals, so the
     * last row decides what is stored.
     */
    public static int parsearLogin(String pJson, Context pContext) {
        AppPreferences settings = new AppPreferences(pContext);
        int UsuarioId = 0;
        int EsPremium=0;
        String Password = "";
        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            jsonArray = json.getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = null;

                    jsonObject = jsonArray.getJSONObject(i);
                    UsuarioId = jsonObject.getInt("Usuarioid");
                    Password = jsonObject.getString("Contrasena");
                    EsPremium = jsonObject.getInt("EsPremium");
                    // Read last in the row, so if an earlier key in that row fails, the static end
                    // date keeps the value it had before this call.
                    AppConstants.donationEndDate = jsonObject.getString("FechaFinDonacion");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These writes run even when parsing failed. With no rows, or an exception on the first
        // key, the defaults 0, "" and 0 are stored, which replaces any earlier login in the
        // preferences, and the method returns 0.
        settings.setUserId(UsuarioId);
        settings.setCategoryPassword(Password);
        settings.setAdMode(EsPremium);
        return UsuarioId;
    }

    /**
     * The array key here is lowercase "data", unlike the "Data" used by the other parsers. Each
     * element must carry "file", "label" and "type", which go to the MediaItem constructor in that
     * order.
     */
    public static ArrayList<MediaItem> obtenerDatosCatchupCallback(String pJson) {
        ArrayList<MediaItem> rMediaItems = new ArrayList<>();

        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            jsonArray = json.getJSONArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = null;

                    jsonObject = jsonArray.getJSONObject(i);
                    MediaItem mediaItem = new MediaItem(jsonObject.getString("file"), jsonObject.getString("label"), jsonObject.getString("type"));
                    rMediaItems.add(mediaItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rMediaItems;
    }

    /**
     * Computes in double and truncates toward zero: 1 of 3 gives 33.33, returned as 33. If pTotal
     * is 0, the division gives NaN or infinity, and the int cast turns NaN into 0 and positive
     * infinity into Integer.MAX_VALUE.
     */
    public static int percentOf(long pLoaded, long pTotal) {
        double percent = 100 * ((double) pLoaded / (double) pTotal);
        return (int) percent;
    }


    // Descifra la lista de URLs y elige una al azar
    public static String ChooseUrl(String pUrl, String pKey, Context pContext) {
        // The result stays "" unless every step succeeds: cleaning the wrapped string, decrypting
        // it, reading a JSON array and picking an entry.
        String s = "";
        try {
            s=pUrl.replace("https://","").replace("http://","").replace(".m3u8","");
            if (!pKey.equals("")) {
                s = s.replace(pKey, "");
            }
            // Uses the stored key derived in decryptWithStoredKey, so the payload must have been
            // encrypted with that same derived key.
            s = decryptWithStoredKey(s, pContext);
            JSONArray jsonArray = null;
            ArrayList<String> urls = new ArrayList<>();
            try {
                jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String url = jsonArray.getString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the decrypted text is not a JSON array, the inner catch leaves urls empty.
            // nextInt(0) then throws IllegalArgumentException, and the outer catch turns that into
            // the "" result.
            Random rn = new Random();
            // nextInt(n) returns 0 to n-1 with equal chance, so with three URLs the index is 0, 1
            // or 2.
            int index = rn.nextInt(urls.size());
            if (index >= urls.size()) {
                index = urls.size() - 1;
            }
            return urls.get(index);

        } catch (Exception e) {

        }
        // Reached only through the outer catch, so callers get "" for any exception raised above.
        return "";
    }

    /**
     * Arranges for NotificationPublisher to receive the notification after delay milliseconds. The
     * alarm carries the notification and its id as intent extras.
     */
    public static void scheduleNotification(Context context, Notification notification, int delay) {
        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the int cast cannot
        // overflow. The same number is the notification id and the PendingIntent request code, so
        // calls made in different seconds get separate alarms and notifications.
        int idc = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, idc);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, idc, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        // The delay is counted on the elapsed-realtime clock, which keeps running during sleep and
        // ignores wall-clock changes. ELAPSED_REALTIME_WAKEUP wakes the device when the alarm
        // fires; a delay of 60000 fires about one minute later.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Removes every "Z" and "z", then parses "dd/MM/yyyy HH:mm" with the device's default time
     * zone. If parsing fails, it returns the time of the call instead of throwing.
     * SimpleDateFormat is lenient by default and ignores text after the matched pattern, so an
     * hour of 25 rolls into the next day and trailing seconds are dropped.
     */
    public static Date parsearFechaProgramacion(String pFecha)
    {
        String myDate=pFecha.replace("Z","").replace("z","");
        SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm", Locale.US);
        Date date= new Date();
        try {
            myDate = myDate.replaceAll("Z$", "+0000");

            date=sdf.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    /**
     * All four callbacks are empty, so loads, clicks and load failures of a banner are not
     * reported anywhere.
     */
    public static class BannerListener implements BannerView.IListener {
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
        }

        @Override
        public void onBannerClick(BannerView bannerAdView) {
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }
    }

    /**
     * Builds a 320x50 banner for pBannerId and adds it to bannerContainer before loading, so the
     * ad fills that spot when it arrives. A failed load leaves the empty view in the container,
     * because BannerListener ignores failures.
     */
    public static void showBanner(final Activity pActividad, String pBannerId, RelativeLayout bannerContainer) {
        BannerListener mBannerListener = new BannerListener();
        BannerView mBannerView = new BannerView(pActividad, pBannerId, new UnityBannerSize(320, 50));
        mBannerView.setListener(mBannerListener);
        bannerContainer.addView(mBannerView);
        mBannerView.load();
    }
    /**
     * Written by loadUnityAd and read by loadListener when a load finishes. They are shared by all
     * callers, so the latest call decides which activity and placement the next loaded ad is shown
     * on.
     */
    public static String mInterstitialUnityAdsPlacementId = null;
    public static Activity mActivity = null;
    /**
     * Runs on a new thread so the two-second wait does not block the caller. The thread stores the
     * placement and activity in the shared fields, waits, then asks Unity Ads to load, and
     * loadListener shows the ad as soon as the load succeeds. Any exception on that thread,
     * including an interruption of the wait, is swallowed.
     */
    public static void loadUnityAd(final Activity pActividad, String pInterstitalId) {
        Thread threadLoad = new Thread() {
            public void run() {
                try {
                    mInterstitialUnityAdsPlacementId = pInterstitalId;
                    mActivity = pActividad;
                    Thread.sleep(2000);

                    // The static fields must be set before this call, because loadListener shows
                    // the stored placement on the stored activity rather than using its own
                    // placementId argument.
                    UnityAds.load(pInterstitalId, loadListener);
                     } catch (final Exception ex) {

                }
            }
        };
        threadLoad.start();
    }
    /**
     * Shows the interstitial the moment it loads, with default show options. Load failures are
     * ignored, so nothing is shown and nothing is retried.
     */
    public static IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            UnityAds.show(mActivity, mInterstitialUnityAdsPlacementId, new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

        }
    };
    /**
     * All show callbacks are empty, so show failures, clicks and completion do not change any app
     * state.
     */
    static public IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

        }

        @Override
        public void onUnityAdsShowStart(String placementId) {

        }

        @Override
        public void onUnityAdsShowClick(String placementId) {

        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {

        }
    };
    /**
     * Fades view in or out. Any visibility other than VISIBLE, such as GONE or INVISIBLE, is
     * applied only after the fade-out ends.
     */
    public static void setVisibilityAnimated(final View view, final int visibility){
        // view.animate() returns the same animator each time, and a listener set earlier stays on
        // it. Cancelling and clearing it stops an unfinished fade-out from hiding the view again
        // after a fade-in has started.
        view.animate().cancel();
        view.animate().setListener(null);
        if(visibility == View.VISIBLE){
            // Visibility is set at once so the fade toward full opacity can be seen. The alpha is
            // not reset first, so a view that is already opaque shows no fade.
            view.animate().alpha(1f).start();
            view.setVisibility(View.VISIBLE);
        } else {
            // The listener sets the final visibility only when the fade to transparent ends. A
            // cancel from a later call to this method skips that step, because the listener is
            // removed before the cancel.
            view.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(visibility);
                        }
                    })
                    .alpha(0f)
                    .start();
        }
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, which adds line breaks, so "hi" becomes "aGk="
     * followed by a newline. Any exception, for example a null str, yields "".
     */
    public static String b64encStr(String str){
        String b64str = "";
        try {
            byte[] isoBytes = str.getBytes("UTF-8");
            b64str = Base64.encodeToString(isoBytes, Base64.DEFAULT);
        } catch (Exception e) { }
        return b64str;
    }

    /**
     * Upper-cases only the first character and keeps the rest, so "hello tv" becomes "Hello tv".
     * null or empty input gives "".
     */
    public static String capitalize(String str) {
        if(str == null || str.length() == 0) return "";
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Opens CanalDetalleActivity with thirteen fields of pChannel as extras, including "GuiaID",
     * which verReproductor does not pass. The receiving screen finds the values only under these
     * exact key strings. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
     */
    public static void abrirDetalleCanal(Channel pChannel,Context pContext) {
        Intent pageIntent = new Intent(pContext, CanalDetalleActivity.class);
        pageIntent.putExtra("CodCanal", pChannel.getCodCanal());
        pageIntent.putExtra("Titulo", pChannel.getTitulo());
        pageIntent.putExtra("Descripcion", pChannel.getDescripcion());
        pageIntent.putExtra("UrlCanal", pChannel.getUrlCanal());
        pageIntent.putExtra("CategoriaLiveID", pChannel.getCategoriaLiveId());
        pageIntent.putExtra("Tipo", pChannel.getTipo());
        pageIntent.putExtra("Ureproductor", pChannel.getUreproductor());
        pageIntent.putExtra("Number", pChannel.getNumber());
        pageIntent.putExtra("Refer", pChannel.getRefer());
        pageIntent.putExtra("Extencion", pChannel.getExtencion());
        pageIntent.putExtra("UrlPage", pChannel.getUrlPage());
        pageIntent.putExtra("Contrasena", pChannel.getContrasena());
        pageIntent.putExtra("GuiaID", pChannel.getGuiaId());
        pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pContext.startActivity(pageIntent);
    }

    /**
     * Shows a dialog that cannot be cancelled and whose button opens pUrl in a browser. Any
     * exception while building or showing the dialog is swallowed, so a failure shows nothing.
     */
    public static void mostrarPublicidadRedirect(final Context pContext, final String pUrl) {
        try {
            final DialogBuilder dialogo = new DialogBuilder(pContext);
            dialogo.setTitle(pContext.getString(R.string.strayudapublicidad));
            dialogo.setMessage(pContext.getString(R.string.strayudapublicidaddesc));
            dialogo.setCancelable(false);
            // The button handler does three things: it launches the browser, shows a toast, and
            // starts a thread that closes the dialog after a delay.
            dialogo.setPositiveButton(pContext.getString(R.string.strvalidarcodigo), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, int i) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    browserIntent.setPackage("com.android.chrome");
                    try {
                        pContext.startActivity(browserIntent);
                    } catch (Exception ex) {
                        // Chrome browser presumably not installed so allow user to choose instead
                        browserIntent.setPackage(null);
                        pContext.startActivity(Intent.createChooser(browserIntent, "Seleccione navegador"));
                    }
                    Toast.makeText(pContext, pContext.getString(R.string.strcerrarquince), Toast.LENGTH_LONG).show();
                    // The dialog closes itself 12 seconds after the button press, from this
                    // background thread. Because it is neither cancelable nor closed by touching
                    // outside, this timer is the dialog's own way of closing in the code shown.
                    Thread threadLoad = new Thread() {
                        public void run() {
                            try {

                                Thread.sleep(12000);
                                if (dialogInterface != null)
                                    dialogInterface.dismiss();
                            } catch (final Exception ex) {

                            }
                        }
                    };
                    threadLoad.start();

                }
            });
            dialogo.setCanceledOnTouchOutside(false);
            dialogo.show();
        }catch (Exception ex)
        {

        }
    }

    /**
     * Starts the player screen for pChannel. When AppConstants.anuncioPropio is not 0, it first
     * requires the package in AppConstants.playerPackage, or player mode 1 in preferences; if that
     * check fails, it shows a toast and starts nothing.
     */
    public static void verReproductor(Channel pChannel, Context pContext) {
        if(AppConstants.anuncioPropio != 0) {
            if (!isPlayerInstalled(true, pContext, AppConstants.playerPackage )){
                Toast.makeText(pContext, "Es necesario instalar el reproductor airplayer para continuar", Toast.LENGTH_LONG).show();
                return;
            }
        }
    Intent pageIntent = null;
        // Tipo 10 selects ReproductorSecundarioActivity; every other value goes to
        // ReproductorActivity.
        if (pChannel.getTipo()==10)
        {
            pageIntent = new Intent(pContext, ReproductorSecundarioActivity.class);
        }else{
            pageIntent = new Intent(pContext, ReproductorActivity.class);
        }
        // The same extras as abrirDetalleCanal except "GuiaID", so the player screens receive
        // twelve values.
        pageIntent.putExtra("CodCanal", pChannel.getCodCanal());
        pageIntent.putExtra("Titulo", pChannel.getTitulo());
        pageIntent.putExtra("Descripcion", pChannel.getDescripcion());
        pageIntent.putExtra("UrlCanal", pChannel.getUrlCanal());
        pageIntent.putExtra("CategoriaLiveID", pChannel.getCategoriaLiveId());
        pageIntent.putExtra("Tipo", pChannel.getTipo());
        pageIntent.putExtra("Ureproductor", pChannel.getUreproductor());
        pageIntent.putExtra("Number", pChannel.getNumber());
        pageIntent.putExtra("Refer", pChannel.getRefer());
        pageIntent.putExtra("Extencion", pChannel.getExtencion());
        pageIntent.putExtra("UrlPage", pChannel.getUrlPage());
        pageIntent.putExtra("Contrasena", pChannel.getContrasena());


        pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pContext.startActivity(pageIntent);

    }

    /**
     * Shows pUrl inside a non-cancellable dialog and closes the dialog 18 seconds after a trigger.
     * The trigger is either the page calling Android.onButtonClick() or the first qualifying
     * navigation out of the page. Links the page opens are handed to an external browser, not
     * followed in the dialog. Any exception during setup is swallowed.
     */
    public static void mostrarPublicidadWeb(final Context context, final String pUrl) {
        try
        {
            // One-element arrays act as mutable holders, because the anonymous classes below can
            // only capture effectively final locals. urlFinal tracks the URL that later
            // navigations are compared with, and Esperando records that the close timer has
            // already started.
            final String[] urlFinal = {""};
            urlFinal[0] =pUrl;

            final boolean[] Esperando = {false};
            final DialogBuilder dialog = new DialogBuilder(context);
            dialog.setTitle(context.getString(R.string.strayudapublicidad));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            WebView webView=new WebView(context);

            // JavaScript must be on for the page to reach the "Android" bridge. Caching is off so
            // each showing fetches the page again.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Exposed to page scripts as window.Android. Calling onButtonClick() shows the toast
            // and schedules the dialog to close 18 seconds later. Each call starts another timer,
            // and dismissing an already closed dialog is not guarded.
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onButtonClick() {
                    Toast.makeText(context, context.getString(R.string.strcerrarquince), Toast.LENGTH_LONG).show();
                    Thread threadLoad = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(18000);
                                if (dialog.alertDialog != null)
                                    dialog.alertDialog.dismiss();
                            } catch (final Exception ex) {

                            }
                        }
                    };
                    threadLoad.start();
                }
            }, "Android");
            webView.loadUrl(pUrl);
            // Pages that open a new window get a child WebView added inside the first one. The
            // child has its own "Android" bridge through ButtonClickBridge, so a button in a
            // pop-up can also start the close timer.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean userGesture, Message resultMsg) {
                    WebView newWebView = new WebView(context);
                    newWebView.getSettings().setJavaScriptEnabled(true);
                    newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    newWebView.getSettings().setSupportMultipleWindows(true);
                    newWebView.addJavascriptInterface(new ButtonClickBridge(context, dialog), "Android");
                    view.addView(newWebView);
                    // The new WebView must be handed back through the WebViewTransport in
                    // resultMsg and the message sent. Returning true tells the WebView a window
                    // was created.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(newWebView);
                    resultMsg.sendToTarget();
                    // Inside the pop-up, every link loads in the same child view instead of
                    // leaving the app.
                    newWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                    return true;
                }
            });
            // Every navigation from the main page is sent to an external browser, and returning
            // true keeps the dialog on the original page.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setPackage("com.android.chrome");
                    try {
                        context.startActivity(i);
                    } catch (Exception ex) {
                        // Chrome browser presumably not installed so allow user to choose instead
                        i.setPackage(null);
                        context.startActivity(Intent.createChooser(i, "Seleccione navegador"));

                    }
                    // Starts the close timer once, on the first navigation to a URL other than
                    // urlFinal, and only while urlFinal does not contain "bit.ly". For pUrl "a"
                    // and a link to "b", the timer starts and Esperando blocks any later timers.
                    if (!urlFinal[0].equals("") && !urlFinal[0].equals(url) && !urlFinal[0].contains("bit.ly") && !Esperando[0]) {
                        Esperando[0] = true;
                        Toast.makeText(context, context.getString(R.string.strcerrarquince), Toast.LENGTH_LONG).show();
                        Thread threadLoad = new Thread() {
                            public void run() {
                                try {

                                    Thread.sleep(18000);
                                    if (dialog.alertDialog != null)
                                        dialog.alertDialog.dismiss();
                                } catch (final Exception ex) {

                                }
                            }
                        };
                        threadLoad.start();
                    }

                    // When pUrl contains "bit.ly", the first navigation to a different URL becomes
                    // urlFinal and starts no timer. The check above then no longer sees "bit.ly",
                    // so the next navigation to yet another URL starts it.
                    if (!url.equals(pUrl) && urlFinal[0].contains("bit.ly")) {
                        urlFinal[0] = url;
                    }

                    return true;
                }
            });
            dialog.setView(webView);
            dialog.show();
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Bridge object for pop-up WebViews. It behaves like the inline interface in
     * mostrarPublicidadWeb: a toast, then it dismisses dialog.alertDialog 18 seconds later if that
     * field is set.
     */
    public static class ButtonClickBridge {
        Context context;
        DialogBuilder dialog;


        ButtonClickBridge(Context context, DialogBuilder dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @JavascriptInterface
        public void onButtonClick() {
            Toast.makeText(this.context, context.getString(R.string.strcerrarquince), Toast.LENGTH_LONG).show();
            Thread threadLoad = new Thread() {
                public void run() {
                    try {

                        Thread.sleep(18000);
                        if (dialog.alertDialog != null)
                            dialog.alertDialog.dismiss();
                    } catch (final Exception ex) {

                    }
                }
            };
            threadLoad.start();
        }
    }

    /**
     * Masks uiMode down to its type bits and compares them with UI_MODE_TYPE_TELEVISION, so
     * night-mode bits set in the same field do not affect the result.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static boolean isTelevisionMode(Context context){
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Player mode 1 in preferences counts as installed without any check. Otherwise the package
     * Apk must have a launch intent that resolves to at least one activity. The Obtener argument
     * is not read.
     */
    public static boolean isPlayerInstalled(boolean Obtener, Context context, String Apk) {
        AppPreferences settings = new AppPreferences(context);
        int playerMode = settings.getPlayerMode();
        if (playerMode==1)
        {
            return true;
        }

        final PackageManager packageManager = context.getPackageManager();
        // Obtiene el intent que permite lanzar el reproductor
        Intent intent = packageManager.getLaunchIntentForPackage(Apk);


        if (intent == null) {
            return false;
        }

        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category that
        // a launch intent uses.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        int iLen = activities.size();
        if (iLen > 0)
            return true;
        else
            return false;
    }


    // Detecta herramientas de captura de tráfico o bloqueo de anuncios con una VPN activa
    public static boolean isInterceptorDetected(boolean Obtener, Context context) {
        // Returns true only when two things hold: a non-system installed package name contains one
        // of the listed names, ignoring case, and a VPN network is connected or connecting. Either
        // condition alone returns false.
        try
        {
            ArrayList<InstalledApp> ListaAppEncontradas= new ArrayList<>();
            // Entries are matched as substrings of package names, so an entry also matches longer
            // package names that contain it.
            ArrayList<ToolPackage> tools= new ArrayList<>();
            tools.add(new ToolPackage("com.evbadroid.proxymon"));
            tools.add(new ToolPackage("com.minhui.networkcapture"));
            tools.add(new ToolPackage("app.com.sslcapture"));
            tools.add(new ToolPackage("app.com.sslcapturess"));
            tools.add(new ToolPackage("jp.co.com.android.packetcapture"));
            tools.add(new ToolPackage("vadim.com.sniffer"));
            tools.add(new ToolPackage("com.com.swisscodemonkeys.detector"));
            tools.add(new ToolPackage("com.com.adclear"));
            tools.add(new ToolPackage("comm.com.addblocker"));
            tools.add(new ToolPackage("org.com.datablocker"));
            tools.add(new ToolPackage("com.com.advanishlite"));
            tools.add(new ToolPackage("tw.com.xposed.minminguard"));
            tools.add(new ToolPackage("com.com.adaware"));
            tools.add(new ToolPackage("com.com.adblockfast"));
            tools.add(new ToolPackage("com.guoshi.httpcanary"));
            tools.add(new ToolPackage("com.com.android.adfree"));
            tools.add(new ToolPackage("app.greyshirts.sslcapture"));
            tools.add(new ToolPackage("org.blokada.origin.alarm"));
            tools.add(new ToolPackage("com.stopad.stopadandroid"));
            tools.add(new ToolPackage("com.adguard.android"));
            tools.add(new ToolPackage("org.dotcode.datablocker"));
            tools.add(new ToolPackage("jp.co.taosoftware.android.packetcapture"));
            tools.add(new ToolPackage("com.minhui.networkcapture.pro"));
            tools.add(new ToolPackage("frtparlak.smartpacket"));
            tools.add(new ToolPackage("com.Sniffer.frtparlak"));
            tools.add(new ToolPackage("com.ngocvb.network.monitoring"));
            tools.add(new ToolPackage("com.evbadroid.wicapdemo"));

            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                // With Obtener false, packages that report no versionName are skipped before any
                // checks.
                if (!Obtener && (p.versionName == null)) {
                    continue;
                }

                // Apps flagged as system apps are never compared with the list.
                if (!isSystemApp(p)) {

                    InstalledApp newInfo = new InstalledApp();
                    newInfo.appName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                    newInfo.packageName = p.packageName;
                    newInfo.versionName = p.versionName;
                    newInfo.versionCode = p.versionCode;
                    newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());
                    // On the first match, setting f and i to their limits ends both loops. At most
                    // one app is recorded, and the rest of the installed packages are not scanned.
                    for (int f=0;f<tools.size();f++)
                    {
                        if (containsIgnoreCase(newInfo.packageName, tools.get(f).getPackageName())) {
                            ListaAppEncontradas.add(newInfo);
                            f=tools.size();
                            i=packs.size();
                        }
                    }

                }
            }

            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Any exception here or above returns false, including a failure while querying the
            // VPN network state.
            if (ListaAppEncontradas.size() > 0 && cm.getNetworkInfo(ConnectivityManager.TYPE_VPN).isConnectedOrConnecting()) {
                return true;
            }
        }catch (Exception ex) {}
        return false;
    }

    /**
     * Treats null on either side as "", then lower-cases both. An empty or null searchStr
     * therefore matches every string, and "ABC" contains "b".
     */
    public static boolean containsIgnoreCase(String str, String searchStr)     {
        if(searchStr==null) searchStr="";
        if(str==null) str="";

        str=str.toLowerCase();
        searchStr=searchStr.toLowerCase();
        return str.contains(searchStr);
    }

    /**
     * Reads only the FLAG_SYSTEM bit of the package's ApplicationInfo.
     */
    public static boolean isSystemApp(PackageInfo pInfo)
    {
        boolean isSysApp=(pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=0;
        if(isSysApp){
            return true;}
        else{
            return false;}
    }

    /**
     * Same "Exito"/"Datos"/"Tabla0" shape as obtenerProgramacion. "CatalogoAyudaID" and
     * "EnviarAyuda" must be numeric, and a failing row ends the parse with the rows before it
     * kept.
     */
    public static ArrayList<HelpItem> obtenerAyudas(String pJson) {
        ArrayList<HelpItem> rAyudas = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            boolean Exito = json.getBoolean("Exito");
            if (Exito) {
                JSONObject jsonDatos = null;
                jsonDatos = json.getJSONObject("Datos");
                jsonArray = jsonDatos.getJSONArray("Tabla0");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = null;
                        jsonObject = jsonArray.getJSONObject(i);
                        HelpItem helpItem = new HelpItem();
                        helpItem.setCatalogoAyudaId(jsonObject.getInt("CatalogoAyudaID"));
                        helpItem.setNombreAyuda(jsonObject.getString("NombreAyuda"));
                        helpItem.setDescripcion(jsonObject.getString("Descripcion"));
                        helpItem.setDescripcionFormato(jsonObject.getString("DescripcionFormato"));
                        helpItem.setEnviarAyuda(jsonObject.getInt("EnviarAyuda"));
                        helpItem.setDescripcionEnviar(jsonObject.getString("DescripcionEnviar"));

                        rAyudas.add(helpItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rAyudas;
    }

    /**
     * Needs all sixteen keys in each "Data" element. Several are renamed on the way in: "Name"
     * becomes the title, "Sinopsis" the description, "Cmd" the channel URL and "CmdPage" the page
     * URL. The first incomplete element ends the parse.
     */
    public static ArrayList<Channel> obtenerCanales(String pJson) {
        ArrayList<Channel> rCanales = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            jsonArray = json.getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = null;

                    jsonObject = jsonArray.getJSONObject(i);
                    Channel canal = new Channel();
                    canal.setTitulo(jsonObject.getString("Name"));
                    canal.setCodCanal(jsonObject.getInt("ChannelID"));
                    canal.setDescripcion(jsonObject.getString("Sinopsis"));
                    canal.setUrlCanal(jsonObject.getString("Cmd"));
                    canal.setUreproductor(jsonObject.getString("Ureproductor"));
                    canal.setCategoriaLiveId(jsonObject.getInt("CategoriaLiveID"));
                    canal.setLogo(jsonObject.getString("Logo"));
                    canal.setBloqueada(jsonObject.getBoolean("Bloqueada"));
                    canal.setTipo(jsonObject.getInt("Tipo"));
                    canal.setFavorito(jsonObject.getBoolean("Favorito"));
                    canal.setNumber(jsonObject.getInt("Number"));
                    canal.setRefer(jsonObject.getString("Refer"));
                    canal.setExtencion(jsonObject.getString("Extencion"));
                    canal.setUrlPage(jsonObject.getString("CmdPage"));
                    canal.setContrasena(jsonObject.getString("Contrasena"));
                    canal.setGuiaId(jsonObject.getString("GuiaID"));
                    rCanales.add(canal);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rCanales;
    }
    /**
     * Same parsing as obtenerCategoriasVisibles, but blocked categories are kept, with their flag
     * set.
     */
    public static ArrayList<BlockedCategory> obtenerCategorias(String pJson) {
        ArrayList<BlockedCategory> rCategorias = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            JSONObject json = new JSONObject(pJson);
            jsonArray = json.getJSONArray("Data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = null;

                    jsonObject = jsonArray.getJSONObject(i);
                    BlockedCategory categoria = new BlockedCategory(jsonObject.getInt("CategoriaLiveID"), jsonObject.getString("Categoria"), jsonObject.getBoolean("Bloqueada"));
                    rCategorias.add(categoria);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rCategorias;
    }

    /**
     * Returns every non-system app whose visible label, not package name, contains any name in
     * pTools, ignoring case. Each app is added at most once, because the inner loop stops at its
     * first match. Unlike isInterceptorDetected, the scan goes on through all packages.
     */
    public static ArrayList<InstalledApp> obtenerAppsInstaladas(boolean Obtener,Context context,ArrayList<NameEntry> pTools) {
        ArrayList<InstalledApp> ListaAppEncontradas= new ArrayList<>();
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (!Obtener && (p.versionName == null)) {
                continue;
            }

            if (!isSystemApp(p)) {

                InstalledApp newInfo = new InstalledApp();
                newInfo.appName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                newInfo.packageName = p.packageName;
                newInfo.versionName = p.versionName;
                newInfo.versionCode = p.versionCode;
                newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());
                for (int f=0;f<pTools.size();f++)
                {
                    if (containsIgnoreCase(newInfo.appName, pTools.get(f).getNombre())) {
                        ListaAppEncontradas.add(newInfo);
                        f=pTools.size();
                    }
                }

            }
        }
        return ListaAppEncontradas;
    }

    /**
     * Builds a notification that opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP when tapped and
     * disappears once tapped. The text is message prefixed with "Ahora:". Request code 0 with
     * FLAG_ONE_SHOT is reused for every notification built here.
     */
    public static Notification createNotification(Context context, String message, String title) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_ONE_SHOT);
        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText("Ahora:"+message)
                .setAutoCancel(true)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setSound(alarmSound)
                .setContentIntent(contentIntent)
                .build();
    }

    /**
     * pInterstitialId must be a decimal long; otherwise Long.parseLong throws
     * NumberFormatException to the caller. show() is called right after construction, and none of
     * the listener callbacks start a load or show.
     */
    public static void showInMobiInterstitial(Context context, String pInterstitialId) {
        new InMobiInterstitial(context, Long.parseLong(pInterstitialId), new InterstitialAdEventListener() {
            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
                inMobiInterstitial.isReady();
            }

            @Override
            public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            }

            @Override
            public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            }

            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo) {
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            }

            @Override
            public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            }
        }).show();
    }

    /**
     * Decrypts with a fixed key built into the code, not the stored one, so it only reads data
     * encrypted with that same fixed key.
     */
    public static String decryptWithDefaultKey(String pCadena){
        StringCipher cipher = new StringCipher("DEFAULT_CIPHER_KEY");
        return  cipher.decrypt(pCadena);
    }

    /**
     * Decrypts pCadena with the stored secret key after the derivation below; encryptWithStoredKey
     * derives its key the same way.
     */
    public static String decryptWithStoredKey(String pCadena, Context pContext){
        AppPreferences settings = new AppPreferences(pContext);
        // Each listed word is removed everywhere it occurs, in the order written. A stored
        // "xnombrey" becomes "xy", and "abcsiempre" becomes "abc".
        String Contrasena=settings.getSecretKey().replace("nombre","").replace("nueva","").replace("esta","").replace("siempre","");
        StringCipher cipher = new StringCipher(Contrasena);
        return  cipher.decrypt(pCadena);
    }

    /**
     * Encrypts the UTF-8 bytes of pCadena with the same derived key as decryptWithStoredKey. UTF-8
     * is a charset every Java platform must support, so the empty-array fallback is not expected
     * to be used.
     */
    public static String encryptWithStoredKey(String pCadena, Context pContext){
        AppPreferences settings = new AppPreferences(pContext);
        String Contrasena=settings.getSecretKey().replace("nombre","").replace("nueva","").replace("esta","").replace("siempre","");
        StringCipher cipher = new StringCipher(Contrasena);
        byte b[] = new byte[0];
        try {
            b = pCadena.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cipher.encrypt(b);
    }

    /**
     * Parses the same "dd/MM/yyyy HH:mm" form as parsearFechaProgramacion and returns only the
     * time; a value with hour 18 and minute 30 gives "18:30". Unlike that method, a parse failure
     * gives "" instead of the current time.
     */
    public static String ConvertirHora(String pFecha)
    {
        String FechaProgra="";
        DateFormat hourFormat=null;

        String myDate=pFecha.replace("Z","").replace("z","");
        SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM/yyyy HH:mm", Locale.US);
         hourFormat = new SimpleDateFormat("HH:mm");
        Date date= new Date();
        try {

            myDate = myDate.replaceAll("Z$", "+0000");
            date=sdf.parse(myDate);
            FechaProgra=hourFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return FechaProgra;

    }

    /**
     * Builds the "Authorization" header value. It hashes the stored secret key followed by the
     * user id in decimal with MD5, then writes the 16 digest bytes as 32 lowercase hex characters.
     * It returns null if MD5 or UTF-8 is unavailable.
     */
    public static Map<String, String> getHeaderData(Context pContext) {
        AppPreferences settings = new AppPreferences(pContext);
        String ID = settings.getSecretKey() + String.valueOf(settings.getUserId());
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(ID.getBytes("UTF-8"));
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // & binds tighter than |, so each byte becomes (b & 0xFF) | 0x100. The 0x100
                // forces three hex digits and substring keeps the last two. Byte 0x0A gives "10a",
                // kept as "0a", so leading zeros are preserved.
                hexString.append(Integer.toHexString(0xFF & digest[i]  | 0x100).substring(1,3));
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("Authorization", hexString.toString());
            return params;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }

        return null;
    }

    /**
     * If the model string already starts with the manufacturer, ignoring case, only the
     * capitalized model is returned; otherwise the two are joined. Maker "abc" with model "abc 5"
     * gives "Abc 5", and with model "Z9" gives "Abc Z9".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


}
