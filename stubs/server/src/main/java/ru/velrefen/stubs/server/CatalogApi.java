// Stand-in for the app's server (which cannot be had here): the services catalogue, meters and
// readings, news with categories and comments.
package ru.velrefen.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import static ru.velrefen.stubs.server.Http.Auth.TENANT;
import static ru.velrefen.stubs.server.Http.bad;
import static ru.velrefen.stubs.server.Http.notFound;

final class CatalogApi {

    private static final String SERVICES = "api/api/services/client-services";
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    private final State st;

    CatalogApi(State st) {
        this.st = st;
        String image = st.fileUrl(st.addFile("image.png", "image/png", Base64.getDecoder().decode(PNG)));
        for (JsonObject s : st.services.values()) {
            s.addProperty("iconUrlBase", image);
            s.addProperty("fileUrl", image);
            JsonArray files = new JsonArray();
            for (JsonElement doc : J.a(s, "_docs")) {
                files.add(st.attached(st.addFile(doc.getAsString() + ".pdf", "application/pdf", Pdf.build(doc.getAsString()))));
            }
            s.add("files", files);
        }
        for (JsonObject n : st.news.values()) n.addProperty("firstImageHref", image);
        for (JsonObject c : st.newsCategories.values()) c.add("file", J.obj("url", image, "originUrl", image, "previewUrl", image));
    }

