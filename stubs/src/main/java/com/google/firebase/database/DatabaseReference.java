// Stand-in for the Firebase Realtime Database SDK (not available here): reads a path from the stub back end (GET <stub.backend>/firebase/<path>).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONTokener;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    /**
     * Each call makes one plain HTTP GET on a new thread with no cache or auth, and any failure, a
     * non-200 reply included, goes to onCancelled, unlike the real SDK's synced connection.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String base = System.getProperty("stub.backend", "http://127.0.0.1:8765");
                String p = path.startsWith("/") ? path.substring(1) : path;
                HttpURLConnection c = (HttpURLConnection) new URL(base + "/firebase/" + p).openConnection();
                try {
                    if (c.getResponseCode() != 200) throw new Exception("HTTP " + c.getResponseCode());
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try (InputStream in = c.getInputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    }
                    String body = out.toString(StandardCharsets.UTF_8.name()).trim();
                    Object value = body.isEmpty() ? null : new JSONTokener(body).nextValue();
                    DataSnapshot snapshot = new DataSnapshot(value);
                    main.post(() -> listener.onDataChange(snapshot));
                } finally {
                    c.disconnect();
                }
            } catch (Exception e) {
                DatabaseError error = new DatabaseError(String.valueOf(e.getMessage()));
                main.post(() -> listener.onCancelled(error));
            }
        }).start();
    }
}
