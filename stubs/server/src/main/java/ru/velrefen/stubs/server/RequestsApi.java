// Stand-in for the app's server (which cannot be had here): service requests (tickets) and passes,
// their chat, rating, time slots, invoices of fast orders, request notifications.
package ru.velrefen.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static ru.velrefen.stubs.server.Http.Auth.TENANT;
import static ru.velrefen.stubs.server.Http.bad;
import static ru.velrefen.stubs.server.Http.notFound;

final class RequestsApi {

    private static final String INFO = "api/api/client/information/";
    private final State st;
    private final MoneyApi money;
    /** Reserved calendar slots: "serviceId/date/from". */
    private final Set<String> reserved = new HashSet<>();

    RequestsApi(State st, MoneyApi money) {
        this.st = st;
        this.money = money;
    }

    void register(Http.Router r) {
        r.add("GET", "api/api/clients/tickets", TENANT, q -> {
            List<String> states = q.qList("states");
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject req : own(q.tenant)) if (states.isEmpty() || states.contains(J.s(req, "status"))) out.add(view(req));
            return J.page(out, q.qInt("page", 0), q.qInt("size", 10));
        });
        r.add("GET", "api/api/tickets", TENANT, q -> {
            List<JsonElement> out = new ArrayList<>();
            if (!J.b(q.tenant, "_unratedOptOut")) {
                for (JsonObject req : own(q.tenant)) {
                    boolean done = "SOLVED".equals(J.s(req, "status")) || "CLOSED".equals(J.s(req, "status"));
                    if (done && J.o(req, "rateInfo") == null && !J.b(req, "_rateDismissed")) out.add(view(req));
                }
            }
            return J.page(out, q.qInt("page", 0), q.qInt("size", 10));
        });
        r.add("GET", "api/api/tickets/search", TENANT, q -> {
            List<JsonElement> out = new ArrayList<>();
            String query = q.q("query");
            for (JsonObject req : own(q.tenant)) {
                if (query == null || J.contains(J.s(req, "subject"), query) || J.contains(J.s(req, "description"), query)
                        || String.valueOf(J.l(req, "id")).equals(query)) {
                    out.add(view(req));
                }
            }
            return J.page(out, 0, Math.max(out.size(), 1));
        });
        r.add("GET", "api/api/clients/tickets/{id}", TENANT, q -> view(ownRequest(q.tenant, q.id("id"))));
        r.add("GET", "api/api/tickets/{id}/files", TENANT, q -> J.a(ownRequest(q.tenant, q.id("id")), "files"));
        r.add("POST", "api/api/tickets/{id}/rate", TENANT, q -> {
            JsonObject req = ownRequest(q.tenant, q.id("id"));
            JsonObject b = q.json();
            Long value = J.l(b, "value") != null ? J.l(b, "value") : J.l(b, "rating");
            if (!"SOLVED".equals(J.s(req, "status")) && !"CLOSED".equals(J.s(req, "status"))) {
                throw bad("Оценить можно только выполненную заявку");
            }
            if (value == null || value < 1 || value > 5) throw bad("Оценка должна быть от 1 до 5");
            req.add("rateInfo", J.obj("value", value, "comment", J.s(b, "comment")));
            return view(req);
        });
        r.add("POST", "api/api/clients/tickets/service-ticket", TENANT, this::createTicket);
        r.add("POST", "api/api/clients/tickets/reception-ticket", TENANT, this::createPass);
        // chat
        r.add("GET", "api/api/publiccomments", TENANT, q -> {
            long ticketId = q.qLong("ticketId") == null ? -1 : q.qLong("ticketId");
            ownRequest(q.tenant, ticketId);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.requestComments.values()) if (J.is(c, "ticketId", ticketId)) out.add(c);
            out.sort(State.byIdDesc());
            return J.page(State.els(out), q.qInt("page", 0), q.qInt("size", 20));
        });
        r.add("POST", "api/api/publiccomments", TENANT, q -> {
            JsonObject b = q.json();
            JsonObject req = ownRequest(q.tenant, J.l(b, "ticketId") == null ? -1 : J.l(b, "ticketId"));
            if (!J.b(req, "ableClientChat") || "CLOSED".equals(J.s(req, "status"))) throw bad("Чат заявки закрыт");
            String message = J.s(b, "message");
            if (message == null) throw bad("Пустое сообщение");
            long id = st.newId();
            JsonObject c = J.obj("id", id, "ticketId", J.l(req, "id"), "message", message, "creationDate", J.nowZ(),
                    "author", author(q.tenant), "isClient", true, "files", new JsonArray());
            st.requestComments.put(id, c);
            return c;
        });
        r.add("POST", "api/api/publiccomments/file/{id}", TENANT, q -> {
            JsonObject c = st.requestComments.get(q.id("id"));
            if (c == null || !J.is(J.o(c, "author"), "id", J.l(q.tenant, "userId"))) throw notFound("Сообщение не найдено");
            List<JsonObject> files = st.storeUploads(q.multipart().files());
            if (files.isEmpty()) throw bad("Нет файла");
            for (JsonObject f : files) J.a(c, "files").add(f);
            return c;
        });
        // notifications and the unrated-requests prompt
        r.add("GET", INFO + "notifies/count", TENANT, q -> J.arr(notifications(q.tenant)));
        r.add("POST", INFO + "notifies/reset", TENANT, q -> {
            Long ticket = q.qLong("ticket_id");
            String type = q.q("notify_type");
            st.notifications.removeIf(n -> J.is(n, "_tenant", J.l(q.tenant, "userId")) && (ticket == null || J.is(n, "ticketId", ticket))
                    && (type == null || type.equals(J.s(n, "notifyType"))));
            return J.arr(notifications(q.tenant));
        });
        r.add("POST", INFO + "ticket-rate-info", TENANT, q -> {
            JsonObject b = q.json();
            Long ticket = J.l(b, "ticketId");
            if (ticket != null) {
                ownRequest(q.tenant, ticket).addProperty("_rateDismissed", true);
            } else {
                boolean enabled = false;
                for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                    if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isBoolean()) enabled = e.getValue().getAsBoolean();
                }
                q.tenant.addProperty("_unratedOptOut", !enabled);
            }
            return null;
        });
        r.add("POST", "api/api/calendars/services/{id}/reserves/available", TENANT, q -> {
            JsonObject service = st.services.get(q.id("id"));
            if (service == null) throw notFound("Услуга не найдена");
            JsonObject b = q.json();
            LocalDate from = J.date(J.s(b, "from"));
            LocalDate to = J.date(J.s(b, "to"));
            if (from == null) from = LocalDate.now();
            if (to == null || to.isBefore(from)) to = from.plusDays(13);
            return J.arr(slots(service, from, to));
        });
        // fast orders
        r.add("POST", "api/api/tickets/fast_create_with_pay", TENANT, q -> {
            JsonObject req = fastRequest(q.tenant, q.json(), null);
            return money.invoiceView(invoiceFor(q.tenant, req));
        });
        r.add("POST", "api/api/tickets/fast_create_with_product_count_with_pay", TENANT, q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : orderList(q.jsonBody())) out.add(money.invoiceView(invoiceFor(q.tenant, fastRequest(q.tenant, o, null))));
            return J.arr(out);
        });
        r.add("POST", "api/api/v3/tickets/fast_create_with_product_count", TENANT, q -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : orderList(q.jsonBody())) {
                JsonObject req = fastRequest(q.tenant, o, q.qLong("itemId"));
                if (J.d0(req, "price") > 0) invoiceFor(q.tenant, req);
                out.add(J.obj("id", J.l(req, "id"), "bonusBeforePayInfo", J.o(req, "bonusBeforePayInfo")));
            }
            return J.arr(out);
        });
    }

    private List<JsonObject> own(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject req : st.requests.values()) if (J.is(req, "_tenant", J.l(t, "userId"))) out.add(req);
        out.sort((a, b) -> J.s(b, "creationDate").compareTo(J.s(a, "creationDate")));
        return out;
    }

    private JsonObject ownRequest(JsonObject t, long id) {
        JsonObject req = st.requests.get(id);
        if (req == null || !J.is(req, "_tenant", J.l(t, "userId"))) throw notFound("Заявка не найдена");
        return req;
    }

    private static JsonObject author(JsonObject t) {
        return J.obj("id", J.l(t, "userId"), "firstName", J.s(t, "firstName"), "lastName", J.s(t, "lastName"),
                "fullName", State.fullName(t), "isClient", true);
    }

    private List<JsonObject> notifications(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : st.notifications) if (J.is(n, "_tenant", J.l(t, "userId"))) out.add(n);
        return out;
    }

    /** The request as the app's Request. */
    JsonObject view(JsonObject req) {
        JsonObject out = J.copy(req);
        JsonObject service = st.services.get(J.l(req, "_service"));
        JsonObject item = st.items.get(J.l(req, "_item"));
        out.add("service", service == null ? null : CatalogApi.serviceView(st, service, false));
        out.addProperty("serviceId", service == null ? null : J.l(service, "id"));
        out.addProperty("serviceName", service == null ? null : J.s(service, "name"));
        out.add("item", item == null ? null : st.itemView(item, true));
        List<JsonObject> invoices = new ArrayList<>();
        for (JsonObject i : st.invoices.values()) if (J.is(i, "_request", J.l(req, "id"))) invoices.add(money.invoiceView(i));
        out.add("invoices", J.arr(invoices));
        for (String type : new String[]{"STATUS", "CHAT", "PAYMENT"}) {
            boolean has = false;
            for (JsonObject n : st.notifications) has |= J.is(n, "ticketId", J.l(req, "id")) && type.equals(J.s(n, "notifyType"));
            out.addProperty(type.toLowerCase() + "Notification", has);
        }
        return out;
    }

    private JsonObject newRequest(JsonObject t, JsonObject service, JsonObject item, String type) {
        long id = st.newId();
        JsonObject req = J.obj("id", id, "subject", J.s(service, "name"), "status", "WAIT_TO_ASSIGN", "type", type,
                "creationDate", J.nowZ(), "ableClientChat", true, "files", new JsonArray(), "dynamicFields", new JsonArray(),
                "bonusBeforePayInfo", J.obj("available", false, "url", null), "price", J.d0(service, "price"),
                "_tenant", J.l(t, "userId"), "_service", J.l(service, "id"), "_item", J.l(item, "id"));
        st.requests.put(id, req);
        return req;
    }

    private JsonObject service(Long id) {
        JsonObject s = id == null ? null : st.services.get(id);
        if (s == null || J.b(s, "isCategory")) throw bad("Услуга не найдена", "SERVICE_NOT_FOUND");
        return s;
    }

    private void notForDebtor(JsonObject t, JsonObject service) {
        if (J.b(service, "isBlockedForDebtors") && st.isDebtor(t)) {
            throw bad("Услуга недоступна при задолженности", "BLOCKED_FOR_DEBTORS");
        }
    }

    private JsonObject item(JsonObject t, Long id) {
        if (id == null) {
            JsonObject basic = st.basicItem(t);
            if (basic == null) throw bad("Нет адреса для заявки", "NO_ADDRESS");
            return basic;
        }
        return st.ownItem(t, id);
    }

    private int quantity(JsonObject service, Long asked) {
        int min = J.l(service, "productMinCount") == null ? 1 : J.l(service, "productMinCount").intValue();
        int max = J.l(service, "productMaxCount") == null ? Integer.MAX_VALUE : J.l(service, "productMaxCount").intValue();
        int n = asked == null || asked <= 0 ? min : asked.intValue();
        if (n < min || n > max) throw bad("Количество должно быть от " + min + " до " + max, "WRONG_QUANTITY");
        return n;
    }

    private Object createTicket(Http.Req q) {
        JsonObject t = q.tenant;
        JsonObject b = q.part("ticket");
        JsonObject service = service(J.ref(b, "serviceId", "service"));
        JsonObject item = item(t, J.l(b, "itemId") != null ? J.l(b, "itemId") : J.ref(b, "configurationItemId", "item"));
        notForDebtor(t, service);
        JsonArray fields = fields(service, J.a(b, "dynamicFields"));
        JsonObject slot = J.o(b, "slotReservationForm");
        if (J.b(service, "isWithCalendar") && slot == null) throw bad("Выберите время", "SLOT_REQUIRED");
        if (slot != null) reserve(service, slot);
        int quantity = quantity(service, J.l(b, "serviceProductCount"));
        Long parent = J.l(b, "parentRequestId");
        if (parent != null) ownRequest(t, parent);
        JsonObject req = newRequest(t, service, item, "SERVICE");
        if (J.s(b, "subject") != null) req.addProperty("subject", J.s(b, "subject"));
        req.addProperty("description", J.s(b, "description"));
        req.add("dynamicFields", fields);
        req.addProperty("contactPersonName", J.s(b, "contactPersonName"));
        req.addProperty("contactPersonPhone", J.s(b, "contactPersonPhone"));
        req.addProperty("serviceProductCount", quantity);
        req.addProperty("price", J.round2(J.d0(service, "price") * quantity));
        req.addProperty("parentRequestId", parent);
        if (slot != null) {
            req.add("slotReservationForm", slot);
            req.add("slotRegistrationDateTime", J.obj("date", J.s(slot, "date"), "from", J.s(slot, "from"), "to", J.s(slot, "to")));
        }
        req.add("files", J.arr(st.storeUploads(q.multipart().files("ticket"))));
        if (J.d0(req, "price") > 0) invoiceFor(t, req);
        System.out.println("[stub-server] new request #" + J.l(req, "id") + ": " + J.s(req, "subject"));
        return view(req);
    }

    /** The service's dynamic fields with the values sent; required ones must be filled. */
    private JsonArray fields(JsonObject service, JsonArray sent) {
        JsonArray out = new JsonArray();
        for (JsonObject f : J.objects(J.a(service, "dynamicFields"))) {
            JsonObject df = J.o(f, "dynamicField");
            String value = null;
            for (JsonObject s : J.objects(sent)) {
                JsonObject sdf = J.o(s, "dynamicField");
                boolean match = J.is(sdf, "id", J.l(df, "id")) || J.is(s, "dynamicFieldId", J.l(df, "id"))
                        || J.is(s, "id", J.l(f, "id")) || (J.s(sdf, "name") != null && J.s(sdf, "name").equals(J.s(df, "name")));
                if (match) value = J.s(s, "value");
            }
            boolean empty = value == null || ("CHECKBOX".equals(J.s(df, "type")) && !"true".equals(value));
            if (J.b(f, "required") && empty && !"FILE".equals(J.s(df, "type"))) {
                throw bad("Заполните обязательное поле «" + J.s(df, "name") + "»", "REQUIRED_FIELD");
            }
            JsonObject copy = J.copy(f);
            copy.addProperty("id", st.newId());
            copy.addProperty("value", value);
            out.add(copy);
        }
        return out;
    }

    private Object createPass(Http.Req q) {
        JsonObject t = q.tenant;
        JsonObject b = q.part("ticket");
        JsonObject service = service(J.ref(b, "serviceId", "service"));
        if (!J.b(service, "isKpp")) throw bad("Это не услуга пропуска", "NOT_A_PASS");
        JsonObject item = item(t, J.ref(b, "itemId", "item"));
        LocalDate start = J.date(J.s(b, "visitStartDate"));
        LocalDate end = J.date(J.s(b, "visitEndDate")) == null ? start : J.date(J.s(b, "visitEndDate"));
        if (start == null) throw bad("Укажите дату визита", "EMPTY_DATE");
        if (start.isBefore(LocalDate.now()) || end.isBefore(start)) throw bad("Неверные даты визита", "WRONG_DATES");
        if (!end.equals(start) && !J.b(service, "isReusablePassAllowed")) throw bad("Многоразовый пропуск недоступен", "WRONG_DATES");
        JsonArray visitors = new JsonArray();
        JsonArray transports = new JsonArray();
        for (JsonObject g : J.objects(J.a(b, "guests"))) {
            boolean car = false;
            for (String k : g.keySet()) car |= k.toLowerCase().contains("car") && J.s(g, k) != null;
            if (car && !J.b(service, "isCarPassAllowed")) throw bad("Пропуск на автомобиль недоступен", "CAR_NOT_ALLOWED");
            (car ? transports : visitors).add(J.copy(g));
        }
        if (visitors.size() + transports.size() == 0) throw bad("Добавьте гостя или автомобиль", "NO_GUESTS");
        JsonObject req = newRequest(t, service, item, "RECEPTION");
        if (J.s(b, "subject") != null) req.addProperty("subject", J.s(b, "subject"));
        req.addProperty("temporalityType", end.equals(start) ? "ONETIME" : "REUSABLE");
        req.addProperty("visitStartDate", start + "T00:00:00Z");
        req.addProperty("visitEndDate", end + "T23:59:59Z");
        req.add("visitors", visitors);
        req.add("transports", transports);
        req.add("dynamicFields", fields(service, J.a(b, "dynamicFields")));
        req.add("files", J.arr(st.storeUploads(q.multipart().files("ticket"))));
        System.out.println("[stub-server] new pass request #" + J.l(req, "id"));
        return view(req);
    }

    private List<JsonObject> slots(JsonObject service, LocalDate from, LocalDate to) {
        List<JsonObject> out = new ArrayList<>();
        if (!J.b(service, "isWithCalendar")) return out;
        JsonObject cal = J.o(st.cfg, "calendar");
        int startHour = J.l(cal, "fromHour").intValue();
        int endHour = J.l(cal, "toHour").intValue();
        for (LocalDate d = from.isBefore(LocalDate.now()) ? LocalDate.now() : from; !d.isAfter(to) && !d.isAfter(from.plusDays(31)); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == DayOfWeek.SUNDAY) continue;
            List<JsonObject> times = new ArrayList<>();
            // today's slots start after the hour now going on
            for (int h = d.equals(LocalDate.now()) ? Math.max(startHour, LocalTime.now().getHour() + 1) : startHour; h < endHour; h++) {
                String f = String.format("%02d:00:00", h);
                if (!reserved.contains(J.l(service, "id") + "/" + d + "/" + f)) times.add(J.obj("from", f, "to", String.format("%02d:00:00", h + 1)));
            }
            if (!times.isEmpty()) out.add(J.obj("date", d.toString(), "times", times));
        }
        return out;
    }

    private void reserve(JsonObject service, JsonObject slot) {
        LocalDate d = J.date(J.s(slot, "date"));
        String from = J.s(slot, "from");
        if (d == null || from == null) throw bad("Неверный слот времени", "WRONG_SLOT");
        if (from.length() == 5) from += ":00";
        for (JsonObject day : slots(service, d, d)) {
            for (JsonObject time : J.objects(J.a(day, "times"))) {
                if (from.equals(J.s(time, "from"))) {
                    reserved.add(J.l(service, "id") + "/" + d + "/" + from);
                    return;
                }
            }
        }
        throw bad("Это время уже занято", "SLOT_TAKEN");
    }

    private JsonObject invoiceFor(JsonObject t, JsonObject req) {
        JsonObject service = st.services.get(J.l(req, "_service"));
        Long qty = J.l(req, "serviceProductCount");
        return money.newInvoice(t, req, service, J.l(req, "_item"), qty == null ? 1 : qty.intValue(), J.d0(req, "price"));
    }

    private static List<JsonObject> orderList(JsonElement body) {
        if (body.isJsonArray()) return J.objects(body.getAsJsonArray());
        for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
            if (e.getValue().isJsonArray()) return J.objects(e.getValue().getAsJsonArray());
        }
        return body.getAsJsonObject().size() > 0 ? List.of(body.getAsJsonObject()) : List.of();
    }

    /** A request made at once from a service card (fast order), with the quantity and an optional slot. */
    private JsonObject fastRequest(JsonObject t, JsonObject o, Long itemId) {
        JsonObject service = service(J.ref(o, "serviceId", "service"));
        JsonObject item = item(t, itemId);
        notForDebtor(t, service);
        int quantity = quantity(service, J.l(o, "quantity") != null ? J.l(o, "quantity") : J.l(o, "count"));
        JsonObject slot = J.o(o, "timeSlot") != null ? J.o(o, "timeSlot") : J.o(o, "dateRequest");
        if (slot != null && J.s(slot, "date") == null) slot = null; // an empty DateRequest: no time chosen
        if (slot != null) reserve(service, slot);
        JsonObject req = newRequest(t, service, item, "SERVICE");
        req.addProperty("serviceProductCount", quantity);
        req.addProperty("price", J.round2(J.d0(service, "price") * quantity));
        if (slot != null) req.add("slotReservationForm", slot);
        String bonus = J.s(J.o(st.cfg, "properties"), "bonusBeforePayServiceUrl");
        if (bonus != null) req.add("bonusBeforePayInfo", J.obj("available", true, "url", bonus));
        return req;
    }
}
