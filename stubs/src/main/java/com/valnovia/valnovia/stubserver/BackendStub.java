// Stand-in for the app's back end: a small local HTTP server that answers the app's routes from stubs/backend-data.json.
package com.valnovia.valnovia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnovia.valnovia.Utilidades.StringCipher;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local stand-in for the app's back end. {@link #data} is the live state: loaded from the data file,
 * changed in place by the routes, and open to tests. The text "{base}" in the data means {@link #baseUrl()}.
 */
public final class BackendStub {
    public static final String DEFAULT_KEY = "DEFAULT_CIPHER_KEY";
    private static final String[] CHANNEL_STR = {"Name", "Sinopsis", "Cmd", "Ureproductor", "Logo", "Refer", "Extencion", "CmdPage", "Contrasena", "GuiaID"};
    private static final String[] DEVICE_STR = {"_id", "mac", "portal", "refer", "refer2", "estatus", "token", "device", "validaDevice", "cut_off", "vencimiento", "deviceOK2"};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor;

    private BackendStub(JsonObject data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendStub start(int port) {
        try {
            String path = System.getProperty("stub.data", "stubs/backend-data.json");
            return new BackendStub(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject(), port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stub could not start: " + e, e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] a) {
        BackendStub s = start(Integer.getInteger("stub.port", 8765));
        System.out.println(s.baseUrl());
    }

    // ---- keys and users ----

    private JsonObject config() { return obj(data, "config"); }
    private String ppi() { return str(config(), "ppi"); }

    /** The app's stored key: ppi without the filler words. */
    public String storedKey() {
        String k = ppi();
        for (String w : new String[]{"nombre", "nueva", "esta", "siempre"}) k = k.replace(w, "");
        return k;
    }

    /** Value of the Authorization header the app sends for a user id. */
    public String authFor(int usuarioid) { return md5(ppi() + usuarioid); }

    public String encryptStored(String plain) { return new StringCipher(storedKey()).encrypt(plain.getBytes(StandardCharsets.UTF_8)); }
    private String decryptStored(String text) {
        if (text.contains("%")) text = dec(text);
        return new StringCipher(storedKey()).decrypt(text);
    }

    private JsonObject userBy(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : arr(data, "usuarios")) {
            JsonObject u = e.getAsJsonObject();
            if (value.equals(str(u, key))) return u;
        }
        return null;
    }

    /** Finds the user from any of the ways the app names one. */
    private JsonObject user(JsonObject body, Map<String, String> q, HttpExchange ex) {
        JsonObject u = null;
        if (body.has("Usuariofacebookid")) u = userBy("facebookId", decryptStored(str(body, "Usuariofacebookid")));
        if (u == null && body.has("UsuarioidS")) u = userBy("Usuarioid", decryptStored(str(body, "UsuarioidS")).trim());
        if (u == null && body.has("Usuarioid")) u = userBy("Usuarioid", str(body, "Usuarioid"));
        if (u == null && q.containsKey("usuarioid")) u = userBy("Usuarioid", q.get("usuarioid"));
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (u == null && auth != null) {
            auth = auth.replaceFirst("(?i)^bearer\\s+", "").trim().toLowerCase(Locale.ROOT);
            for (JsonElement e : arr(data, "usuarios"))
                if (auth.equals(authFor(num(e.getAsJsonObject(), "Usuarioid", -1)))) u = e.getAsJsonObject();
        }
        return u;
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            JsonObject body = parseBody(new String(raw, StandardCharsets.UTF_8));
            // The four handler threads share data, and routes change it in place, so each route
            // runs under the data lock and requests are answered one at a time from here on.
            synchronized (data) { route(ex, path, q, body); }
        } catch (Exception e) {
            try { send(ex, 500, "application/json", GSON.toJson(result(false, String.valueOf(e))).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> q, JsonObject b) throws IOException {
        JsonObject u;
        switch (path) {
            case "/firebase/Conexiones/url": {
                JsonObject fb = data.has("firebase") ? obj(data, "firebase") : JsonParser.parseString("{\"s1\":{\"url\":\"{base}\"}}").getAsJsonObject();
                json(ex, fb); return;
            }
            case "/General/ConfiguracionGeneral": {
                if (data.get("config").isJsonNull()) { text(ex, "null"); return; }
                JsonObject wrap = new JsonObject();
                wrap.add("Data", single(config()));
                text(ex, new StringCipher(DEFAULT_KEY).encrypt(base(GSON.toJson(wrap)).getBytes(StandardCharsets.UTF_8)));
                return;
            }
            case "/Canal/ConsultarCanalPrueba": {
                JsonObject p = obj(data, "canalesPrueba");
                String id = q.getOrDefault("id", "");
                text(ex, encryptStored(base(p.has(id) ? str(p, id) : "")));
                return;
            }
            case "/Usuario/EstatusLogin": {
                String fb = str(b, "Usuariofacebookid");
                u = userBy("facebookId", fb);
                if (u == null && !fb.isEmpty()) u = newUser(fb, str(b, "Nombre"), str(b, "Correo"));
                if (u == null) { json(ex, result(false, "Usuario no válido")); return; }
                JsonObject row = new JsonObject();
                row.addProperty("UsuarioFacebookID", URLEncoder.encode(encryptStored(fb), StandardCharsets.UTF_8));
                row.addProperty("Existe", num(u, "registrado", 0));
                row.addProperty("Mensaje", "Bienvenido " + str(u, "nombre"));
                json(ex, tabla(single(row)));
                return;
            }
            case "/Usuario/Login": {
                u = user(b, q, ex);
                // When the request's Version differs from versionOficial, a row goes back even for
                // an unknown user, and its Usuarioid is always 1. With the official version, an
                // unknown user gets an empty Data list.
                boolean official = num(b, "Version", Integer.MIN_VALUE) == num(data, "versionOficial", -1);
                JsonArray rows = new JsonArray();
                if (u != null || !official) {
                    if (u != null) { u.addProperty("token", str(b, "Token")); u.addProperty("deviceName", str(b, "DeviceName")); }
                    JsonObject row = new JsonObject();
                    row.addProperty("Usuarioid", official ? num(u, "Usuarioid", 0) : 1);
                    row.addProperty("Contrasena", u == null ? "" : str(u, "contrasena"));
                    row.addProperty("EsPremium", u == null ? 0 : num(u, "premium", 0));
                    row.addProperty("FechaFinDonacion", u == null ? "" : str(u, "FechaFinDonacion"));
                    rows.add(row);
                }
                json(ex, dataOf(rows));
                return;
            }
            case "/Usuario/Contrasena":
                u = user(b, q, ex);
                if (u != null) u.addProperty("contrasena", str(b, "Contrasena"));
                json(ex, result(u != null, u != null ? "Contraseña guardada" : "Usuario no encontrado"));
                return;
            case "/Categoria/Categorias":
            case "/Categoria/CategoriasBloqueo": {
                // The blocking list looks up its user only from the Authorization header. It
                // ignores the body and the query.
                u = path.endsWith("Bloqueo") ? user(new JsonObject(), new HashMap<>(), ex) : user(b, q, ex);
                JsonArray rows = new JsonArray();
                for (JsonElement e : arr(data, "categorias")) {
                    JsonObject c = e.getAsJsonObject(), row = new JsonObject();
                    int id = num(c, "CategoriaLiveID", 0);
                    row.addProperty("CategoriaLiveID", id);
                    row.addProperty("Categoria", str(c, "Categoria"));
                    row.addProperty("Bloqueada", u != null && contains(arr(u, "ocultas"), id));
                    rows.add(row);
                }
                json(ex, dataOf(rows));
                return;
            }
            case "/Categoria/Bloquear": {
                u = user(b, q, ex);
                if (u != null) toggle(arr(u, "ocultas"), num(b, "Categorialiveid", 0), bool(b, "Bloqueada"));
                json(ex, result(u != null, u != null ? "Categoría actualizada" : "Usuario no encontrado"));
                return;
            }
            case "/Canal/Canales": case "/Canal/Favoritos": case "/Canal/Buscar": {
                u = user(b, q, ex);
                String texto = q.getOrDefault("texto", "").toLowerCase(Locale.ROOT);
                int cat = toInt(q.get("categoriaid"), -1);
                JsonArray rows = new JsonArray();
                for (JsonElement e : arr(data, "canales")) {
                    JsonObject c = e.getAsJsonObject();
                    boolean keep = path.endsWith("Canales") ? num(c, "CategoriaLiveID", 0) == cat
                            : path.endsWith("Favoritos") ? u != null && contains(arr(u, "favoritos"), num(c, "ChannelID", 0))
                            : str(c, "Name").toLowerCase(Locale.ROOT).contains(texto);
                    if (keep) rows.add(channel(c, u));
                }
                json(ex, dataOf(rows));
                return;
            }
            case "/Canal/Favorito": {
                u = user(b, q, ex);
                String ch = decryptStored(str(b, "ChannelidS")).trim();
                if (u == null || !ch.matches("-?\\d+")) { json(ex, result(false, "Solicitud no válida")); return; }
                JsonArray fav = arr(u, "favoritos");
                boolean add = !contains(fav, Integer.parseInt(ch));
                toggle(fav, Integer.parseInt(ch), add);
                json(ex, result(true, add ? "Agregado a favoritos" : "Eliminado de favoritos"));
                return;
            }
            case "/Guia/Programacion": json(ex, guide(str(b, "GuiaID"))); return;
            case "/Serie/Servidores": {
                JsonObject s = obj(data, "servidores");
                String id = str(b, "CodCanal");
                json(ex, dataOf(s.has(id) ? s.getAsJsonArray(id) : new JsonArray()));
                return;
            }
            case "/Mensaje/Enviar":
                if (!data.has("mensajes")) data.add("mensajes", new JsonArray());
                data.getAsJsonArray("mensajes").add(b.deepCopy());
                json(ex, result(true, "Mensaje enviado"));
                return;
            case "/Dispositivo/Cuentas": {
                String fb = decryptStored(str(b, "id"));
                JsonArray rows = new JsonArray();
                for (JsonElement e : arr(data, "dispositivos")) {
                    JsonObject d = e.getAsJsonObject();
                    if (fb.isEmpty() || !fb.equals(str(d, "facebookId"))) continue;
                    rows.add(pick(d, DEVICE_STR));
                }
                json(ex, dataOf(rows));
                return;
            }
            case "/Dispositivo/Estatus": {
                JsonObject d = find(arr(data, "dispositivos"), "_id", str(b, "macid"));
                if (d != null) { d.addProperty("estatus", str(b, "estatus")); d.addProperty("vencimiento", str(b, "vencimiento")); }
                json(ex, result(d != null, d != null ? "Dispositivo actualizado" : "Dispositivo no encontrado"));
                return;
            }
            case "/portal": {
                JsonObject d = find(arr(data, "dispositivos"), "mac", q.getOrDefault("mac", ""));
                // An unknown MAC gets a 404. HttpURLConnection throws when DeviceStatusChecker
                // reads that response, so the checker reports the device as failed.
                if (d == null) { notFound(ex); return; }
                JsonObject r = new JsonObject();
                r.addProperty("success", bool(d, "activo"));
                r.addProperty("phone", str(d, "expira"));
                json(ex, r);
                return;
            }
            case "/Reproductor/Nombres": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : arr(data, "reproductores")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("Nombre", e.isJsonObject() ? str(e.getAsJsonObject(), "Nombre") : e.getAsString());
                    rows.add(row);
                }
                json(ex, dataOf(rows));
                return;
            }
            case "/Ayuda/Lista": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : arr(data, "ayuda"))
                    rows.add(pick(e.getAsJsonObject(), new String[]{"NombreAyuda", "Descripcion", "DescripcionFormato", "DescripcionEnviar"}, "CatalogoAyudaID", "EnviarAyuda"));
                json(ex, tabla(rows));
                return;
            }
            case "/Donacion/Lista": {
                JsonArray rows = new JsonArray();
                for (JsonElement e : arr(data, "donaciones"))
                    rows.add(pick(e.getAsJsonObject(), new String[]{"LigaPayPal", "Monto", "TextoTitulo", "Tiempo", "ImagenLogo"}));
                json(ex, tabla(rows));
                return;
            }
            case "/Catalogo/Canales": case "/Catalogo/Peliculas": case "/Catalogo/Eventos": case "/Catalogo/Series": {
                String name = path.substring("/Catalogo/".length());
                JsonArray rows = new JsonArray();
                for (JsonElement e : arr(data, "canales"))
                    if (name.equals(str(e.getAsJsonObject(), "catalogo"))) rows.add(channel(e.getAsJsonObject(), null));
                json(ex, dataOf(rows));
                return;
            }
            case "/descargas/update.apk": {
                // The update file is 4096 bytes from a generator seeded with 42, so every run
                // gives the same bytes. Only the first four bytes are the ZIP signature, so the
                // file is not an archive or package that can be installed.
                byte[] apk = new byte[4096];
                new Random(42).nextBytes(apk);
                System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
                send(ex, 200, "application/octet-stream", apk);
                return;
            }
            default:
                // Any name under /streams/ is served. A name ending in .m3u8, such as a.m3u8, gets
                // a one-segment playlist pointing at a-0.ts on this server. Any other name gets
                // the line "STREAM name" repeated 16 times, which is text and not media a player
                // can decode.
                if (path.startsWith("/streams/") && path.length() > "/streams/".length()) {
                    String name = path.substring("/streams/".length());
                    byte[] out = name.endsWith(".m3u8")
                            ? ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + base("{base}/streams/" + name.replace(".m3u8", "-0.ts")) + "\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8)
                            : ("STREAM " + name + "\n").repeat(16).getBytes(StandardCharsets.UTF_8);
                    send(ex, 200, name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream", out);
                    return;
                }
                notFound(ex);
        }
    }

    // ---- route helpers ----

    private JsonObject newUser(String fb, String nombre, String correo) {
        // New ids continue from the largest stored Usuarioid, and they start at 2 when no user has
        // an id above 1.
        int max = 1;
        for (JsonElement e : arr(data, "usuarios")) max = Math.max(max, num(e.getAsJsonObject(), "Usuarioid", 0));
        JsonObject u = new JsonObject();
        u.addProperty("Usuarioid", max + 1);
        u.addProperty("facebookId", fb);
        u.addProperty("nombre", nombre);
        u.addProperty("correo", correo);
        u.addProperty("contrasena", "");
        u.addProperty("premium", 0);
        u.add("ocultas", new JsonArray());
        u.add("favoritos", new JsonArray());
        u.addProperty("registrado", 0);
        u.addProperty("FechaFinDonacion", "");
        if (!data.has("usuarios")) data.add("usuarios", new JsonArray());
        data.getAsJsonArray("usuarios").add(u);
        return u;
    }

    private JsonObject channel(JsonObject c, JsonObject u) {
        JsonObject r = pick(c, CHANNEL_STR, "ChannelID", "CategoriaLiveID", "Tipo", "Number");
        r.addProperty("Bloqueada", bool(c, "Bloqueada"));
        r.addProperty("Favorito", u != null && contains(arr(u, "favoritos"), num(c, "ChannelID", 0)));
        // A type 10 address travels as an encrypted list of DASH sources, which the secondary player decrypts.
        if (num(c, "Tipo", 0) == 10) r.addProperty("Cmd", "http://" + encryptStored("[\"" + base(str(c, "Cmd")) + "\"]") + ".m3u8");
        return r;
    }

    private JsonObject guide(String guiaId) {
        JsonObject g = obj(data, "guias");
        if (guiaId.isEmpty() || !g.has(guiaId)) return result(false, "Sin programación");
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ROOT);
        // Guide times are made up on each request, not stored. At 20:07:30 the minute is 20:07, so
        // the first entry runs from 19:52 to 20:52 with TiempoEmpezar -15, and the next runs from
        // 20:52 to 21:52 with 45. Each entry lasts one hour.
        long now = System.currentTimeMillis(), minute = now - now % 60000L, start = minute - 15 * 60000L;
        JsonArray rows = new JsonArray();
        for (JsonElement e : g.getAsJsonArray(guiaId)) {
            JsonObject p = e.getAsJsonObject(), row = new JsonObject();
            row.addProperty("TituloProgramacion", str(p, "titulo"));
            row.addProperty("DescripcionProgramacion", str(p, "descripcion"));
            row.addProperty("FechaProgramacion", str(p, "detalle"));
            row.addProperty("FechaInicio", f.format(new Date(start)));
            row.addProperty("FechaFin", f.format(new Date(start + 60 * 60000L)));
            row.addProperty("FechaActual", f.format(new Date(now)));
            row.addProperty("ZonaHoraria", TimeZone.getDefault().getID());
            row.addProperty("TiempoEmpezar", (int) ((start - minute) / 60000L));
            rows.add(row);
            start += 60 * 60000L;
        }
        return tabla(rows);
    }

    private static JsonObject result(boolean ok, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("Exito", ok);
        if (msg != null) r.addProperty("Mensaje", msg);
        return r;
    }

    private static JsonObject dataOf(JsonArray rows) { JsonObject r = new JsonObject(); r.add("Data", rows); return r; }

    private static JsonObject tabla(JsonArray rows) {
        JsonObject t = new JsonObject(), r = result(true, null);
        t.add("Tabla0", rows);
        r.add("Datos", t);
        return r;
    }

    private static JsonArray single(JsonElement e) { JsonArray a = new JsonArray(); a.add(e); return a; }

    private static boolean contains(JsonArray a, int id) {
        for (JsonElement e : a) if (e.getAsJsonPrimitive().getAsString().trim().equals(String.valueOf(id))) return true;
        return false;
    }

    private static void toggle(JsonArray a, int id, boolean present) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsString().trim().equals(String.valueOf(id))) a.remove(i);
        if (present) a.add(id);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (!value.isEmpty() && value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    // ---- JSON and HTTP plumbing ----

    private String base(String s) { return s.replace("{base}", baseUrl()); }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String k) { String v = str(o, k).trim(); return v.equals("1") || v.equalsIgnoreCase("true"); }
    private static int num(JsonObject o, String k, int def) { return toInt(str(o, k), def); }
    private static int toInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    /** Copies the named fields: strings as text, ints as numbers. */
    private static JsonObject pick(JsonObject src, String[] strs, String... ints) {
        JsonObject r = new JsonObject();
        for (String k : strs) r.addProperty(k, str(src, k));
        for (String k : ints) r.addProperty(k, num(src, k, 0));
        return r;
    }

    private static JsonObject obj(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject(); }
    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (!p.isEmpty()) q.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
        return q;
    }

    /** JSON body; a form-encoded body is read as a flat object; anything else as empty. */
    private static JsonObject parseBody(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) { }
        JsonObject o = new JsonObject();
        if (s.contains("=") && !s.trim().startsWith("{")) query(s.trim()).forEach(o::addProperty);
        return o;
    }

    private void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json", base(GSON.toJson(body)).getBytes(StandardCharsets.UTF_8));
    }

    private void text(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json", GSON.toJson(result(false, "No encontrado")).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }
}
