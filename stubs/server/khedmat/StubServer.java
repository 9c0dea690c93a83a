// Stand-in for the water company's "khedmat" server, which the Android app in this repo talks to
// and which cannot be reached during development. It is used by the README command
//     java stubs/server/khedmat/StubServer.java [port]      (run from the project root, port 8088 by default)
// and by the tests, which start it in-process with StubServer.start(port). It serves the endpoints the
// app's activities call, under /22khedmat/public/api, /app/public/api and /service/public/api, keeps all
// state in memory and reads its subscribers (with their bills) from stubs/server/khedmat/subscribers.json.
// It is not the real server: only 127.0.0.1, no persistence, no security beyond issued-token checks.
package khedmat;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance owns one HttpServer bound to the loopback address, and every exchange passes
 * through handle into the synchronized route, so the in-memory lists and maps below are only
 * touched while holding the instance lock.
 */
public class StubServer {
    /**
     * A path is served only when it starts with one of these roots followed by '/', and the same
     * endpoints answer under each root; the three roots share no prefix, so at most one can match.
     */
    static final String[] ROOTS = {"/22khedmat/public/api", "/app/public/api", "/service/public/api"};
    static final Path DATA_FILE = Path.of("stubs/server/khedmat/subscribers.json");
    static final String JSON_TYPE = "application/json; charset=utf-8";
    static final String TEXT_TYPE = "text/plain; charset=utf-8";
    static final String BAD_TOKEN = "توکن نامعتبر است، لطفا دوباره وارد شوید";

    /** Service method -> its Persian name followed by the fields that screen must send. */
    static final Map<String, String[]> SERVICES = new LinkedHashMap<>();
    static {
        // Index 0 is the display name used in reply messages; indexes 1 and up are the required
        // fields, checked in this order, so a Karkard body missing both fdate and karkard gets a
        // reply naming only fdate.
        SERVICES.put("Sifon", new String[]{"نصب سیفون", "username", "shp"});
        SERVICES.put("TaghirMoshaxasat", new String[]{"تغییر مشخصات", "fname", "lname", "mellicode", "mtell", "shp"});
        SERVICES.put("TaghirVahed", new String[]{"تغییر تعداد واحد", "vahedcrn", "shp"});
        SERVICES.put("TaghirMakan", new String[]{"تغییر مکان کنتور", "username", "shp"});
        SERVICES.put("Taviz", new String[]{"تعویض کنتور", "shp", "username"});
        SERVICES.put("Azmayesh", new String[]{"آزمایش کنتور", "shp", "username"});
        SERVICES.put("Karkard", new String[]{"اعلام کارکرد", "fdate", "karkard", "username"});
        SERVICES.put("TaghirQotr", new String[]{"تغییر قطر انشعاب", "shp", "username"});
        SERVICES.put("Jamavary", new String[]{"جمع آوری انشعاب", "shp", "username"});
        SERVICES.put("Zarfiyat", new String[]{"تغییر ظرفیت", "username", "KId", "NZg", "Zg", "shp"});
    }
    /**
     * Required fields for CreateNewBranch, ForushTanker and Suggest; each array is checked in
     * order and the first empty field is named in the reply.
     */
    static final String[] BRANCH_FIELDS = {"fname", "lname", "fathername", "postid", "mellicode", "stell", "mtell", "address"};
    static final String[] TANKER_FIELDS = {"fname", "lname", "mellicode", "username", "mtell", "oid", "mid"};
    static final String[] SUGGEST_FIELDS = {"email", "que1", "que2", "que3", "que4", "suggest"};

    /** A stored request: a service request, a connection (branch) request or a tanker purchase. */
    record Req(String code, String method, Map<String, Object> subscriber, Map<String, Object> fields) {}

    /**
     * A null type leaves Content-Type unset, and an empty body is sent as no body at all.
     */
    record Reply(int status, String type, byte[] body) {}

