// Stand-in for the app's server (which cannot be had here): one local HTTP server that answers the
// router API and the instance API of the app from in-memory state started from seed.json.
package ru.velrefen.stubs.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads seed.json into a shared State and registers the routes of several API classes on one
 * Router. start binds the loopback address, sends every path to handle on daemon threads and
 * rebases the state to the bound URL, so url() is meaningful only after start. handle collapses
 * slashes in the path, then, holding the state lock, checks the route's auth kind against the
 * request headers and turns errors into JSON responses. clock and lastCode let a caller set the
 * countdown time and read the codes that were sent.
 */
public final class StubServer {

    private final State state;
    private final Http.Router router = new Http.Router();
    private HttpServer server;
    private ExecutorService executor;
    private int port = -1;

    /** State from seed.json on the class path. */
    public StubServer() {
        try (InputStream seed = StubServer.class.getResourceAsStream("/seed.json")) {
            if (seed == null) throw new IllegalStateException("seed.json is not on the class path");
            state = new State(seed);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        AuthApi auth = new AuthApi(state);
        MoneyApi money = new MoneyApi(state);
        auth.register(router);
        new ProfileApi(state, auth).register(router);
        money.register(router);
        new RequestsApi(state, money).register(router);
        new CatalogApi(state).register(router);
        router.add("GET", "api/api/files/{hash}", Http.Auth.NONE, r -> {
            State.StoredFile f = state.files.get(r.vars.get("hash"));
            if (f == null) throw Http.notFound("Файл не найден");
            Http.Resp resp = Http.Resp.bytes(f.contentType, f.data);
            resp.headers.put("Content-Disposition", "inline; filename=\"" + f.name.replaceAll("[^\\x20-\\x7E]", "_") + "\"");
            return resp;
        });
        router.add("GET", "pages/{name}", Http.Auth.NONE, r -> {
            String text = J.s(J.o(state.cfg, "pages"), r.vars.get("name"));
            if (text == null) throw Http.notFound("Страница не найдена");
            return Http.Resp.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + r.vars.get("name")
                    + "</title></head><body>" + text + "</body></html>");
        });
    }

    /** Binds 127.0.0.1 on the port (0 = a free one) and returns the port. */
    public synchronized int start(int port) {
        if (server != null) return this.port;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        synchronized (state) {
            state.rebase(url());
        }
        return this.port;
    }

    /** "http://127.0.0.1:port/" (ends with "/"). */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The clock (ms) the wait before a new code is counted on, so that it ends with the countdown the app shows on its own. */
    public void clock(java.util.function.LongSupplier millis) {
        synchronized (state) {
            state.clock = millis;
        }
    }

    /** The last confirmation code "sent" to the phone (any format; compared as digits), or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            return state.lastCodes.get(State.phone(phone));
        }
    }

    public static void main(String[] args) {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub-server] listening on " + s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Http.Resp resp;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            java.net.URI uri = ex.getRequestURI();
            // A request line starting with "//" (an endpoint joined with "/api/...") parses as an authority.
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                    + (uri.getRawPath() == null ? "" : uri.getRawPath());
            String path = raw.replaceAll("/+", "/").replaceAll("^/|/$", "");
            Http.Req req = new Http.Req(ex.getRequestMethod().toUpperCase(), java.net.URLDecoder.decode(path, StandardCharsets.UTF_8),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body);
            synchronized (state) {
                resp = toResp(dispatch(req));
            }
        } catch (Http.ApiError e) {
            resp = jsonResp(e.status, e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = jsonResp(500, new Http.ApiError(500, "Внутренняя ошибка: " + e).body);
        }
        System.out.println("[stub-server] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + resp.status);
        resp.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", resp.contentType);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Object dispatch(Http.Req req) {
        Object[] found = router.find(req);
        Http.Auth auth = (Http.Auth) found[0];
        req.tenant = state.tenantByToken(req.header("X-Auth-Tenant-Token"));
        String tmp = req.header("X-Authorization");
        req.session = tmp == null ? null : state.sessions.get(tmp);
        switch (auth) {
            case ROUTER: {
                String key = req.header("X-Auth-Token") != null ? req.header("X-Auth-Token") : req.header("Secret-Key");
                if (key == null) throw new Http.ApiError(401, "Нет ключа роутера");
                if (!key.equals(J.s(state.cfg, "routerSecret"))) throw new Http.ApiError(403, "Неверный ключ роутера");
                break;
            }
            case TMP:
                if (req.session == null) throw new Http.ApiError(401, "Нужен временный токен (X-Authorization)");
                break;
            case TENANT:
                if (req.tenant == null) throw new Http.ApiError(401, "Нужна авторизация (X-Auth-Tenant-Token)");
                break;
            default:
                break;
        }
        return ((Http.Handler) found[1]).handle(req);
    }

    private static Http.Resp toResp(Object result) {
        if (result instanceof Http.Resp) return (Http.Resp) result;
        if (result == null) result = J.obj("success", true);
        return jsonResp(200, (JsonElement) result);
    }

    private static Http.Resp jsonResp(int status, JsonElement body) {
        return new Http.Resp(status, "application/json; charset=utf-8", J.json(body).getBytes(StandardCharsets.UTF_8));
    }
}
