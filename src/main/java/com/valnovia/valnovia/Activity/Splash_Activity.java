/*
 * Runs the launch screen: after a fullscreen layout and a daily reset of the query counter, it
 * either shows a VPN notice or, two seconds later, picks a server URL from a Firebase list (or a
 * built-in fallback) and requests the general configuration from it. The configuration response is
 * decrypted, copied into AppPreferences and AppConstants, starts one ad SDK, and then either leads
 * to the main or login screen after three seconds or shows an update panel. A repeating timer and
 * the serverChosen flag make sure only one server choice starts the config request. The update
 * panel can download an APK through DownloadTask and hand it to the package installer, or open the
 * update URL in a browser.
 */
package com.valnovia.valnovia.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.papax.papax.R;
import com.valnovia.valnovia.MainActivity;
import com.valnovia.valnovia.Utilidades.AppConstants;
import com.valnovia.valnovia.Utilidades.AppInitializer;
import com.valnovia.valnovia.Utilidades.AppPreferences;
import com.valnovia.valnovia.Utilidades.ApiUrls;
import com.valnovia.valnovia.Utilidades.AppUtils;
import com.valnovia.valnovia.model.GeneralConfig;
import com.valnovia.valnovia.model.ServerEntry;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Unity Ads initialization listener so the activity itself can be passed to
 * UnityAds.initialize when the config picks that ad provider.
 */
public class Splash_Activity extends Activity implements  IUnityAdsInitializationListener {
    private static String TAG = "Splash_Activity";

    AppPreferences prefs;
    Button acceptDownloadButton;
    Button consultButton;
    Button downloadOnlyButton;
    TextView officialVersionText;
    RelativeLayout loadingLayout;
    TextView loadingText;
    RelativeLayout versionLayout;
    RelativeLayout vpnLayout;
    /**
     * Counts failed or empty config responses; the config request is retried while it is 5 or
     * less, so at most seven requests are made before navigating anyway.
     */
    int retryCount = 0;
    //actualizar
    String apkName = "updatetvpatox.apk";
    /**
     * Filled from the config only when the update panel is shown; both the browser link and
     * DownloadTask read it, so they are meaningful only after that point.
     */
    String updateUrl = "";

    //publicidad
    String promoImageUrl = "";
    String promoText = "";
    String promoLink = "";
    /**
     * These defaults are what the next screen receives as extras if navigation happens without a
     * usable config.
     */
    int showPlayAd = 1;
    int showNavigationAd = 0;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    Timer timer;
    // Set once Firebase's list or the fallback has chosen the server, so the other, coming late,
    // starts no second config request and navigation.
    private boolean serverChosen = false;
    /**
     * Computed once when the class loads; installApk looks for the downloaded APK here, and it
     * matches the PATH DownloadTask writes to.
     */
    private static final String downloadDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";