    private final HttpServer http;
    private final Path uploads;
    /**
     * Loaded once from DATA_FILE; login maps tokens to these same map objects, which is what lets
     * payamSherkat match stored requests to a subscriber by identity.
     */
    private final List<Map<String, Object>> subscribers = new ArrayList<>();
    /**
     * Hex token -> the subscriber it was issued for; entries are never removed, so each login adds
     * a token while earlier ones stay valid.
     */
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    /**
     * Connection requests are stored with a null subscriber, so only test can find them, never
     * payamSherkat.
     */
    private final List<Req> requests = new ArrayList<>();   // service + connection requests, tracked by "test"
    /**
     * Tanker purchases are kept apart, so the tracking lookup in test never finds a tanker code.
     */
    private final List<Req> tankers = new ArrayList<>();
    private final List<Map<String, Object>> suggestions = new ArrayList<>();
    /**
     * Endpoint or method name -> the parsed body of its latest call, replaced on each call; read
     * through last(String) so tests can see what the app sent.
     */
    private final Map<String, Map<String, Object>> last = new HashMap<>();
    /**
     * Names of files written to uploads; a GET is served only for a name in this set.
     */
    private final Set<String> saved = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter shared by service requests, branch requests and tanker purchases; newCode
     * increments before use, so the first code issued is 1001.
     */
    private long nextCode = 1000;

