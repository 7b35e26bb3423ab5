// Stand-in for the app's server (which cannot be had here): the tenant's profile (name, phone,
// e-mail, device, deletion), addresses and accounts, settings, documents, app review.
package ru.velrefen.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static ru.velrefen.stubs.server.Http.Auth.NONE;
import static ru.velrefen.stubs.server.Http.Auth.TENANT;
import static ru.velrefen.stubs.server.Http.bad;
import static ru.velrefen.stubs.server.Http.notFound;

final class ProfileApi {

    private static final String INFO = "api/api/client/information/";
    private final State st;
    private final AuthApi auth;

    ProfileApi(State st, AuthApi auth) {
        this.st = st;
        this.auth = auth;
    }

    void register(Http.Router r) {
        r.add("GET", "api/api/clients", TENANT, q -> userInfo(q.tenant));
        r.add("DELETE", "api/api/clients", TENANT, q -> {
            q.tenant.addProperty("_deleted", true);
            st.revokeTenantTokens(q.tenant);
            System.out.println("[stub-server] tenant +" + J.s(q.tenant, "phone") + " deleted");
            return null;
        });
        r.add("POST", "api/api/tenants/{id}", TENANT, q -> {
            self(q);
            JsonObject b = q.json();
            if (J.s(b, "deviceAddress") == null) throw bad("Нет адреса устройства");
            q.tenant.add("deviceAddress", J.obj("deviceAddress", J.s(b, "deviceAddress"), "typeDevice", J.s(b, "typeDevice")));
            return st.user(q.tenant);
        });
        r.add("POST", "api/api/tenants/image/{id}", TENANT, q -> {
            self(q);
            List<JsonObject> files = st.storeUploads(q.multipart().files());
            if (files.isEmpty()) throw bad("Нет файла");
            q.tenant.addProperty("imageHash", J.s(files.get(0), "_hash"));
            return st.user(q.tenant);
        });
        r.add("POST", INFO + "update-name", TENANT, q -> {
            JsonObject b = q.json();
            if (J.s(b, "firstName") == null) throw bad("Укажите имя", "EMPTY_NAME");
            for (String k : new String[]{"firstName", "middleName", "lastName"}) q.tenant.add(k, J.el(J.s(b, k)));
            return null;
        });
        r.add("POST", INFO + "update-phone", TENANT, this::updatePhone);
        r.add("POST", INFO + "confirm-phone", TENANT, this::confirmPhone);
        r.add("POST", INFO + "update-email", TENANT, q -> {
            String email = J.s(q.json(), "email");
            auth.checkEmail(email, q.tenant);
            String key = st.token();
            q.tenant.addProperty("newNotConfirmedEmail", email);
            q.tenant.addProperty("_emailKey", key);
            System.out.println("[stub-server] e-mail confirmation link for " + email + ": " + st.url("email/confirm?key=" + key));
            return null;
        });
        r.add("POST", INFO + "cancel-update-email", TENANT, q -> {
            String pending = J.s(q.tenant, "newNotConfirmedEmail");
            String email = J.s(q.json(), "email");
            if (pending == null || (email != null && !email.equalsIgnoreCase(pending))) throw bad("Нет такого неподтверждённого e-mail");
            q.tenant.add("newNotConfirmedEmail", null);
            q.tenant.add("_emailKey", null);
            return null;
        });
        r.add("GET", "email/confirm", NONE, this::confirmEmail);
        r.add("GET", INFO + "configuration-items", TENANT, q -> {
            JsonObject basic = st.basicItem(q.tenant);
            return J.obj("basicConfigurationItem", basic == null ? null : st.itemView(basic, true), "configurationItems", views(q.tenant));
        });
        r.add("GET", INFO + "configuration-items/list", TENANT, q -> {
            boolean verified = st.verified(q.tenant);
            return J.obj("configurationItems", views(q.tenant), "isVerified", verified, "verified", verified,
                    "summary", summary(q.tenant));
        });
        r.add("GET", INFO + "configuration-items/info/list", TENANT, q -> J.arr(views(q.tenant)));
        r.add("GET", INFO + "configuration-items/{id}/info", TENANT, q -> {
            JsonObject it = st.ownItem(q.tenant, q.id("id"));
            return J.obj("id", J.l(it, "id"), "address", J.o(it, "address"), "additionalHouseInfo", J.o(it, "_house"));
        });
        r.add("GET", "api/api/clients/configuration-items", TENANT, q -> J.obj("items", views(q.tenant)));
        r.add("GET", "api/api/configuration-items/{id}", TENANT, q -> st.itemView(st.ownItem(q.tenant, q.id("id")), true));
        r.add("GET", "api/api/configuration-items/first_able_for_service/{id}", TENANT, q -> {
            JsonObject service = st.services.get(q.id("id"));
            if (service == null) throw notFound("Услуга не найдена");
            List<Long> allowed = J.longs(J.a(service, "_items"));
            JsonObject basic = st.basicItem(q.tenant);
            for (JsonObject it : st.tenantItems(q.tenant)) {
                if (allowed.isEmpty() ? it == basic : allowed.contains(J.l(it, "id"))) return st.itemView(it, true);
            }
            throw notFound("Нет адреса, для которого доступна услуга");
        });
        r.add("GET", "api/api/users/payment_statistics", TENANT, q -> {
            JsonObject it = st.ownItem(q.tenant, q.qLong("itemId") == null ? -1 : q.qLong("itemId"));
            return J.obj("personalAccount", J.o(it, "personalAccount"));
        });
        r.add("POST", "api/api/tenants/import/configuration-item", TENANT, q -> {
            JsonObject b = q.json();
            JsonObject it = auth.checkAccount(J.s(b, "accountNumber"), J.l(b, "utilitiesBalance"), J.s(b, "date"));
            if (!auth.sumCorrect(it, J.l(b, "utilitiesBalance"), J.s(b, "date"))) {
                throw bad("Сумма не совпадает с квитанцией за этот период", "SUM_INCORRECT");
            }
            st.attach(q.tenant, it);
            return st.itemView(it, true);
        });
        r.add("POST", INFO + "auto-verification", TENANT, q -> {
            JsonObject b = q.json();
            JsonObject it = auth.checkAccount(J.s(b, "accountNumber"), J.l(b, "utilitiesBalance"), J.s(b, "date"));
            if (!auth.sumCorrect(it, J.l(b, "utilitiesBalance"), J.s(b, "date"))) {
                throw bad("Данные квитанции не совпадают", "SUM_INCORRECT");
            }
            st.attach(q.tenant, it);
            return J.obj("success", true, "configurationItem", st.itemView(it, true));
        });
        // settings of the instance
        r.add("GET", "api/api/properties", TENANT, q -> J.o(st.cfg, "properties"));
        r.add("GET", "api/api/configurations/files-params", TENANT, q -> J.o(st.cfg, "fileParams"));
        r.add("GET", "api/company/legal_name", NONE, q -> J.o(st.cfg, "legalName"));
        r.add("GET", "api/api/configurations/mobile-app-link", TENANT, q -> J.o(st.cfg, "appLink"));
        r.add("GET", "api/api/company/payment_info", TENANT, q -> J.o(st.cfg, "companyPaymentInfo"));
        r.add("GET", "api/api/configurations/check_version", NONE, q -> {
            String min = J.s(st.cfg, "minAppVersion");
            String v = q.q("applicationVersion");
            return J.obj("updateRequired", v != null && AuthApi.compareVersions(v, min) < 0, "minVersion", min,
                    "availableVersion", J.s(st.cfg, "availableAppVersion"), "linkToStore", J.s(st.cfg, "linkToStore"));
        });
        r.add("GET", "api/api/cars/by-number", TENANT, q -> {
            String number = q.q("carNumber");
            for (JsonObject c : J.objects(J.a(st.cfg, "cars"))) {
                if (number != null && J.digits(number).equals(J.digits(J.s(c, "carNumber")))
                        && number.replaceAll("[^\\p{L}]", "").equalsIgnoreCase(J.s(c, "carNumber").replaceAll("[^\\p{L}]", ""))) {
                    return c;
                }
            }
            throw notFound("Автомобиль не найден");
        });
        r.add("GET", "api/api/documents/files", TENANT, q -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonObject d : State.sorted(st.documents.values(), State.byIdDesc())) {
                if (q.q("query") == null || J.contains(J.s(d, "name"), q.q("query"))) list.add(d);
            }
            list.sort((a, b) -> Boolean.compare(J.b(a.getAsJsonObject(), "viewedByClient"), J.b(b.getAsJsonObject(), "viewedByClient")));
            return J.page(list, q.qInt("page", 0), q.qInt("size", 20));
        });
        r.add("POST", INFO + "review", TENANT, q -> {
            JsonObject b = q.part("review");
            if (J.s(b, "message") == null) throw bad("Напишите отзыв", "EMPTY_MESSAGE");
            JsonObject review = J.copy(b);
            review.addProperty("id", st.newId());
            review.addProperty("creationDate", J.nowZ());
            review.add("author", State.clientOf(q.tenant));
            review.add("files", J.arr(st.storeUploads(q.multipart().files("review"))));
            st.reviews.add(review);
            System.out.println("[stub-server] app review: " + J.json(review));
            return J.obj("success", true, "id", J.l(review, "id"));
        });
    }

    private void self(Http.Req q) {
        if (q.id("id") != J.l(q.tenant, "userId")) throw new Http.ApiError(403, "Нет доступа");
    }

    private List<JsonObject> views(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : st.tenantItems(t)) out.add(st.itemView(it, true));
        return out;
    }

    /** The app's SummaryAccountsStatus: three AccountPaymentStatus rows whose sum is the debt as a negative balance. */
    private JsonObject summary(JsonObject t) {
        double utilities = 0;
        double repairs = 0;
        for (JsonObject it : st.tenantItems(t)) {
            utilities += State.debt(it, "UTILITIES");
            repairs += State.debt(it, "REPAIR");
        }
        List<JsonObject> own = views(t);
        return J.obj("total", debtRow("MASSIVE_TOTAL", utilities + repairs, own, "UTILITIES", t),
                "utilities", debtRow("MASSIVE_UTILITIES", utilities, own, "UTILITIES", t),
                "repair", debtRow("MASSIVE_REPAIRS", repairs, own, "REPAIR", t));
    }

    private JsonObject debtRow(String type, double debt, List<JsonObject> items, String terminal, JsonObject t) {
        return J.obj("status", debt > 0 ? "PAYMENT_WAITING" : "PAID", "sum", J.round2(-debt), "items", items,
                "terminal", st.terminal(terminal), "type", type, "isDebtor", st.isDebtor(t));
    }

    private JsonObject userInfo(JsonObject t) {
        List<JsonObject> debts = new ArrayList<>();
        double total = 0;
        for (JsonObject it : st.tenantItems(t)) {
            double d = State.debt(it, "UTILITIES") + State.debt(it, "REPAIR");
            total += d;
            if (d > 0) debts.add(J.obj("number", J.s(J.o(it, "personalAccount"), "number"), "debt", J.round2(d)));
        }
        int notViewed = 0;
        for (JsonObject d : st.documents.values()) if (!J.b(d, "viewedByClient")) notViewed++;
        return J.obj("user", st.user(t), "notViewedDocumentCount", notViewed,
                "debtorInfo", J.obj("serviceOverallDebt", J.round2(total), "isDebtor", st.isDebtor(t), "personalAccountDebts", debts));
    }

    private Object updatePhone(Http.Req q) {
        String phone = State.phone(J.s(q.json(), "phone"));
        if (phone.length() < 11) throw bad("Неверный номер телефона", "WRONG_PHONE");
        JsonObject other = st.tenantByPhone(phone);
        if (other != null) throw bad("Этот телефон уже используется", "PHONE_IN_USE");
        q.tenant.addProperty("_pendingPhone", phone);
        q.tenant.addProperty("_phoneCode", st.sendCode(phone, "RESET_PHONE"));
        return null;
    }

    private Object confirmPhone(Http.Req q) {
        String pending = J.s(q.tenant, "_pendingPhone");
        String code = J.s(q.json(), "code");
        if (pending == null) throw notFound("Смена телефона не запрашивалась");
        if (code == null || !code.equals(J.s(q.tenant, "_phoneCode"))) throw bad("Неверный код", "WRONG_CODE");
        q.tenant.addProperty("phone", pending);
        q.tenant.add("_pendingPhone", null);
        q.tenant.add("_phoneCode", null);
        st.revokeTenantTokens(q.tenant);
        return new JsonPrimitive(st.issueTenantToken(q.tenant));
    }

    private Object confirmEmail(Http.Req q) {
        String key = q.q("key");
        for (JsonObject t : st.tenants.values()) {
            if (key != null && key.equals(J.s(t, "_emailKey"))) {
                t.addProperty("email", J.s(t, "newNotConfirmedEmail"));
                t.add("newNotConfirmedEmail", null);
                t.add("_emailKey", null);
                return Http.Resp.html(AuthApi.page("E-mail подтверждён", "<p>Адрес " + AuthApi.esc(J.s(t, "email")) + " подтверждён.</p>"));
            }
        }
        throw notFound("Ссылка недействительна");
    }
}