    /**
     * Posts to the test-channel endpoint and shows the decrypted reply, or an error message, as a
     * long toast; it is started only by the consult button on the update panel.
     */
    private void checkTestChannel() {
        AppInitializer.initialize();
        ApiUrls api = new ApiUrls(getApplicationContext());

        String url = api.url("/Canal/ConsultarCanalPrueba?id=12");

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Uses the stored-key decryption, unlike the config response, which uses
                        // the default key.
                        String plain = AppUtils.decryptWithStoredKey(response, getApplicationContext());
                        Toast.makeText(getApplicationContext(), plain, Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Error al consultar el canal de prueba", Toast.LENGTH_LONG).show();
                    }
                });
        requestQueue.add(request);
    }

    /**
     * Reads every child under Conexiones/url once, collects each child's url value and picks one
     * at random as the server; an empty list, a cancelled read or an exception thrown while
     * registering the listener all fall back to useFallbackServer.
     */
    private void loadConfigFromFirebase() {
        try {
            final List<ServerEntry> servers = new ArrayList<>();
            FirebaseDatabase.getInstance().getReference("Conexiones").child("url").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The timer may already have picked the fallback server during the wait, in
                    // which case this late Firebase result is dropped.
                    if (serverChosen) return;
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        String url = ds.child("url").getValue().toString();
                        ServerEntry item = new ServerEntry(url);
                        servers.add(item);
                    }
                    if (servers.size() > 0) {
                        int min = 0;
                        int max = servers.size() - 1;
                        Random r = new Random();
                        // With min 0 and max size-1 this draws uniformly from every index; for
                        // three servers it is nextInt(3), giving 0, 1 or 2.
                        int randInt = r.nextInt((max - min) + 1) + min;

                        if (randInt >= servers.size()) randInt = servers.size() - 1;

                        // Set before fetchConfig so that a later timer tick or fallback call
                        // returns at once instead of starting a second config request.
                        serverChosen = true;
                        prefs.setServerUrl(servers.get(randInt).getUrl());
                        fetchConfig();
                    } else {
                        useFallbackServer();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    useFallbackServer();
                }
            });
        } catch (Exception ex) {
            useFallbackServer();
        }
    }

    /**
     * Posts to the config URL built from the configured id and the stored config version, then on
     * success copies the first GeneralConfig into preferences and statics and decides between
     * navigating and the update panel; on failure or a "null" body it calls itself again until
     * retryCount passes 5.
     */
    private void fetchConfig() {
        // Stops the ten-second fallback timer once a server is in use; cancelling an already
        // cancelled Timer has no effect, so the retries may call this again.
        timer.cancel();

        int version = prefs.getConfigVersion();

        ApiUrls api = new ApiUrls(getApplicationContext());
        final String url = api.buildConfigUrl(AppConstants.configId, 8, version);

        Request<String> generalConfigRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server answers the literal text "null" when it has no configuration,
                        // which is treated the same way as a network error.
                        if (response.equals("null")) {
                            if (retryCount <= 5) fetchConfig();
                            else scheduleNavigation();
                            // Incremented after fetchConfig returns, which is safe because
                            // fetchConfig only queues the request, so the count is updated before
                            // the next response arrives.
                            retryCount++;
                        } else {
                            String plainResult = AppUtils.decryptWithDefaultKey(response);
                            List<GeneralConfig> configs = AppUtils.obtenerConfiguracionGeneral(plainResult);

                            if (configs != null && configs.size() > 0) {
                                // Holds the app's package name, not a version number; it is
                                // compared with the config's package name further down.
                                String currentVersion = getPackageName();

                                prefs.setAdProvider(configs.get(0).getAdProvider());
                                prefs.setPurchaseMode(configs.get(0).getPurchaseMode());
                                prefs.setPurchaseLink(configs.get(0).getPurchaseLink());
                                prefs.setPurchaseMessage(configs.get(0).getPurchaseMessage());
                                prefs.setPurchasePrice(configs.get(0).getPurchasePrice());
                                prefs.setLoginMode(configs.get(0).getLoginMode());
                                prefs.setLoginMessage(configs.get(0).getLoginMessage());
                                prefs.setShareText(configs.get(0).getShareText());
                                prefs.setMiniLogin(configs.get(0).getMiniLogin());
                                prefs.setAdAppId(configs.get(0).getAdAppId());
                                prefs.setUnlinkedActivationCode(configs.get(0).getUnlinkedActivationCode());
                                prefs.setReactivateSession(configs.get(0).getReactivateSession());
                                prefs.setReplicaCheck(configs.get(0).getReplicaCheck());
                                prefs.setShowTvPrice(configs.get(0).getShowTvPrice());
                                prefs.setShowBoxPrice(configs.get(0).getShowBoxPrice());
                                prefs.setFreeServerCode(configs.get(0).getFreeServerCode());
                                prefs.setSecretKey(configs.get(0).getPpi());
                                prefs.setConfigVersion(configs.get(0).getVersion());
                                prefs.setBannerLoginId(configs.get(0).getBannerLoginId());
                                // The main screen's banner, ad link (bl1) and ad kind ("codigo" shows it in a web dialog).
                                prefs.setBannerId(configs.get(0).getBannerPrincipalId());
                                prefs.setAdLink(configs.get(0).getBlUno());
                                prefs.setAdLinkMode(configs.get(0).getItrPrincipal());
                                // These values go into static fields rather than preferences, so
                                // they last only as long as the process does.
                                AppConstants.anuncioPropio = configs.get(0).getPedirReproductor();
                                AppConstants.mensajeReproductor = configs.get(0).getMensajeReproductor();
                                AppConstants.playerPackage = configs.get(0).getPaqueteReproductor();
                                AppConstants.urlReproductor = configs.get(0).getUrlReproductor();
                                AppConstants.telegramUser = configs.get(0).getNombreTelegram();

                                // Texto e imagen de publicidad separados por "]]"
                                promoText = configs.get(0).getPromoData().split("]]")[0];
                                promoImageUrl = configs.get(0).getPromoData().split("]]").length > 1 ? configs.get(0).getPromoData().split("]]")[1] : "";
                                promoLink = configs.get(0).getPromoLink();
                                showPlayAd = configs.get(0).getShowPlayAd();
                                showNavigationAd = configs.get(0).getShowNavigationAd();
                                AppConstants.userAgent = configs.get(0).getUserAgent();
                                AppConstants.referer = configs.get(0).getReferer();
                                AppConstants.loadingMessage = configs.get(0).getLoadingMessage();
                                AppConstants.channelsUrl = configs.get(0).getChannelsUrl();
                                AppConstants.eventsUrl = configs.get(0).getEventsUrl();
                                AppConstants.moviesUrl = configs.get(0).getMoviesUrl();
                                AppConstants.seriesUrl = configs.get(0).getSeriesUrl();
                                // Replaces the loading text before any navigation delay, so the
                                // configured message is what shows during the three-second wait.
                                loadingText.setText(AppConstants.loadingMessage);

                                //Iniciamos SDK
                                if (prefs.getAdProvider() == 2) {
                                    initInMobi(configs.get(0).getAdAppId());
                                } else if (prefs.getAdProvider() == 5 || prefs.getAdProvider() == 6) {
                                    UnityAds.initialize(getApplicationContext(), configs.get(0).getAdAppId(), false, Splash_Activity.this);
                                } else {
                                    StartAppSDK.setUserConsent(getApplicationContext(), "pas", System.currentTimeMillis(), true);
                                    StartAppSDK.init(getApplicationContext(), getString(R.string.sapid), false);
                                }

                                // Promotion is turned off when today's query count has reached
                                // exactly the navigation-ad value or when the play ad is off; for
                                // example showNavigationAd 3 with a count of 3 disables it, while
                                // a count of 2 or 4 leaves it on.
                                if (showNavigationAd == prefs.getQueryCount() || showPlayAd == 0) {
                                    prefs.setPromoEnabled(false);
                                } else {
                                    prefs.setPromoEnabled(true);
                                }

                                //Tienen que ser iguales los ids del General Config y el Constants
                                if (configs.get(0).getConfigId() != AppConstants.configId) {
                                    // A config id that differs from the built-in one clears the
                                    // stored login and shows the full update panel, including the
                                    // download-and-install button.
                                    clearSessionData();
                                    updateUrl = configs.get(0).getUpdateUrl();
                                    AppUtils.setVisibilityAnimated(versionLayout, View.VISIBLE);
                                } else if (currentVersion.equals(configs.get(0).getPackageName())) {
                                    scheduleNavigation();
                                } else {
                                    clearSessionData();
                                    // With matching ids but a different package name, the install
                                    // button is hidden, leaving the browser link to the update URL
                                    // as the way to update.
                                    acceptDownloadButton.setVisibility(View.GONE);
                                    updateUrl = configs.get(0).getUpdateUrl();
                                    AppUtils.setVisibilityAnimated(versionLayout, View.VISIBLE);
                                }
                            } else {
                                // A decrypted response that yields no configs still lets the user
                                // continue, with the default promo values.
                                scheduleNavigation();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors share the same counter and limit as "null" responses.
                        if (retryCount <= 5) fetchConfig();
                        else scheduleNavigation();
                        retryCount++;
                    }
                });
        // Each attempt waits up to 30 seconds and Volley repeats it once with the same timeout
        // (multiplier 1.0) before this error listener runs.
        generalConfigRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
        requestQueue.add(generalConfigRequest);
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW; an empty update URL reaches this
     * unchanged.
     */
    private void openUrl(String u) {
        Uri uri = Uri.parse(u);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Chooses between two encrypted built-in server URLs, stores the decrypted one and requests
     * the config; it runs when Firebase gives no servers or fails, and on each timer tick.
     */
    private void useFallbackServer() {
        // The guard means only the first of Firebase and the timer to get here has any effect.
        if (serverChosen) return;
        serverChosen = true;
        String plainUrl = "";
        int min = 1;
        int max = 2;
        Random r = new Random();
        // With min 1 and max 2 this is nextInt(2)+1, so either branch is taken with equal chance.
        int randInt = r.nextInt((max - min) + 1) + min;
        if (randInt == 1) {
            String u1 = "Ptdx3/g8ylgBkIGI/WnldWJRmWnYHMNMGgXuItRgnks=";
            plainUrl = AppUtils.decryptWithDefaultKey(u1);
        } else {
            String u2 = "Ptdx3/g8ylgBkIGI/WnldWJRmWnYHMNMGgXuItRgnks=";
            plainUrl = AppUtils.decryptWithDefaultKey(u2);
        }
        // Stored before fetchConfig because the config URL is built from the saved server URL.
        prefs.setServerUrl(plainUrl);
        fetchConfig();
    }

    /**
     * Shows the loading layout and, on a new thread, waits three seconds before leaving the splash
     * screen; an interrupted sleep navigates at once.
     */
    private void scheduleNavigation() {
        loadingLayout.setVisibility(View.VISIBLE);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Navigation runs on this background thread, not the UI thread.
                    Thread.sleep(3000);
                    navigateToNextScreen();
                } catch (Exception e) {
                    navigateToNextScreen();
                }
            }
        };
        thread.start();
    }

    /**
     * Sends the same five promo extras to MainActivity when a Facebook id is stored, otherwise
     * clears the session and sends them to Login_Activity; in both cases the splash activity
     * finishes with a fade.
     */
    private void navigateToNextScreen() {
        // Only null counts as logged out; an empty stored id still leads to MainActivity.
        if (prefs.getFacebookId() != null) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("TextoPublicidad", promoText);
            intent.putExtra("UrlImagenPublicidad", promoImageUrl);
            intent.putExtra("LinkPublicidad", promoLink);
            intent.putExtra("mostraranunciop", showPlayAd);
            intent.putExtra("mostraranuncionu", showNavigationAd);
            // NEW_TASK is set because the intent is built on the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            prefs.setLoggedIn(true);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            finish();
        } else {
            // Clears the same three values as clearSessionData before the login screen opens.
            prefs.setFacebookId(null);
            prefs.setUserId(null);
            prefs.setToken(null);
            Intent intent = new Intent(getApplicationContext(), Login_Activity.class);
            intent.putExtra("TextoPublicidad", promoText);
            intent.putExtra("UrlImagenPublicidad", promoImageUrl);
            intent.putExtra("LinkPublicidad", promoLink);
            intent.putExtra("mostraranunciop", showPlayAd);
            intent.putExtra("mostraranuncionu", showNavigationAd);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            finish();
        }
    }

    /**
     * Locates the file from the class's download directory and the current apkName, which
     * DownloadTask may have changed to a numbered name, and opens it with the package-archive MIME
     * type; if no such file exists it only shows a toast.
     */
    void installApk(String downloadDirectory, File source) {
        File file = new File(Splash_Activity.downloadDirectory + apkName);
        if (file.exists()) {

            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        "com.papax.papax", file);

                intent.setDataAndType(fileUri,
                        "application/vnd.android.package-archive");

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                // setFlags here replaces all flags with NEW_TASK, while the other branch only adds
                // the read-permission flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "Archivo no encontrado", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the fullscreen splash, resets the daily counter, then starts the server selection
     * after two seconds unless an interceptor or VPN is detected, wires the three update-panel
     * buttons, registers for push messages and starts the fallback timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and fullscreen flags are set before setContentView, which requestWindowFeature
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        //actualizar
        versionLayout = findViewById(R.id.lytInformacionVercion);
        acceptDownloadButton = findViewById(R.id.btnAceptarDescarga);
        consultButton = findViewById(R.id.btnConsultar);
        downloadOnlyButton = findViewById(R.id.btnSoloDescargar);
        vpnLayout = findViewById(R.id.lytVpnActivada);
        officialVersionText = findViewById(R.id.txtVersionOficial);
        loadingLayout = findViewById(R.id.lytCargando);
        loadingText = findViewById(R.id.txtTextoCargando);

        officialVersionText.setText("Versión:" + AppConstants.versionName);
        //Instanciamos las Preferencias
        prefs = new AppPreferences(getApplicationContext());
        // Preferences are created before anything else reads prefs, including the Firebase and
        // timer callbacks.
        prefs.setAppStarted(true);

        // The single queue used by both the config and test-channel requests.
        requestQueue = AppUtils.requestQueue(this);

        StartAppAd.disableSplash();

        //Sacamos el dia en el que se hizo la consulta para hacer los contadores
        try {
            Calendar now = Calendar.getInstance();
            int day_of_month = now.get(Calendar.DAY_OF_MONTH);

            // Compares only the day of the month; for example a stored 14 and today 15 reset the
            // query count to 0, while the same day number keeps it.
            if (prefs.getLastQueryDay() != day_of_month) {
                //Si se Cambio el dia del mes se asigna el Nuevo Contador y se resetean las veces de consulta
                prefs.setLastQueryDay(day_of_month);
                prefs.setQueryCount(0);
            }
        } catch (Exception ex) {
        }

        //Validamos Una lista Darra de VPN

        if (AppUtils.isInterceptorDetected(true, getApplicationContext())) {
            // When detected, the VPN notice is shown and no server selection is started; the timer
            // checks this same visibility, so it also never starts one.
            vpnLayout.setVisibility(View.VISIBLE);
        } else {
            // The two-second delay runs off the UI thread; loadConfigFromFirebase only registers a
            // listener, whose callbacks Firebase delivers on the main thread.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        loadConfigFromFirebase();
                    } catch (Exception e) {
                    }
                }
            };
            thread.start();
        }
        acceptDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int REQUEST_EXTERNAL_STORAGE = 1;
                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

                // Request code 1 ties this permission request to the case 1 branch of
                // onRequestPermissionsResult, which starts the download once granted.
                if (ContextCompat.checkSelfPermission(Splash_Activity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Splash_Activity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    new Splash_Activity.DownloadTask().execute();
                }
            }
        });
        // Opens the update URL in a browser instead of downloading it in the app.
        downloadOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(updateUrl);
            }
        });
        // Lets the user query the test channel while the update panel is shown.
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTestChannel();
            }
        });

        // Subscribes to the "news" topic for push messages.
        FirebaseMessaging.getInstance().subscribeToTopic("news");

        // The token read here may be null if Firebase has not produced one yet; it is stored as
        // returned.
        String token = FirebaseInstanceId.getInstance().getToken();
        prefs.setPushToken(token);

        //Inicializamos el Timer
        timer = new Timer();
        // First runs after ten seconds, then every ten seconds, until fetchConfig cancels the
        // timer.
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Switches to the fallback server only when no VPN notice is shown;
                        // useFallbackServer itself ignores the call once a server is chosen.
                        if (vpnLayout.getVisibility() != View.VISIBLE) useFallbackServer();
                    }
                });

            }
        }, 10000, 10000);
    }


    /**
     * Handles the storage permission result; only code 1 is acted on, and a grant starts the same
     * download as the install button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array, as when the request is interrupted, is handled as a
                // denial.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Splash_Activity.DownloadTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Se Necesitan Permisos de Escritura Para Actualizar Versión", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Clears the stored Facebook id, user id and token, which makes navigateToNextScreen choose
     * the login screen.
     */
    public void clearSessionData() {
        prefs.setFacebookId(null);
        prefs.setUserId(null);
        prefs.setToken(null);
    }

    /**
     * The Unity Ads result is not acted on; navigation does not wait for either callback.
     */
    @Override
    public void onInitializationComplete() {

    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

    }

    /**
     * Downloads the update URL into the Download folder on a background thread, reports percent
     * progress to the dialog it creates in onPreExecute, and tries to install the file when done.
     */
    class DownloadTask extends AsyncTask<String, Integer, Boolean> {


        @Override
        protected Boolean doInBackground(String... param) {
            int count;
            try {
                // Reads the outer updateUrl, so the task must only run after the config has set
                // it.
                URL url = new URL(updateUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                String PATH = Environment.getExternalStorageDirectory() + "/Download/";

                File file = new File(PATH);
                file.mkdirs();
                File outputFile = new File(file, apkName);
                // Never overwrites an earlier download: if updatetvpatox.apk exists it tries
                // updatetvpatox1.apk, then 2, and so on until a free name is found.
                if (outputFile.exists()) {
                    int counterName = 1;
                    while (outputFile.exists()) {
                        // Writes the outer apkName so that installApk later opens the file this
                        // task actually wrote.
                        apkName = "updatetvpatox" + counterName + ".apk";
                        outputFile = new File(file.getAbsolutePath(), apkName);
                        counterName++;
                    }
                }
                FileOutputStream fos = new FileOutputStream(outputFile);
                InputStream is = connection.getInputStream();
                // El porcentaje se calcula sobre el tamaño que da el servidor, o 17 MB si no lo da
                long size = connection.getContentLength() > 0 ? connection.getContentLength() : 17825792;

                byte[] buffer = new byte[1024];
                long total = 0;
                // Copies 1 KB at a time and publishes progress after each chunk.
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                    total += count;
                    // For example, 8,912,896 bytes read of a 17,825,792-byte size gives 50; with
                    // the fallback size a larger file can report over 100.
                    publishProgress((int) (total * 100 / size));
                }
                fos.close();
                is.close();
                // Runs on the background thread, so the installer is started from here before
                // onPostExecute dismisses the dialog.
                installApk(PATH, outputFile);
            } catch (Exception e) {
                Log.e(TAG, "Error al Actualizar: " + e.getMessage());
                // Any failure, from connecting to writing or installing, ends in the "Error al
                // Actualizar" toast.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog created in onPreExecute is dismissed on both success and failure.
            progressDialog.dismiss();
            if (result)
                Toast.makeText(getApplicationContext(), "Descargada Correctamente, Favor de Actualizar", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getApplicationContext(), "Error al Actualizar", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The dialog starts indeterminate and becomes a 0 to 100 bar on the first progress
            // update.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);
            String progressText;
            // Anything above 99, including values over 100 from the fallback size, shows the
            // finishing text instead of a percentage.
            if (values[0] > 99)
                progressText = "Finalizando... ";
            else
                progressText = "Descargando... " + values[0] + "%";
            progressDialog.setMessage(progressText);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Splash_Activity.this);
            // The dialog cannot be dismissed by the user, so it stays until the task ends.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    //Inmobi
    public void initInMobi(String InmobiId) {
        // Builds the consent object for InMobi with GDPR consent marked available and the gdpr
        // flag set to "0"; a JSONException here only prints a stack trace and the object is still
        // passed on.
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result only affects the log; the splash flow continues whether initialization
        // succeeds or fails.
        InMobiSdk.init(this, InmobiId, consentObject, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(Error error) {
                if (null != error) {
                    Log.e(TAG, "InMobi Init failed -" + error.getMessage());
                } else {
                    Log.d(TAG, "InMobi Init Successful");
                }
            }
        });
    }
}