    @SuppressWarnings("unchecked")
    private StubServer(int port) throws IOException {
        // The data file is read before any socket is bound, so a missing file, bad JSON or a
        // document without a subscribers array makes start throw without leaving a server
        // listening.
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(DATA_FILE, StandardCharsets.UTF_8));
        for (Object s : (List<Object>) data.get("subscribers")) subscribers.add((Map<String, Object>) s);
        // A fresh temporary directory at each start, which is why saved starts empty and image
        // numbering restarts at 1.
        uploads = Files.createTempDirectory("khedmat-uploads");
        // Port 0 asks the system for a free port, which port() then reports.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context at the root sends every path to handle; all routing happens in route.
        http.createContext("/", this::handle);
    }

    /**
     * No executor is set, so exchanges run on the HttpServer's default one.
     */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    /**
     * Stops at once without waiting for exchanges in progress; the uploads folder stays on disk.
     */
    public void stop() { http.stop(0); }

    /**
     * Returns a shallow copy, or null if that endpoint was not called since start; the key is the
     * method name for token/json paths (e.g. Karkard) and the path rest otherwise (e.g. login or
     * uploadImage).
     */
    public synchronized Map<String, Object> last(String endpoint) {
        Map<String, Object> m = last.get(endpoint);
        return m == null ? null : new LinkedHashMap<>(m);
    }

    public Path uploads() { return uploads; }

    public static void main(String[] args) throws IOException {
        // With no argument the port is 8088; a non-numeric argument throws NumberFormatException
        // before anything starts.
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("khedmat stub server at http://127.0.0.1:" + s.port() + " (roots "
                + String.join(", ", ROOTS) + "), uploads in " + s.uploads());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        // Any exception from route, such as a failing disk write, becomes a 500 text reply
        // carrying the exception text, so the client always gets a response.
        Reply r;
        try (InputStream in = ex.getRequestBody()) {
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestHeaders(), in.readAllBytes());
        } catch (Exception e) {
            r = text(500, "خطای سرور: " + e);
        }
        if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
        // A length of -1 tells HttpServer there is no body; a positive length fixes
        // Content-Length, so exactly these bytes must be written next.
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        if (r.body().length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(r.body()); }
        ex.close();
    }

    /**
     * Dispatch order is root prefix, then GET for uploads, then POST only, then token/json/method
     * paths before the fixed names; e.g. POST /app/public/api/abc/json/gobozList reaches gobozList
     * with the subscriber for token abc, or null if abc was never issued.
     */
    synchronized Reply route(String verb, String path, Headers headers, byte[] body) throws IOException {
        String root = null;
        for (String r : ROOTS) if (path.startsWith(r + "/")) root = r;
        if (root == null) return notFound();
        // rest is the path after the root and its slash, e.g. login or uploads/image-1.png.
        String rest = path.substring(root.length() + 1);
        if (verb.equals("GET")) {
            // Any name not returned by an earlier upload gets 404 without the disk being touched.
            String name = rest.startsWith("uploads/") ? rest.substring("uploads/".length()) : null;
            return name != null && saved.contains(name) ? serveUpload(name) : notFound();
        }
        if (!verb.equals("POST")) return notFound();
        // Matched on the whole rest before splitting, and given the raw multipart body rather than
        // parsed JSON.
        if (rest.equals("uploadImage")) return upload(root, headers, body);

        // Limit -1 keeps empty segments, so 'abc/json/' gives three parts with an empty method,
        // which is unknown and gets 404.
        String[] p = rest.split("/", -1);
        if (p.length == 3 && p[1].equals("json")) {
            String m = p[2];
            // Unknown methods return before the body is parsed or recorded in last.
            boolean known = SERVICES.containsKey(m) || m.equals("PayamSherkat") || m.equals("gobozList") || m.equals("Suggest");
            if (!known) return notFound();
            Map<String, Object> req = jsonBody(body);
            // Recorded before the token check, so last holds the body even when the reply is nok.
            last.put(m, req);
            // p[0] is the token; an unissued or empty token gives null, which each handler answers
            // with BAD_TOKEN.
            Map<String, Object> sub = tokens.get(p[0]);
            if (SERVICES.containsKey(m)) return service(m, sub, req);
            if (m.equals("PayamSherkat")) return payamSherkat(sub, req);
            if (m.equals("gobozList")) return gobozList(sub);
            return suggest(sub, req);
        }
        switch (rest) {
            // Only these four names accept a POST body; anything else gets 404 before parsing,
            // leaving last untouched.
            case "login": case "CreateNewBranch": case "ForushTanker": case "test": break;
            default: return notFound();
        }
        Map<String, Object> req = jsonBody(body);
        last.put(rest, req);
        switch (rest) {
            case "login": return login(req);
            case "CreateNewBranch": return createNewBranch(req);
            case "ForushTanker": return forushTanker(req);
            default: return test(req);
        }
    }

    // ---- endpoints ----

    private Reply login(Map<String, Object> req) {
        // Scans subscribers in file order and issues a token for the first whose four ids all
        // match; eshid1 and eshid2 compare as trimmed text, oid and maid as numbers, so 7, "7" and
        // 7.0 all match an OId of 7, while a missing id becomes NaN and never matches.
        for (Map<String, Object> s : subscribers) {
            boolean match = str(req.get("eshid1")).equals(str(s.get("EshID1")))
                    && str(req.get("eshid2")).equals(str(s.get("EshID2")))
                    && num(req.get("oid")) == num(s.get("OId"))
                    && num(req.get("maid")) == num(s.get("MId"));
            if (!match) continue;
            // 16 random bytes, each formatted as two hex digits; a negative byte prints as its
            // unsigned value, e.g. -1 as ff, so every token is 32 characters.
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder token = new StringBuilder();
            for (byte x : b) token.append(String.format("%02x", x));
            tokens.put(token.toString(), s);
            // The reply copies the subscriber without bills; the stored map keeps them for
            // gobozList.
            Map<String, Object> user = new LinkedHashMap<>(s);
            user.remove("bills");
            return json(200, obj("status", "ok", "token", token.toString(), "user", user));
        }
        // No match still answers 200, with status nok and no message.
        return json(200, obj("status", "nok"));
    }

    /**
     * The token is checked before any field, and fields from index 1 on, so only the first empty
     * one is reported.
     */
    private Reply service(String method, Map<String, Object> sub, Map<String, Object> req) {
        String[] spec = SERVICES.get(method);
        if (sub == null) return json(200, obj("status", "nok", "message", BAD_TOKEN));
        for (int i = 1; i < spec.length; i++) {
            if (str(req.get(spec[i])).isEmpty())
                return json(200, obj("status", "nok", "message", "فیلد " + spec[i] + " خالی است"));
        }
        // Every accepted request gets a new code, even when the same subscriber repeats the same
        // method.
        String code = newCode();
        requests.add(new Req(code, method, sub, req));
        return json(200, obj("status", "ok", "message", "درخواست " + spec[0] + " شما ثبت شد", "tracking_cod", code));
    }

    private Reply payamSherkat(Map<String, Object> sub, Map<String, Object> req) {
        if (sub == null) return json(200, obj("status", "nok", "message", BAD_TOKEN));
        String method = str(req.get("method"));
        Req found = null;
        // The loop keeps the last match, so the newest request of that method is reported; a match
        // always has a SERVICES method, because only service stores requests with a non-null
        // subscriber, so the name lookup below has an entry.
        for (Req r : requests) if (r.subscriber() == sub && r.method().equals(method)) found = r;
        if (found == null)
            return json(200, obj("status", "nok", "message", "درخواستی از این نوع برای شما ثبت نشده است"));
        return json(200, obj("status", "ok", "message", "درخواست " + SERVICES.get(method)[0] + " شما با کد پیگیری "
                + found.code() + " در دست بررسی است"));
    }

    private Reply gobozList(Map<String, Object> sub) {
        if (sub == null) return json(200, obj("status", "nok", "message", BAD_TOKEN));
        // entries is the subscriber's bills value from the file, passed on unchanged, or null when
        // the entry has none.
        return json(200, obj("status", "ok", "message", "ده قبض آخر " + str(sub.get("FName")) + " "
                + str(sub.get("LName")), "entries", sub.get("bills")));
    }

    private Reply suggest(Map<String, Object> sub, Map<String, Object> req) {
        if (sub == null) return json(200, obj("status", "nok", "message", BAD_TOKEN));
        for (String f : SUGGEST_FIELDS)
            if (str(req.get(f)).isEmpty()) return json(200, obj("status", "nok", "message", "فیلد " + f + " خالی است"));
        // The stored copy takes the sender's EshID1 from the token, replacing any EshID1 the
        // client sent.
        Map<String, Object> s = new LinkedHashMap<>(req);
        s.put("EshID1", sub.get("EshID1"));
        suggestions.add(s);
        return json(200, obj("status", "ok", "message", "نظر شما ثبت شد، از همکاری شما سپاسگزاریم"));
    }

    private Reply createNewBranch(Map<String, Object> req) {
        for (String f : BRANCH_FIELDS)
            if (str(req.get(f)).isEmpty()) return text(200, "درخواست انشعاب ثبت نشد: فیلد " + f + " خالی است");
        String code = newCode();
        requests.add(new Req(code, "CreateNewBranch", null, req));
        return text(200, "درخواست انشعاب شما ثبت شد. کد پیگیری: " + code);
    }

    private Reply forushTanker(Map<String, Object> req) {
        // Keys with a JSON null value count as absent, so a body with mellicode set and fname null
        // is still treated as a resend.
        Set<String> present = new HashSet<>();
        for (Map.Entry<String, Object> e : req.entrySet()) if (e.getValue() != null) present.add(e.getKey());
        String melli = str(req.get("mellicode"));
        // Only a body whose sole non-null key is mellicode takes this path; the last purchase with
        // that national code wins, and an empty one never matches since purchases need a non-empty
        // mellicode.
        if (present.equals(Set.of("mellicode"))) {          // resend of the code for a national code
            Req found = null;
            for (Req r : tankers) if (str(r.fields().get("mellicode")).equals(melli)) found = r;
            return text(200, found == null ? "ثبت نامی با کد ملی " + melli + " یافت نشد"
                    : "کد تانکر شما: " + found.code());
        }
        for (String f : TANKER_FIELDS)
            if (str(req.get(f)).isEmpty()) return text(200, "ثبت نام خرید تانکر انجام نشد: فیلد " + f + " خالی است");
        String code = newCode();
        tankers.add(new Req(code, "ForushTanker", null, req));
        return text(200, "ثبت نام خرید تانکر انجام شد. کد تانکر: " + code);
    }

    /**
     * flag picks the lookup: peygiri finds a request by tracking code, mellicode finds the newest
     * connection request matching both national and postal code; any other flag, including a
     * missing one, gets a fixed text.
     */
    private Reply test(Map<String, Object> req) {
        String flag = str(req.get("flag"));
        if (flag.equals("peygiri")) {
            String code = str(req.get("codepeygiri"));
            for (Req r : requests) {
                if (!r.code().equals(code)) continue;
                // Every stored request is either CreateNewBranch or a SERVICES key, so this lookup
                // always has an entry.
                String name = r.method().equals("CreateNewBranch") ? "انشعاب جدید" : SERVICES.get(r.method())[0];
                return text(200, "درخواست " + name + " با کد پیگیری " + code + " ثبت شده و در دست بررسی است");
            }
            return text(200, "درخواستی با کد پیگیری " + code + " یافت نشد");
        }
        if (flag.equals("mellicode")) {
            String melli = str(req.get("codemelli")), post = str(req.get("codeposti"));
            Req found = null;
            for (Req r : requests) {
                if (r.method().equals("CreateNewBranch") && str(r.fields().get("mellicode")).equals(melli)
                        && str(r.fields().get("postid")).equals(post)) found = r;
            }
            return text(200, found == null ? "درخواست انشعابی با این کد ملی و کد پستی یافت نشد"
                    : "درخواست انشعاب شما با کد پیگیری " + found.code() + " ثبت شده و در دست بررسی است");
        }
        return text(200, "نوع استعلام نامعتبر است");
    }

    /**
     * Parses multipart/form-data by hand: each part runs from a '--boundary' line to the CRLF
     * before the next one, parts with a filename are kept only when named file, and other named
     * parts become text fields; fields is put in last first, so it shows what was read even on a
     * 422 reply.
     */
    private Reply upload(String root, Headers headers, byte[] body) throws IOException {
        Map<String, Object> fields = new LinkedHashMap<>();
        last.put("uploadImage", fields);
        byte[] file = null;
        String fileName = null;
        // A body whose Content-Type is not multipart, or lacks a boundary, skips parsing and ends
        // in the no-file 422.
        String boundary = boundary(headers.getFirst("Content-Type"));
        if (boundary != null) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                // Two dashes right after the delimiter, as in '--XYZ--', mark the closing
                // delimiter and end the scan.
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // closing delimiter
                // The delimiter line ends at the first CRLF; the part headers run from after it up
                // to the first blank line, found as CRLF CRLF.
                int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int headEnd = lineEnd < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), lineEnd);
                if (headEnd < 0) break;
                // Headers are decoded as UTF-8 so non-ASCII filenames survive; Math.max keeps the
                // length at 0 when the blank line comes straight after the delimiter line.
                String partHeaders = new String(body, lineEnd + 2, Math.max(0, headEnd - lineEnd - 2), StandardCharsets.UTF_8);
                int contentStart = headEnd + 4;
                // The content stops before the CRLF that precedes the next delimiter, so that CRLF
                // is not saved; a part with no following delimiter ends the scan and is dropped.
                int end = indexOf(body, next, contentStart);
                if (end < 0) break;
                byte[] content = Arrays.copyOfRange(body, contentStart, end);
                String name = param(partHeaders, "name"), filename = param(partHeaders, "filename");
                if (filename != null) {
                    // A later part named file replaces an earlier one.
                    if ("file".equals(name)) { file = content; fileName = filename; }
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                // end points at that CRLF, so end + 2 is the start of the next '--boundary'.
                pos = end + 2;
            }
        }
        if (file == null || file.length == 0)
            return json(422, obj("status", "nok", "message", "فایلی برای آپلود ارسال نشده است"));
        // The file is judged by its first bytes only, not by its name or the part's Content-Type.
        if (imageType(file) == null)
            return json(422, obj("status", "nok", "message", "فایل باید تصویر PNG، JPEG یا GIF باشد"));
        int dot = fileName.lastIndexOf('.');
        // The extension is kept only when it is 1 to 10 letters or digits, e.g. photo.JPG keeps
        // .JPG while noext or a.g#z keep none; nothing else from the client's filename reaches the
        // disk.
        String ext = dot >= 0 && fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,10}") ? fileName.substring(dot) : "";
        String saveName = "image-" + (saved.size() + 1) + ext;   // the folder is new at each start
        Files.write(uploads.resolve(saveName), file);
        saved.add(saveName);
        fields.put("file", saveName);
        // The URL uses the request's Host header when present, so the client gets a link back
        // through the address it used, under the same root.
        String host = headers.getFirst("Host") != null ? headers.getFirst("Host") : "127.0.0.1:" + port();
        return json(200, obj("status", "ok", "url", "http://" + host + root + "/uploads/" + saveName));
    }

    private Reply serveUpload(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(uploads.resolve(name));
        // Every saved file passed imageType before being written, so the type sniffed again here
        // is not null.
        return new Reply(200, imageType(bytes), bytes);
    }

    // ---- helpers ----

    private String newCode() { return Long.toString(++nextCode); }

    /**
     * Takes the boundary parameter, case-insensitively, from a multipart/form-data Content-Type
     * and strips one pair of quotes, e.g. 'multipart/form-data; boundary="abc"' gives abc; other
     * types, a missing boundary or an empty one give null.
     */
    static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (!p.toLowerCase().startsWith("boundary=")) continue;
            String b = p.substring("boundary=".length());
            if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
            return b.isEmpty() ? null : b;
        }
        return null;
    }

    /**
     * Only quoted values are found, and the key must follow a semicolon, so for '; name="file";
     * filename="a.png"' key name gives file, not a match inside filename, and key filename gives
     * a.png.
     */
    static String param(String partHeaders, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(partHeaders);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Plain byte-by-byte search returning the first start at or after from, or -1; a pattern
     * longer than the remaining data skips the loop.
     */
    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The image's media type from its magic bytes, or null when it is not PNG, JPEG or GIF. */
    static String imageType(byte[] b) {
        // PNG needs its whole 8-byte signature, JPEG the first three bytes and GIF one of two
        // 6-byte headers; bytes are masked with 0xff because Java bytes are signed.
        if (b.length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                && b[4] == 0x0d && b[5] == 0x0a && b[6] == 0x1a && b[7] == 0x0a) return "image/png";
        if (b.length >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) return "image/jpeg";
        if (b.length >= 6) {
            String head = new String(b, 0, 6, StandardCharsets.ISO_8859_1);
            if (head.equals("GIF87a") || head.equals("GIF89a")) return "image/gif";
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> jsonBody(byte[] body) {
        try {
            Object o = Json.parse(new String(body, StandardCharsets.UTF_8));
            if (o instanceof Map) return (Map<String, Object>) o;
        } catch (RuntimeException e) {
            // not JSON: treated as an empty body, so required fields are reported missing
        }
        return new LinkedHashMap<>();
    }

    /** A value as text ("" for null); whole numbers sent as JSON numbers lose their ".0". */
    static String str(Object o) {
        if (o == null) return "";
        // E.g. 12.0 gives 12 and 12.5 stays 12.5; NaN fails the rint test and infinities are
        // excluded, and strings are trimmed, so a value of only spaces counts as empty in the
        // field checks.
        if (o instanceof Double d && d == Math.rint(d) && !d.isInfinite()) return Long.toString(d.longValue());
        return o.toString().trim();
    }

    static double num(Object o) {
        // Text that does not parse becomes NaN, which is never equal to anything, including
        // another NaN.
        try { return Double.parseDouble(str(o)); } catch (NumberFormatException e) { return Double.NaN; }
    }

    /**
     * Arguments alternate String key and value; insertion order is kept, so JSON replies list keys
     * in the order written.
     */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Reply json(int status, Object o) {
        return new Reply(status, JSON_TYPE, Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int status, String s) { return new Reply(status, TEXT_TYPE, s.getBytes(StandardCharsets.UTF_8)); }

    static Reply notFound() { return new Reply(404, null, new byte[0]); }
}

/** Minimal JSON: objects (LinkedHashMap), arrays (ArrayList), strings, numbers (Double), booleans, null. */
final class Json {
    /**
     * Recursive-descent parser with i as the shared cursor; each reader skips leading whitespace
     * itself and leaves i just past what it read.
     */
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.ws();
        // Text left after the first value throws, so '{}x' is rejected and jsonBody answers with
        // an empty map.
        if (p.i != text.length()) throw new IllegalArgumentException("trailing data at " + p.i);
        return v;
    }

    private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

    private void expect(char c) {
        ws();
        if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected '" + c + "' at " + i);
        i++;
    }

    private Object value() {
        ws();
        if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == '}') { i++; return m; }
            do {
                ws();
                String key = string();
                expect(':');
                m.put(key, value());
                ws();
            } while (i < s.length() && s.charAt(i) == ',' && ++i > 0);
            expect('}');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            ws();
            if (i < s.length() && s.charAt(i) == ']') { i++; return l; }
            do {
                l.add(value());
                ws();
            } while (i < s.length() && s.charAt(i) == ',' && ++i > 0);
            expect(']');
            return l;
        }
        if (c == '"') return string();
        for (String word : new String[]{"true", "false", "null"}) {
            // Literals match by prefix, so 'trueX' reads true and then fails on the leftover X.
            if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        if (start == i) throw new IllegalArgumentException("unexpected '" + c + "' at " + i);
        return Double.parseDouble(s.substring(start, i));
    }

    private String string() {
        if (i >= s.length() || s.charAt(i) != '"') throw new IllegalArgumentException("expected string at " + i);
        i++;
        StringBuilder b = new StringBuilder();
        while (true) {
            // Input that ends without a closing quote throws StringIndexOutOfBoundsException here,
            // a RuntimeException that jsonBody also catches.
            char c = s.charAt(i++);
            if (c == '"') return b.toString();
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(i++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 't': b.append('\t'); break;
                case 'r': b.append('\r'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                // Exactly four hex digits make one UTF-16 unit, so a character outside the BMP
                // arrives as two escapes that are appended in turn.
                case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                default: b.append(e);   // \" \\ \/
            }
        }
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(o, b);
        return b.toString();
    }

    /**
     * Keys go through String.valueOf; Doubles use Double.toString, so a whole number read from
     * JSON, such as a bill amount, is written back as 7.0, while Integer and Long values print
     * without a fraction.
     */
    private static void write(Object o, StringBuilder b) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Map<?, ?> m) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof List<?> l) {
            b.append('[');
            for (int k = 0; k < l.size(); k++) {
                if (k > 0) b.append(',');
                write(l.get(k), b);
            }
            b.append(']');
        } else if (o instanceof Double d) {
            b.append(Double.toString(d));
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            String str = o.toString();
            b.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                        else b.append(c);
                }
            }
            b.append('"');
        }
    }
}
