// Stand-in for the app's server (which cannot be had here): request/response types, routing table,
// token levels and a small multipart/form-data parser.
package ru.velrefen.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {

    private Http() {
    }

    /** Which token a route needs. */
    enum Auth {
        /** No token. */
        NONE,
        /** Router key in X-Auth-Token (or Secret-Key). */
        ROUTER,
        /** Temporary token in X-Authorization. */
        TMP,
        /** Tenant token in X-Auth-Tenant-Token. */
        TENANT
    }

    interface Handler {
        Object handle(Req r);
    }

    /** An error reply: HTTP status plus the body the app reads into its ModelError. */
    static final class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        ApiError(int status, String message, String... codes) {
            super(message);
            this.status = status;
            this.body = new JsonObject();
            body.addProperty("message", message);
            body.addProperty("errorMessage", message);
            JsonArray errors = new JsonArray();
            for (String code : codes) {
                errors.add(J.obj("code", code, "message", message));
            }
            body.add("errors", errors);
        }

        ApiError with(String key, Object value) {
            J.put(body, key, value);
            return this;
        }
    }

    static ApiError notFound(String what) {
        return new ApiError(404, what);
    }

    static ApiError bad(String message, String... codes) {
        return new ApiError(400, message, codes);
    }

    /** A reply that is not JSON (HTML, PDF, redirect, file). */
    static final class Resp {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Resp html(String html) {
            return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Resp bytes(String contentType, byte[] body) {
            return new Resp(200, contentType, body);
        }

        static Resp redirect(String location) {
            Resp r = new Resp(302, "text/plain; charset=utf-8", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }
    }

    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final Headers headers;
        final byte[] body;
        final Map<String, String> vars = new LinkedHashMap<>();
        JsonObject tenant;
        State.Session session;
        private JsonElement json;
        private Multipart multipart;

        Req(String method, String path, String rawQuery, Headers headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = parseQuery(rawQuery);
            this.headers = headers;
            this.body = body;
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null || v.isBlank() ? null : v.trim();
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() || v.get(0).isEmpty() || "null".equals(v.get(0)) ? null : v.get(0);
        }

        List<String> qList(String name) {
            List<String> out = new ArrayList<>();
            for (String v : query.getOrDefault(name, List.of())) {
                for (String part : v.split(",")) {
                    if (!part.isBlank()) out.add(part.trim());
                }
            }
            return out;
        }

        /** A value from the query or, for an HTML form post, from the form body. */
        String form(String name) {
            String v = q(name);
            if (v != null) return v;
            List<String> f = parseQuery(new String(body, StandardCharsets.UTF_8)).get(name);
            return f == null || f.isEmpty() || f.get(0).isEmpty() ? null : f.get(0);
        }

        int qInt(String name, int def) {
            String v = q(name);
            try {
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw bad("Неверный параметр " + name);
            }
        }

        Long qLong(String name) {
            String v = q(name);
            try {
                return v == null ? null : Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw bad("Неверный параметр " + name);
            }
        }

        long id(String var) {
            try {
                return Long.parseLong(vars.get(var));
            } catch (NumberFormatException e) {
                throw notFound("Не найдено");
            }
        }

        /** The body as JSON (an empty body gives an empty object). */
        JsonElement jsonBody() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    throw bad("Неверный JSON в теле запроса");
                }
            }
            return json;
        }

        JsonObject json() {
            JsonElement e = jsonBody();
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        Multipart multipart() {
            if (multipart == null) multipart = Multipart.parse(headers.getFirst("Content-Type"), body);
            return multipart;
        }

        /** A JSON part of a multipart body, or the JSON body itself when the request is not multipart. */
        JsonObject part(String name) {
            String type = headers.getFirst("Content-Type");
            if (type == null || !type.toLowerCase().startsWith("multipart/")) return json();
            Multipart.Part p = multipart().get(name);
            if (p == null) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(new String(p.data, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw bad("Неверный JSON в части " + name);
            }
        }

        static Map<String, List<String>> parseQuery(String raw) {
            Map<String, List<String>> out = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return out;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
            return out;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** Routes by method and path pattern; "{name}" matches one segment, "{name}.pdf" one with that suffix. */
    static final class Router {
        private static final class Route {
            final String method;
            final String[] segs;
            final Auth auth;
            final Handler handler;
            final int literals;

            Route(String method, String pattern, Auth auth, Handler handler) {
                this.method = method;
                this.segs = pattern.split("/");
                this.auth = auth;
                this.handler = handler;
                int n = 0;
                for (String s : segs) if (!s.startsWith("{")) n++;
                this.literals = n;
            }

            boolean match(String[] path, Map<String, String> vars) {
                if (path.length != segs.length) return false;
                for (int i = 0; i < segs.length; i++) {
                    String s = segs[i];
                    if (s.startsWith("{")) {
                        int close = s.indexOf('}');
                        String suffix = s.substring(close + 1);
                        if (!path[i].endsWith(suffix) || path[i].length() == suffix.length()) return false;
                        vars.put(s.substring(1, close), path[i].substring(0, path[i].length() - suffix.length()));
                    } else if (!s.equals(path[i])) {
                        return false;
                    }
                }
                return true;
            }
        }

        private final List<Route> routes = new ArrayList<>();

        void add(String method, String pattern, Auth auth, Handler handler) {
            routes.add(new Route(method, pattern, auth, handler));
        }

        /** The best route for the request (most literal segments wins); fills req.vars. */
        Object[] find(Req req) {
            String[] path = req.path.split("/");
            Route best = null;
            Map<String, String> bestVars = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                Map<String, String> vars = new LinkedHashMap<>();
                if (!r.match(path, vars)) continue;
                pathKnown = true;
                if (!r.method.equals(req.method)) continue;
                if (best == null || r.literals > best.literals) {
                    best = r;
                    bestVars = vars;
                }
            }
            if (best == null) {
                throw pathKnown ? new ApiError(405, "Метод не поддерживается") : notFound("Путь не найден: " + req.path);
            }
            req.vars.putAll(bestVars);
            return new Object[]{best.auth, best.handler};
        }
    }

    /** A parsed multipart/form-data body. */
    static final class Multipart {
        static final class Part {
            String name;
            String filename;
            String contentType;
            byte[] data;
        }

        final List<Part> parts = new ArrayList<>();

        Part get(String name) {
            for (Part p : parts) if (name.equals(p.name)) return p;
            return null;
        }

        /** Parts that carry a file (a filename, or a non-JSON body under a name the caller did not reserve). */
        List<Part> files(String... jsonParts) {
            List<Part> out = new ArrayList<>();
            outer:
            for (Part p : parts) {
                for (String j : jsonParts) if (j.equals(p.name)) continue outer;
                if (p.filename != null || (p.contentType != null && !p.contentType.startsWith("application/json")
                        && !p.contentType.startsWith("text/plain"))) {
                    out.add(p);
                }
            }
            return out;
        }

        static Multipart parse(String contentType, byte[] body) {
            Multipart m = new Multipart();
            if (contentType == null) throw bad("Ожидалось multipart/form-data");
            String boundary = null;
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) boundary = unquote(p.substring(9));
            }
            if (boundary == null) throw bad("Нет границы multipart");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start = skipLine(body, start);
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                else if (end >= 1 && body[end - 1] == '\n') end -= 1;
                m.parts.add(parsePart(body, start, end));
                pos = next;
            }
            return m;
        }

        private static Part parsePart(byte[] body, int start, int end) {
            Part part = new Part();
            int p = start;
            while (p < end) {
                int eol = p;
                while (eol < end && body[eol] != '\n') eol++;
                String line = new String(body, p, eol - p, StandardCharsets.UTF_8).replace("\r", "");
                p = Math.min(eol + 1, end);
                if (line.isEmpty()) break;
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (key.equals("content-type")) part.contentType = value.toLowerCase();
                if (key.equals("content-disposition")) {
                    for (String attr : value.split(";")) {
                        attr = attr.trim();
                        if (attr.startsWith("name=")) part.name = unquote(attr.substring(5));
                        if (attr.startsWith("filename=")) part.filename = unquote(attr.substring(9));
                    }
                }
            }
            part.data = java.util.Arrays.copyOfRange(body, p, Math.max(p, end));
            return part;
        }

        private static int skipLine(byte[] b, int p) {
            while (p < b.length && b[p] != '\n') p++;
            return Math.min(p + 1, b.length);
        }

        private static String unquote(String s) {
            return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
