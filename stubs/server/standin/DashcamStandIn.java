/*
 * Stand-in for the dashcam (a Wi-Fi device, not a library): a small HTTP server that speaks both
 * APIs the app calls, exactly in the forms its code sends and parses.
 *  - Novatek "NVT" models (440GPS, 470GPS, 490GPS): GET /?custom=1&cmd=N[&par=..|&str=..] with XML
 *    replies (LuNVTNetHandler), files at /CARDV/MOVIE/..., thumbnails <file path>?custom=1&cmd=4002,
 *    firmware upload as a multipart POST to /.
 *  - Mstar models (430W, 460W, 480W): GET /cgi-bin/Config.cgi?action=..&property=..&value=.. with
 *    "OK" and key=value lines, dir/reardir listings as XML (LuMstarDataCenter), files at
 *    /SD/Normal/F/... and /SD/Event/F/..., thumbnails /thumb/<file path>, firmware upload as a
 *    multipart POST to /cgi-bin/FWupload.cgi.
 * Settings, the card (small generated videos, normal and locked, on two dates) and uploads are kept
 * in memory. It is a plain java.net.ServerSocket server: com.sun.net.httpserver rejects (400) the
 * raw backslashes OkHttp leaves in the NVT delete request (str=A:\CARDV\...), which the device takes.
 *
 * Run:   java stubs/server/standin/DashcamStandIn.java <port> <model>   (e.g. 0 440GPS, 8080 430W)
 * Tests: DashcamStandIn s = DashcamStandIn.start(0, "440GPS"); ... s.port() ... s.stop();
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * A loopback HTTP server that answers a dashcam's two request styles from in-memory state. start
 * calls the constructor, which binds the socket and fills settings, defaults, menu options and the
 * card, then starts a daemon accept thread that gives each connection its own daemon thread
 * running serve. serve reads one request, and handle routes it by method and path to upload,
 * mstar, nvt, thumbnail or download; the reply always ends the connection. The maps, command log
 * and flags are shared between those threads and the test methods, which read or change them under
 * the instance's monitor, and stop clears running, closes the socket and wakes the wait in main.
 */
public class DashcamStandIn {

    /** Model name and the firmware version string it reports (prefixes from LuDeviceModuleInfo). */
    private static final String[][] MODELS = {
            {"430W", "PCDVRR430W_1.0_20240501"},
            {"440GPS", "440GPS_1.0_1.0_NT96675"},
            {"460W", "PCDVRR460W_1.0_20240501"},
            {"470GPS", "470GPS_1.0_1.0_NT96675"},
            {"480W", "PCDVRR480W_1.0_20240501"},
            {"490GPS", "490GPS_1.0_1.0_NT96675"},
    };
    /** Reported for any other model argument: matches no model's prefix, so checkDeviceType fails. */
    private static final String OTHER_VERSION = "OTHER_1.0_1.0_20240501";

    private static final int FILE_SIZE = 64 * 1024;
    private static final long CARD_TOTAL = 32L * 1024 * 1024 * 1024;
    private static final long CARD_SYSTEM_USED = 8L * 1024 * 1024 * 1024;

    private static byte[] thumbJpeg;

    private final ServerSocket serverSocket;
    private final String model;
    private final String version;
    private final boolean mstar;
    private volatile boolean running = true;

    // All below guarded by this.
    private final Map<String, String> settings = new HashMap<>();
    private final Map<String, String> defaults = new LinkedHashMap<>();
    private final Map<String, List<String>> options = new LinkedHashMap<>();
    private final Map<String, String[]> nvtParams = new LinkedHashMap<>(); // cmd -> name, labels...
    private final Map<String, CardFile> card = new LinkedHashMap<>();      // URL path -> file
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final List<String> commands = new ArrayList<>();
    private boolean cardInserted = true;
    private String dropped;   // requests whose query holds this get no answer
    private int downloadStatus;

    private static class CardFile {
        final String path;   // URL path, e.g. /CARDV/MOVIE/2024_0501_101500_001.MP4
        final LocalDateTime time;
        final boolean locked;
        final byte[] data;