    void register(Http.Router r) {
        // services
        r.add("GET", SERVICES, TENANT, this::tree);
        r.add("GET", SERVICES + "/search", TENANT, q -> {
            checkItem(q);
            String query = q.q("query");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : st.services.values()) {
                if (query != null && (J.contains(J.s(s, "name"), query) || J.contains(J.s(s, "description"), query))) {
                    out.add(serviceView(st, s, false));
                }
            }
            return J.arr(out);
        });
        r.add("GET", SERVICES + "/popular", TENANT, q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject s : st.services.values()) if (J.b(s, "_popular")) out.add(serviceView(st, s, false));
            return J.arr(out);
        });
        r.add("GET", SERVICES + "/{id}", TENANT, q -> serviceView(st, service(q.id("id")), true));
        r.add("GET", SERVICES + "/system/{name}", TENANT, q -> {
            for (JsonObject s : st.services.values()) {
                if (q.vars.get("name").equalsIgnoreCase(J.s(s, "_system"))) return serviceView(st, s, true);
            }
            throw notFound("Системная услуга не найдена");
        });
        // meters
        r.add("GET", "api/api/clients/meters/for-item/{id}", TENANT, q -> {
            st.ownItem(q.tenant, q.id("id"));
            List<String> types = q.qList("meterTypes");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : st.meters.values()) {
                if (J.is(m, "_item", q.id("id")) && !J.b(m, "_deleted") && (types.isEmpty() || types.contains(J.s(m, "meterType")))) {
                    out.add(meterInfo(m));
                }
            }
            return J.arr(out);
        });
        r.add("GET", "api/api/clients/meters/{id}/values", TENANT, q -> {
            JsonObject m = ownMeter(q.tenant, q.id("id"));
            return J.page(State.els(values(m)), q.qInt("page", 0), q.qInt("size", 20));
        });
        r.add("POST", "api/api/clients/meters/{id}/values", TENANT, this::sendValues);
        r.add("POST", "api/api/v2/client/meters", TENANT, q -> {
            JsonObject b = q.json();
            JsonObject item = st.ownItem(q.tenant, J.ref(b, "configurationItemId", "configurationItem") == null ? -1
                    : J.ref(b, "configurationItemId", "configurationItem"));
            long id = st.newId();
            JsonObject m = J.obj("id", id, "name", "Счётчик", "number", "", "meterType", "COLD", "meterUnit", "CUBIC_METER",
                    "capacity", "99999.999", "tariffCount", 1, "isAttorney", false, "attorneyDeadline", "", "_item", J.l(item, "id"));
            editMeter(m, b);
            st.meters.put(id, m);
            return meterView(m);
        });
        r.add("POST", "api/api/v2/client/meters/{id}/update", TENANT, q -> meterView(editMeter(ownMeter(q.tenant, q.id("id")), q.json())));
        r.add("POST", "api/api/v2/client/meters/{id}/delete", TENANT, q -> {
            ownMeter(q.tenant, q.id("id")).addProperty("_deleted", true);
            return null;
        });
        // news
        r.add("GET", "api/api/news", TENANT, this::newsList);
        r.add("GET", "api/api/news/categories", TENANT, q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.newsCategories.values()) out.add(J.obj("category", c));
            return J.obj("results", out);
        });
        r.add("GET", "api/api/news/categories/{id}", TENANT, q -> {
            JsonObject c = st.newsCategories.get(q.id("id"));
            if (c == null) throw notFound("Категория не найдена");
            return c;
        });
        r.add("GET", "api/api/news/{id}", TENANT, q -> {
            JsonObject n = news(q.id("id"));
            J.a(n, "_readBy").add(J.l(q.tenant, "userId"));
            return advert(n, q.tenant);
        });
        r.add("POST", "api/api/news/{id}/toggle-notifications", TENANT, q -> {
            JsonObject n = news(q.id("id"));
            JsonArray subs = J.a(n, "_subscribers");
            JsonElement me = J.el(J.l(q.tenant, "userId"));
            subs.remove(me);
            if (J.b(q.json(), "enabled")) subs.add(me);
            return advert(n, q.tenant);
        });
        r.add("GET", "api/api/news-comments", TENANT, q -> {
            JsonObject n = news(q.qLong("newsId") == null ? -1 : q.qLong("newsId"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.newsComments.values()) if (J.is(c, "_news", J.l(n, "id"))) out.add(c);
            out.sort((a, b) -> J.s(b, "creationDate").compareTo(J.s(a, "creationDate")));
            return J.page(State.els(out), q.qInt("page", 0), q.qInt("size", 20));
        });
        r.add("POST", "api/api/news-comments", TENANT, this::addComment);
        r.add("POST", "api/api/news-comments/{id}", TENANT, this::editComment);
        r.add("POST", "api/api/news-comments/remove/{id}", TENANT, q -> {
            JsonObject c = ownComment(q.tenant, q.id("id"));
            c.addProperty("removed", true);
            c.addProperty("removedDate", J.now());
            c.addProperty("removeReason", "Удалён автором");
            return null;
        });
    }

    // ---- services ----

    private void checkItem(Http.Req q) {
        Long item = q.qLong("clientItemId");
        if (item != null && item > 0) st.ownItem(q.tenant, item);
    }

    private JsonObject service(long id) {
        JsonObject s = st.services.get(id);
        if (s == null) throw notFound("Услуга не найдена");
        return s;
    }

    private Object tree(Http.Req q) {
        checkItem(q);
        if ("true".equals(q.q("forUtilities"))) {
            List<JsonObject> children = new ArrayList<>();
            for (JsonObject s : st.services.values()) if (J.b(s, "_forUtilities")) children.add(serviceView(st, s, false));
            return root(children);
        }
        Long category = q.qLong("categoryId");
        if (category != null && category > 0) return serviceView(st, service(category), true);
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject s : st.services.values()) if (J.l(s, "_parent") == null) children.add(serviceView(st, s, true));
        return root(children);
    }

    private static JsonObject root(List<JsonObject> children) {
        return J.obj("id", 0, "name", "Все услуги", "isCategory", true, "categoryLevel", 0, "active", true, "children", children);
    }

    static List<JsonObject> children(State st, JsonObject s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.services.values()) if (J.is(c, "_parent", J.l(s, "id"))) out.add(c);
        return out;
    }

    /** The service as the app's Service; "deep" adds the whole subtree, otherwise one level of children. */
    static JsonObject serviceView(State st, JsonObject s, boolean deep) {
        JsonObject out = J.copy(s);
        out.addProperty("active", true);
        JsonObject parent = J.l(s, "_parent") == null ? null : st.services.get(J.l(s, "_parent"));
        out.add("parent", parent == null ? null : J.obj("id", J.l(parent, "id"), "name", J.s(parent, "name"),
                "isCategory", true, "categoryLevel", J.l(parent, "categoryLevel"), "color", J.s(parent, "color")));
        List<JsonObject> kids = new ArrayList<>();
        for (JsonObject c : children(st, s)) kids.add(deep ? serviceView(st, c, true) : shallow(c));
        out.add("children", J.arr(kids));
        if (J.b(s, "isCategory")) out.addProperty("minPriceInCategory", minPrice(st, s));
        return out;
    }

    private static JsonObject shallow(JsonObject s) {
        return J.obj("id", J.l(s, "id"), "name", J.s(s, "name"), "isCategory", J.b(s, "isCategory"),
                "categoryLevel", J.l(s, "categoryLevel"), "price", J.d(s, "price"), "color", J.s(s, "color"),
                "iconUrlBase", J.s(s, "iconUrlBase"), "fileUrl", J.s(s, "fileUrl"), "active", true);
    }

    private static double minPrice(State st, JsonObject s) {
        double min = 0;
        for (JsonObject c : children(st, s)) {
            double p = J.b(c, "isCategory") ? minPrice(st, c) : J.d0(c, "price");
            if (p > 0 && (min == 0 || p < min)) min = p;
        }
        return min;
    }

    // ---- meters ----

    private JsonObject ownMeter(JsonObject t, long id) {
        JsonObject m = st.meters.get(id);
        if (m == null || J.b(m, "_deleted") || !st.owns(t, J.l(m, "_item"))) throw notFound("Счётчик не найден");
        return m;
    }

    private JsonObject editMeter(JsonObject m, JsonObject b) {
        for (String k : new String[]{"name", "number", "meterType", "meterUnit", "capacity", "attorneyDeadline"}) {
            if (J.s(b, k) != null) m.addProperty(k, J.s(b, k));
        }
        if (J.l(b, "tariffCount") != null) m.addProperty("tariffCount", Math.max(1, Math.min(3, J.l(b, "tariffCount"))));
        return m;
    }

    private List<JsonObject> values(JsonObject m) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : st.meterValues.values()) if (J.is(v, "_meter", J.l(m, "id"))) out.add(v);
        out.sort((a, b) -> J.s(b, "receivedDate").compareTo(J.s(a, "receivedDate")));
        return out;
    }

    private JsonObject meterView(JsonObject m) {
        JsonObject out = J.copy(m);
        List<JsonObject> vals = values(m);
        out.add("lastValue", vals.isEmpty() ? null : vals.get(0));
        JsonObject item = st.items.get(J.l(m, "_item"));
        out.add("configurationItem", J.obj("id", J.l(item, "id"), "name", J.s(item, "name"), "address", J.o(item, "address")));
        return out;
    }

    private JsonObject meterInfo(JsonObject m) {
        JsonObject period = J.o(st.cfg, "meterPeriod");
        int day = LocalDate.now().getDayOfMonth();
        boolean inPeriod = day >= J.l(period, "from") && day <= J.l(period, "to");
        List<JsonObject> vals = values(m);
        LocalDate last = vals.isEmpty() ? null : J.date(J.s(vals.get(0), "receivedDate"));
        LocalDate now = LocalDate.now();
        boolean sent = last != null && last.getYear() == now.getYear() && last.getMonth() == now.getMonth();
        return J.obj("meter", meterView(m), "valueSendInfo", J.obj("isAbleToSendMeterValues", inPeriod,
                "isValueSentForCurrentPeriod", sent, "isInAllowedPeriod", inPeriod, "isAutomaticModeOnly", false,
                "meterIndicationDate", J.obj("from", J.l(period, "from"), "to", J.l(period, "to")),
                "willBeCountForPeriod", J.obj("year", now.getYear(), "month", now.getMonthValue())));
    }

    private Object sendValues(Http.Req q) {
        JsonObject m = ownMeter(q.tenant, q.id("id"));
        JsonObject period = J.o(st.cfg, "meterPeriod");
        int day = LocalDate.now().getDayOfMonth();
        if (day < J.l(period, "from") || day > J.l(period, "to")) throw bad("Показания принимаются с " + J.l(period, "from")
                + " по " + J.l(period, "to") + " число", "ME102");
        boolean check = !"false".equals(q.q("withOptionalCheck"));
        JsonObject b = q.json();
        List<JsonObject> vals = values(m);
        JsonObject last = vals.isEmpty() ? null : vals.get(0);
        int tariffs = J.l(m, "tariffCount").intValue();
        double max = J.d0(m, "_maxConsumption");
        JsonObject value = J.obj("id", st.newId(), "receivedDate", J.nowZ(), "sender", J.obj("fullName", State.fullName(q.tenant)),
                "_meter", J.l(m, "id"));
        for (int i = 1; i <= 3; i++) {
            if (i > tariffs) {
                value.add("tariff" + i, null);
                continue;
            }
            Double v = J.d(b, "value" + i);
            if (v == null || v <= 0) throw bad("Введите показание тарифа " + i, "ME103");
            double prev = last == null ? 0 : J.d0(J.o(last, "tariff" + i), "value");
            if (v < prev) throw bad(String.format(Locale.US, "Показание меньше предыдущего (%.3f)", prev), "ME101");
            if (check && max > 0 && v - prev > max) {
                throw bad(String.format(Locale.US, "Расход %.3f больше обычного. Проверьте показание", v - prev), "ME100");
            }
            value.add("tariff" + i, J.obj("value", v, "displayValue", String.format(Locale.US, "%.3f", v),
                    "consumptionValue", last == null ? null : String.format(Locale.US, "%.3f", v - prev)));
        }
        st.meterValues.put(J.l(value, "id"), value);
        return J.obj("success", true, "id", J.l(value, "id"));
    }

    // ---- news ----

    private JsonObject news(long id) {
        JsonObject n = st.news.get(id);
        if (n == null) throw notFound("Новость не найдена");
        return n;
    }

    private JsonObject advert(JsonObject n, JsonObject t) {
        JsonObject out = J.copy(n);
        JsonElement me = J.el(J.l(t, "userId"));
        out.addProperty("read", J.a(n, "_readBy").contains(me));
        out.addProperty("notificationsEnable", J.a(n, "_subscribers").contains(me));
        out.add("category", st.newsCategories.get(J.l(n, "_category")));
        JsonObject service = J.l(n, "_service") == null ? null : st.services.get(J.l(n, "_service"));
        out.add("service", service == null ? null : serviceView(st, service, false));
        int count = 0;
        for (JsonObject c : st.newsComments.values()) if (J.is(c, "_news", J.l(n, "id")) && !J.b(c, "removed")) count++;
        out.addProperty("commentsCount", count);
        return out;
    }

    private Object newsList(Http.Req q) {
        String query = q.q("query");
        Long category = q.qLong("categoryId");
        boolean archival = "true".equals(q.q("archival"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : State.sorted(st.news.values(), State.byIdDesc())) {
            if (J.b(n, "archived") != archival && query == null) continue;
            if (category != null && !J.is(n, "_category", category)) continue;
            if (query != null && !J.contains(J.s(n, "title"), query) && !J.contains(J.s(n, "description"), query)) continue;
            out.add(advert(n, q.tenant));
        }
        if (query != null && q.q("page") == null) return J.arr(out);
        out.sort((a, b) -> Boolean.compare(J.b(b, "pinned"), J.b(a, "pinned")));
        return J.page(State.els(out), q.qInt("page", 0), q.qInt("size", 10));
    }

    private JsonObject ownComment(JsonObject t, long id) {
        JsonObject c = st.newsComments.get(id);
        if (c == null || J.b(c, "removed") || !J.is(J.o(c, "author"), "id", J.l(t, "userId"))) throw notFound("Комментарий не найден");
        return c;
    }

    private List<JsonObject> keptFiles(JsonObject comment, JsonArray ids) {
        List<JsonObject> out = new ArrayList<>();
        for (long id : J.longs(ids)) {
            JsonObject f = st.attachedById(id);
            if (f != null) out.add(f);
        }
        return out;
    }

    private Object addComment(Http.Req q) {
        JsonObject b = q.part("comment");
        Long newsId = J.l(b, "newsId") != null ? J.l(b, "newsId") : J.l(b, "advertId") != null ? J.l(b, "advertId") : J.ref(b, "id", "news");
        JsonObject n = news(newsId == null ? -1 : newsId);
        if (!J.b(n, "commentsAvailable")) throw bad("Комментарии к этой новости закрыты", "COMMENTS_CLOSED");
        List<JsonObject> files = keptFiles(null, J.a(b, "fileIds"));
        files.addAll(st.storeUploads(q.multipart().files("comment")));
        if (J.s(b, "text") == null && files.isEmpty()) throw bad("Пустой комментарий", "EMPTY_COMMENT");
        long id = st.newId();
        JsonObject a = J.obj("id", J.l(q.tenant, "userId"), "firstName", J.s(q.tenant, "firstName"),
                "lastName", J.s(q.tenant, "lastName"), "fullName", State.fullName(q.tenant), "isClient", true);
        JsonObject c = J.obj("id", id, "creationDate", J.now(), "editingDate", null, "removedDate", null, "text", J.s(b, "text"),
                "author", a, "lastEditor", null, "removed", false, "removeReason", null, "files", files, "_news", J.l(n, "id"));
        st.newsComments.put(id, c);
        return c;
    }

    private Object editComment(Http.Req q) {
        JsonObject c = ownComment(q.tenant, q.id("id"));
        JsonObject b = q.part("comment");
        List<JsonObject> files = keptFiles(c, J.a(b, "fileIds"));
        files.addAll(st.storeUploads(q.multipart().files("comment")));
        if (J.s(b, "text") == null && files.isEmpty()) throw bad("Пустой комментарий", "EMPTY_COMMENT");
        c.addProperty("text", J.s(b, "text"));
        c.add("files", J.arr(files));
        c.addProperty("editingDate", J.now());
        c.add("lastEditor", J.o(c, "author"));
        return c;
    }
}