        CardFile(String path, LocalDateTime time, boolean locked) {
            this.path = path;
            this.time = time;
            this.locked = locked;
            this.data = new byte[FILE_SIZE];
            // Bytes come from a linear congruential sequence seeded with the path's hash, so a
            // file's content is the same on every run but is not video, unlike a recording on the
            // camera's card.
            int seed = path.hashCode();
            for (int i = 0; i < data.length; i++) {
                seed = seed * 1103515245 + 12345;
                data[i] = (byte) (seed >>> 16);
            }
        }

        String name() {
            return path.substring(path.lastIndexOf('/') + 1);
        }

        String nvtPath() {
            return "A:" + path.replace('/', '\\');
        }
    }

    private static class Response {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Response text(String type, String text) {
            return new Response(200, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String model = args.length > 1 ? args[1] : "440GPS";
        DashcamStandIn s = start(port, model);
        System.out.println("Dashcam stand-in " + s.model + " (version " + s.version + ") on http://127.0.0.1:" + s.port() + "/");
        synchronized (s) {
            while (s.running) {
                s.wait();
            }
        }
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes any free port. */
    public static DashcamStandIn start(int port, String model) throws IOException {
        final DashcamStandIn s = new DashcamStandIn(port, model);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                s.acceptLoop();
            }
        }, "dashcam-standin-accept");
        accept.setDaemon(true);
        accept.start();
        return s;
    }

    private DashcamStandIn(int port, String modelArg) throws IOException {
        String m = null;
        String v = OTHER_VERSION;
        String arg = modelArg == null ? "" : modelArg.toUpperCase(Locale.ROOT);
        for (String[] entry : MODELS) {
            if (arg.contains(entry[0].substring(0, 3))) {
                m = entry[0];
                v = entry[1];
            }
        }
        model = m == null ? modelArg : m;
        version = v;
        mstar = m != null && m.endsWith("W");

        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));

        // NVT parameters (3031 menu, 3014 values): cmd -> name, then the option labels; the option
        // values sent as par are their indexes 0..n-1.
        nvtParam("2002", "1", "MOVIE_SIZE", "1440P", "1080P", "720P");
        nvtParam("2003", "1", "MOVIE_CYCLIC_REC", "1MIN", "3MIN", "5MIN");
        nvtParam("2007", "1", "MOVIE_AUDIO", "OFF", "ON");
        nvtParam("2008", "1", "MOVIE_DATEIMPRINT", "OFF", "ON");
        nvtParam("2011", "2", "GSENSOR", "OFF", "LOW", "MED", "HIGH");
        nvtParam("8130", "0", "EDOG_RADAR_MODE", "RUS", "MOS", "KZ");
        nvtParam("8131", "1", "EDOG_RADAR_DECTOR", "OFF", "ON");
        nvtParam("8132", "0", "EDOG_NOTICE_MODE", "NoticeFull", "NoticeShort");
        nvtParam("8133", "2", "EDOG_OSL", "0 KM/H", "5 KM/H", "10 KM/H", "15 KM/H", "20 KM/H");
        nvtParam("8134", "1", "SPEED_STAMP", "OFF", "ON");
        nvtParam("8135", "3", "EDOG_VOLUME", "MUTE", "1LEVEL", "2LEVEL", "3LEVEL", "4LEVEL", "5LEVEL");

        // Mstar menu values (Camera.Menu.*), with the choices LuRTSPDataCenter offers per module.
        if ("430W".equals(model)) {
            option("Camera.Menu.VideoRes", "1080P30", "1080P30", "720P30");
            option("Camera.Menu.RecStamp", "ON", "ON", "OFF");
        } else {
            if ("460W".equals(model)) {
                option("Camera.Menu.VideoRes", "1440P30fps", "1440P30fps", "1080P30fps");
            } else {
                option("Camera.Menu.VideoRes", "2160P30fps", "2160P30fps", "1440P30fps", "1080P30fps");
            }
            option("Camera.Menu.RecStamp", "DATELOGO", "DATELOGO", "DATE", "OFF");
        }
        option("Camera.Menu.VideoClipTime", "3MIN", "1MIN", "3MIN", "5MIN");
        option("Camera.Menu.GSensorSensitivity", "LEVEL1", "OFF", "LEVEL0", "LEVEL1", "LEVEL2");
        option("Camera.Menu.PlaybackVolume", "05", "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10");
        settings.putAll(defaults);

        settings.put("2001", "1");  // recording
        settings.put("3001", "1");  // movie mode
        settings.put("3003", "RoadRunner-" + model);
        settings.put("3004", "12345678");

        // The card: normal and locked videos on two dates.
        String normal = mstar ? "/SD/Normal/F/" : "/CARDV/MOVIE/";
        String locked = mstar ? "/SD/Event/F/" : "/CARDV/MOVIE/RO/";
        addFile(normal, LocalDateTime.of(2024, 5, 1, 10, 15, 0), false, 1);
        addFile(normal, LocalDateTime.of(2024, 5, 1, 10, 16, 0), false, 2);
        addFile(normal, LocalDateTime.of(2024, 5, 2, 8, 30, 0), false, 3);
        addFile(locked, LocalDateTime.of(2024, 5, 1, 10, 17, 0), true, 4);
        addFile(locked, LocalDateTime.of(2024, 5, 2, 8, 31, 0), true, 5);
    }

    private void nvtParam(String cmd, String def, String name, String... labels) {
        String[] entry = new String[labels.length + 1];
        entry[0] = name;
        System.arraycopy(labels, 0, entry, 1, labels.length);
        nvtParams.put(cmd, entry);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            values.add(Integer.toString(i));
        }
        options.put(cmd, values);
        defaults.put(cmd, def);
    }

    private void option(String key, String def, String... values) {
        options.put(key, Arrays.asList(values));
        defaults.put(key, def);
    }

    private void addFile(String folder, LocalDateTime time, boolean locked, int n) {
        String name = mstar
                ? time.format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".TS"
                : time.format(DateTimeFormatter.ofPattern("yyyy_MMdd_HHmmss")) + String.format(Locale.ENGLISH, "_%03d.MP4", n);
        card.put(folder + name, new CardFile(folder + name, time, locked));
    }

    // ---- test surface ----

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            notifyAll();
        }
    }

    /** Firmware files received by multipart POST, file name to bytes, in arrival order. */
    public synchronized Map<String, byte[]> uploadedFiles() {
        return new LinkedHashMap<>(uploads);
    }

    /**
     * Requests received, in order: NVT as "cmd=3001&par=1" (custom=1 dropped), Mstar as the decoded
     * Config.cgi query ("action=set&property=Setting&value=enter"), uploads as "upload=NAME".
     */
    public synchronized List<String> lastCommands() {
        return new ArrayList<>(commands);
    }

    public synchronized void setCardInserted(boolean inserted) {
        cardInserted = inserted;
    }

    /** Adds this many normal videos, a minute apart from 2024-05-03 00:00. */
    public synchronized void addVideos(int count) {
        for (int i = 0; i < count; i++) {
            addFile(mstar ? "/SD/Normal/F/" : "/CARDV/MOVIE/", LocalDateTime.of(2024, 5, 3, 0, 0).plusMinutes(i), false, 6 + i);
        }
    }

    /** From now on a request whose decoded query holds this text gets no answer (the link drops). */
    public synchronized void dropRequestsWith(String text) {
        dropped = text;
    }

    private synchronized boolean drops(String query) {
        return dropped != null && query.contains(dropped);
    }

    /**
     * Downloads answer with this status: 200 sends the whole file whatever the Range, another
     * status its reason as a text body; 0 (the start) answers as the device does.
     */
    public synchronized void answerDownloadsWith(int status) {
        downloadStatus = status;
    }

    /**
     * A kept value: NVT by command number ("2002" parameter index, "3001" work mode, "2001" record
     * 1/0, "3005" date, "3006" time, "3003" SSID, "3004" passphrase), Mstar by property
     * ("Camera.Menu.VideoRes", "TimeSettings", "Setting", "Playback", "Camera.Menu.APPConnection").
     */
    public synchronized String setting(String key) {
        return settings.get(key);
    }

    // ---- HTTP ----

    private void acceptLoop() {
        while (running) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "dashcam-standin-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    /** One request per connection; every reply says Connection: close. */
    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            Response r;
            if (parts.length < 2) {
                r = new Response(400, "text/plain", new byte[0]);
            } else {
                byte[] body = new byte[0];
                String length = headers.get("content-length");
                if (length != null) {
                    if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                        out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    }
                    body = readFully(in, Integer.parseInt(length));
                }
                try {
                    r = handle(parts[0], parts[1], headers, body);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    r = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
            if (r == null) {
                return;   // dropped: the socket closes unanswered
            }
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(r.code).append(' ').append(reason(r.code)).append("\r\n");
            head.append("Content-Type: ").append(r.type).append("\r\n");
            head.append("Content-Length: ").append(r.body.length).append("\r\n");
            for (Map.Entry<String, String> h : r.headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (IOException | RuntimeException ignored) {
            // client went away (e.g. a cancelled download)
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 416: return "Range Not Satisfiable";
            default: return "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
            if (line.size() > 65536) {
                throw new IOException("line too long");
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(data, off, length - off);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            off += n;
        }
        return data;
    }

    /** Percent-decoding only ('+' stays '+'); the request line is ISO-8859-1, the result UTF-8. */
    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            bytes.write(c);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                q.put(decode(pair), "");
            } else {
                q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private Response handle(String method, String target, Map<String, String> headers, byte[] body) {
        int qm = target.indexOf('?');
        String path = decode(qm < 0 ? target : target.substring(0, qm));
        String rawQuery = qm < 0 ? null : target.substring(qm + 1);
        Map<String, String> query = parseQuery(rawQuery);
        if (rawQuery != null && drops(decode(rawQuery))) {
            return null;
        }
        String host = headers.get("host");
        if (host == null || host.isEmpty()) {
            host = "127.0.0.1:" + port();
        }

        if ("POST".equals(method)) {
            if (path.equals("/") || path.equals("/cgi-bin/FWupload.cgi")) {
                return upload(path.equals("/"), headers.get("content-type"), body);
            }
            return new Response(404, "text/plain", new byte[0]);
        }
        if (!"GET".equals(method)) {
            return new Response(405, "text/plain", new byte[0]);
        }
        if (path.equals("/cgi-bin/Config.cgi")) {
            return mstar(query, decode(rawQuery == null ? "" : rawQuery));
        }
        if ("1".equals(query.get("custom")) && query.containsKey("cmd")) {
            if (path.equals("/")) {
                String entry = decode(rawQuery);
                return nvt(query, entry.startsWith("custom=1&") ? entry.substring("custom=1&".length()) : entry, host);
            }
            if ("4002".equals(query.get("cmd"))) {
                return thumbnail(path);
            }
        }
        if (path.startsWith("/thumb/")) {
            return thumbnail(path.substring("/thumb".length()));
        }
        return download(path, headers.get("range"));
    }

    // ---- card files ----

    private synchronized CardFile file(String path) {
        return cardInserted ? card.get(path) : null;
    }

    private synchronized int downloadStatus() {
        return downloadStatus;
    }

    private Response download(String path, String range) {
        CardFile f = file(path);
        if (f == null) {
            return new Response(404, "text/plain", new byte[0]);
        }
        int total = f.data.length;
        String type = path.endsWith(".TS") ? "video/mp2t" : "video/mp4";
        int status = downloadStatus();
        if (status != 0 && status != 200) {
            return new Response(status, "text/plain", reason(status).getBytes(StandardCharsets.UTF_8));
        }
        if (status == 200 || range == null || !range.trim().startsWith("bytes=")) {
            Response r = new Response(200, type, f.data);
            r.headers.put("Accept-Ranges", "bytes");
            return r;
        }
        String spec = range.trim().substring("bytes=".length());
        int dash = spec.indexOf('-');
        long start;
        long end;
        try {
            String a = spec.substring(0, dash).trim();
            String b = spec.substring(dash + 1).trim();
            if (a.isEmpty()) {             // suffix: last N bytes
                start = Math.max(0, total - Long.parseLong(b));
                end = total - 1;
            } else {
                start = Long.parseLong(a);
                end = b.isEmpty() ? total - 1 : Math.min(Long.parseLong(b), total - 1);
            }
        } catch (RuntimeException e) {
            return new Response(400, "text/plain", new byte[0]);
        }
        if (start >= total || end < start) {
            // Empty body: nothing of the file is left from that offset.
            Response r = new Response(416, type, new byte[0]);
            r.headers.put("Content-Range", "bytes */" + total);
            return r;
        }
        Response r = new Response(206, type, Arrays.copyOfRange(f.data, (int) start, (int) end + 1));
        r.headers.put("Accept-Ranges", "bytes");
        r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
        return r;
    }

    private Response thumbnail(String path) {
        if (file(path) == null) {
            return new Response(404, "text/plain", new byte[0]);
        }
        return new Response(200, "image/jpeg", thumb());
    }

    /**
     * One generated 160×90 picture is built on first use and shared, and it is returned for every
     * file, whereas the camera's thumbnail shows a frame of that video.
     */
    private static synchronized byte[] thumb() {
        if (thumbJpeg == null) {
            BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(30, 60, 110));
            g.fillRect(0, 0, 160, 90);
            g.setColor(new Color(90, 160, 90));
            g.fillRect(0, 55, 160, 35);
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(60, 40, 40, 20);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            thumbJpeg = out.toByteArray();
        }
        return thumbJpeg;
    }

    /**
     * Used space is a fixed 8 GiB plus 64 KiB per generated file, not a measured card: with the
     * five starting files, 3017 reports 32 GiB − 8 GiB − 320 KiB = 25769476096 bytes free, and
     * after a format it reports 25769803776.
     */
    private long usedBytes() {
        long used = CARD_SYSTEM_USED;
        for (CardFile f : card.values()) {
            used += f.data.length;
        }
        return used;
    }

    // ---- firmware upload ----

    private Response upload(boolean nvt, String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return new Response(400, "text/plain", new byte[0]);
        }
        String boundary = contentType.substring(b + "boundary=".length()).trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        synchronized (this) {
            while (pos >= 0) {
                int partStart = pos + delimiter.length;
                if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                    break; // closing delimiter
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), partStart);
                if (headersEnd < 0 || next < 0 || headersEnd > next) {
                    break;
                }
                String partHeaders = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                String name = headerParam(partHeaders, "filename");
                if (name == null) {
                    name = headerParam(partHeaders, "name");
                }
                uploads.put(name, Arrays.copyOfRange(body, headersEnd + 4, next));
                commands.add("upload=" + name);
                pos = next + 2;
            }
        }
        if (nvt) {
            return Response.text("text/xml", function(0, 0, ""));
        }
        return Response.text("text/plain", "0\nOK\n");
    }

    private static String headerParam(String headers, String param) {
        String key = "; " + param + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- NVT API ----

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String function(int cmd, int status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
                + "</Status>\n" + extra + "</Function>\n";
    }

    private static String value(Object v) {
        return "<Value>" + v + "</Value>\n";
    }

    private static Response xml(String text) {
        return Response.text("text/xml", text);
    }

    private static Response list(String inner) {
        return xml("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n" + inner + "</LIST>\n");
    }

    private synchronized Response nvt(Map<String, String> q, String entry, String host) {
        commands.add(entry);
        int cmd;
        try {
            cmd = Integer.parseInt(q.get("cmd"));
        } catch (NumberFormatException e) {
            return xml(function(0, -13, ""));
        }
        String par = q.get("par");
        String str = q.get("str");
        switch (cmd) {
            case 3012: // version
                return xml(function(cmd, 0, "<String>" + esc(version) + "</String>\n"));
            case 3016: // heartbeat
            case 3018: // reconnect Wi-Fi
                return xml(function(cmd, 0, ""));
            case 3005: // date yyyy-MM-dd
            case 3006: // time HH:mm:ss
                if (str == null || str.isEmpty()) {
                    return xml(function(cmd, -21, ""));
                }
                settings.put(Integer.toString(cmd), str);
                return xml(function(cmd, 0, ""));
            case 3001: // work mode 0 photo, 1 movie, 2 playback
                if (!"0".equals(par) && !"1".equals(par) && !"2".equals(par)) {
                    return xml(function(cmd, -21, ""));
                }
                settings.put("3001", par);
                return xml(function(cmd, 0, ""));
            case 2001: // record 0/1
                if (!"0".equals(par) && !"1".equals(par)) {
                    return xml(function(cmd, -21, ""));
                }
                if ("1".equals(par) && !cardInserted) {
                    return xml(function(cmd, -26, ""));
                }
                settings.put("2001", par);
                return xml(function(cmd, 0, ""));
            case 2016: // record state
                return xml(function(cmd, 0, value(settings.get("2001"))));
            case 3014: { // current values: Cmd/Status pairs
                StringBuilder pairs = new StringBuilder();
                for (String c : nvtParams.keySet()) {
                    pairs.append("<Cmd>").append(c).append("</Cmd>\n<Status>").append(settings.get(c)).append("</Status>\n");
                }
                return xml(function(cmd, 0, pairs.toString()));
            }
            case 3031: { // menu: each parameter with its Index/Id options
                StringBuilder items = new StringBuilder();
                for (Map.Entry<String, String[]> p : nvtParams.entrySet()) {
                    String[] e = p.getValue();
                    items.append("<Item>\n<Cmd>").append(p.getKey()).append("</Cmd>\n<Name>").append(esc(e[0])).append("</Name>\n<MenuList>\n");
                    for (int i = 1; i < e.length; i++) {
                        items.append("<Option>\n<Index>").append(i - 1).append("</Index>\n<Id>").append(esc(e[i])).append("</Id>\n</Option>\n");
                    }
                    items.append("</MenuList>\n</Item>\n");
                }
                return list(items.toString());
            }
            case 3030: { // movie size capacity: Index/Name per size
                String[] e = nvtParams.get("2002");
                StringBuilder items = new StringBuilder();
                for (int i = 1; i < e.length; i++) {
                    items.append("<Item>\n<Index>").append(i - 1).append("</Index>\n<Name>").append(esc(e[i])).append("</Name>\n</Item>\n");
                }
                return list(items.toString());
            }
            case 3024: // card state: 1 inserted and mounted, 0 none
                return xml(function(cmd, 0, value(cardInserted ? 1 : 0)));
            case 3017: // free bytes
                if (!cardInserted) {
                    return xml(function(cmd, -26, ""));
                }
                return xml(function(cmd, 0, value(CARD_TOTAL - usedBytes())));
            case 8106: // total bytes
                if (!cardInserted) {
                    return xml(function(cmd, -26, ""));
                }
                return xml(function(cmd, 0, value(CARD_TOTAL)));
            case 3019: // battery: 0 full .. 4 exhausted, 5 charging
                // Always reports 0 (full, on the scale above) and never charging, unlike the
                // camera, whose value follows its battery.
                return xml(function(cmd, 0, value(0)));
            case 3029: // Wi-Fi name and passphrase
                return list("<SSID>" + esc(settings.get("3003")) + "</SSID>\n<PASSPHRASE>" + esc(settings.get("3004")) + "</PASSPHRASE>\n");
            case 3003: // set SSID
                if (str == null || str.isEmpty()) {
                    return xml(function(cmd, -21, ""));
                }
                settings.put("3003", str);
                return xml(function(cmd, 0, ""));
            case 3004: // set passphrase (WPA2: 8 or more characters)
                if (str == null || str.length() < 8) {
                    return xml(function(cmd, -21, ""));
                }
                settings.put("3004", str);
                return xml(function(cmd, 0, ""));
            case 3010: // format
                if (!cardInserted) {
                    return xml(function(cmd, -26, ""));
                }
                card.clear();
                return xml(function(cmd, 0, ""));
            case 3011: // reset: parameters back to defaults
                settings.putAll(defaults);
                return xml(function(cmd, 0, ""));
            case 3013: // run the firmware update
                // Only sets "3013" to "1" so that a test can read it through setting; uploaded
                // firmware is never applied, and 3012 keeps reporting the same version afterwards.
                settings.put("3013", "1");
                return xml(function(cmd, 0, ""));
            case 2017: // snapshot while recording
            case 1001: // capture
                return xml(function(cmd, cardInserted ? 0 : -26, ""));
            case 2019: { // live view links
                // Only HTTP is served here, so this RTSP link, built from the request's Host
                // header, leads to no stream, unlike the camera's live view.
                String link = "rtsp://" + esc(host) + "/xxx.mov";
                return list("<MovieLiveViewLink>" + link + "</MovieLiveViewLink>\n<PhotoLiveViewLink>" + link + "</PhotoLiveViewLink>\n");
            }
            case 3015: // file list
                return list(nvtFileList());
            case 4003: { // delete one: str is the FPATH as listed
                if (str == null || !str.startsWith("A:") || !cardInserted) {
                    return xml(function(cmd, -1, ""));
                }
                CardFile f = card.get(str.substring(2).replace('\\', '/'));
                if (f == null) {
                    return xml(function(cmd, -1, ""));
                }
                if (f.locked) {
                    return xml(function(cmd, -4, ""));
                }
                card.remove(f.path);
                return xml(function(cmd, 0, ""));
            }
            default: { // set a parameter: cmd=<param>&par=<index>
                String key = Integer.toString(cmd);
                if (!nvtParams.containsKey(key)) {
                    return xml(function(cmd, -13, ""));
                }
                if (par == null || !options.get(key).contains(par)) {
                    return xml(function(cmd, -21, ""));
                }
                if ("1".equals(settings.get("2001"))) { // no menu change while it records
                    return xml(function(cmd, -22, ""));
                }
                settings.put(key, par);
                return xml(function(cmd, 0, ""));
            }
        }
    }

    private String nvtFileList() {
        if (!cardInserted) {
            return "";
        }
        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
        StringBuilder files = new StringBuilder();
        for (CardFile f : card.values()) {
            files.append("<ALLFile><File>\n<NAME>").append(esc(f.name())).append("</NAME>\n<FPATH>").append(esc(f.nvtPath()))
                    .append("</FPATH>\n<SIZE>").append(f.data.length).append("</SIZE>\n<TIMECODE>").append(f.time.toEpochSecond(ZoneOffset.UTC))
                    .append("</TIMECODE>\n<TIME>").append(f.time.format(timeFormat)).append("</TIME>\n<ATTR>").append(f.locked ? 33 : 32)
                    .append("</ATTR></File>\n</ALLFile>\n");
        }
        return files.toString();
    }

    // ---- Mstar API ----

    private static Response ok(String lines) {
        return Response.text("text/plain", "0\nOK\n" + lines);
    }

    private static Response fail() {
        return Response.text("text/plain", "709\n?\n");
    }

    private synchronized Response mstar(Map<String, String> q, String entry) {
        commands.add(entry);
        String action = q.get("action");
        String property = q.get("property");
        String value = q.get("value");
        if (action == null || property == null) {
            return fail();
        }
        if (action.equals("dir") || action.equals("reardir")) {
            return mstarDir(action.equals("reardir"), property, q.get("from"), q.get("count"));
        }
        if (action.equals("get")) {
            if (property.equalsIgnoreCase("Camera.Menu.FWVersion")) {
                return ok(property + "=" + version + "\n");      // answered under the key asked for
            }
            if (property.equals("Camera.Menu.*")) {
                StringBuilder lines = new StringBuilder();
                for (Map.Entry<String, String> e : new TreeMap<>(settings).entrySet()) {
                    if (e.getKey().startsWith("Camera.Menu.")) {
                        lines.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                    }
                }
                lines.append("Camera.Menu.SDInfo=").append(cardInserted ? "ON" : "OFF").append('\n');
                return ok(lines.toString());
            }
            if (property.equals("Camera.Menu.SDInfo")) {
                return ok("Camera.Menu.SDInfo=" + (cardInserted ? "ON" : "OFF") + "\n");
            }
            if (property.equals("Camera.Menu.CardInfo.*")) {
                if (!cardInserted) {
                    return fail();
                }
                return ok("Camera.Menu.CardInfo.LifeTimeTotal=" + CARD_TOTAL / (1024 * 1024) + "MB\n"
                        + "Camera.Menu.CardInfo.RemainLifeTime=" + (CARD_TOTAL - usedBytes()) / (1024 * 1024) + "MB\n");
            }
            if (property.equals("Camera.Preview.RTSP.av")) {
                return ok("Camera.Preview.RTSP.av=1\n");
            }
            if (settings.containsKey(property)) {
                return ok(property + "=" + settings.get(property) + "\n");
            }
            return fail();
        }
        if (action.equals("set")) {
            if (value == null) {
                return fail();
            }
            switch (property) {
                case "Camera.Menu.APPConnection":
                case "Setting":
                case "Playback":
                    if (!value.equals("enter") && !value.equals("exit")) {
                        return fail();
                    }
                    settings.put(property, value);
                    return ok("");
                case "TimeSettings":            // yyyy$MM$dd$HH$mm$ss
                    if (value.split("\\$").length != 6) {
                        return fail();
                    }
                    settings.put(property, value);
                    return ok("");
                case "streamstatus":            // heartbeat
                case "StreamStatus":
                    return ok("");
                case "SD0":
                    if (!value.equals("format") || !cardInserted) {
                        return fail();
                    }
                    card.clear();
                    return ok("");
                case "FactoryReset":
                    settings.putAll(defaults);
                    return ok("");
                default:
                    String key = mstarMenuKey(property);
                    if (key == null || !options.get(key).contains(value)) {
                        return fail();
                    }
                    settings.put(key, value);
                    return ok("");
            }
        }
        if (action.equals("del")) {                // property: the file path with '/' sent as '$'
            CardFile f = cardInserted ? card.get(property.replace('$', '/')) : null;
            if (f == null || f.locked) {
                return fail();
            }
            card.remove(f.path);
            return ok("");
        }
        return fail();
    }

    /** The set names LuMstarDataCenter.setValue sends, back to their Camera.Menu keys. */
    private static String mstarMenuKey(String property) {
        switch (property) {
            case "Videores":
            case "VideoRes":
                return "Camera.Menu.VideoRes";
            case "VideoClipTime":
                return "Camera.Menu.VideoClipTime";
            case "GSensorSensitivity":
                return "Camera.Menu.GSensorSensitivity";
            case "Volume":
                return "Camera.Menu.PlaybackVolume";
            case "RecStamp":
                return "Camera.Menu.RecStamp";
            default:
                return null;
        }
    }

    /** One page of a folder, newest first: Normal holds the unlocked videos, Event the locked ones. */
    private Response mstarDir(boolean rear, String property, String fromArg, String countArg) {
        List<CardFile> files = new ArrayList<>();
        if (cardInserted && !rear && (property.equals("Normal") || property.equals("Event"))) {
            for (CardFile f : card.values()) {
                if (f.locked == property.equals("Event")) {
                    files.add(f);
                }
            }
        }
        Collections.sort(files, (a, b) -> b.time.compareTo(a.time));
        int from = 0;
        int count = files.size();
        try {
            from = fromArg == null ? 0 : Integer.parseInt(fromArg);
            count = countArg == null ? count : Integer.parseInt(countArg);
        } catch (NumberFormatException ignored) {
        }
        DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        for (int i = Math.max(0, from); i < files.size() && i < from + count; i++) {
            CardFile f = files.get(i);
            xml.append("<file>\n<name>").append(esc(f.path)).append("</name>\n<size>").append(f.data.length)
                    .append("</size>\n<time>").append(f.time.format(timeFormat)).append("</time>\n</file>\n");
        }
        xml.append("</DCIM>\n");
        return Response.text("text/xml", xml.toString());
    }
}
