// Stand-in for the app's server (which cannot be had here): the router API (instances, settings,
// address look-up, app version) and sign-in / registration (codes, passwords, accounts, ESIA page).
package ru.velrefen.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static ru.velrefen.stubs.server.Http.Auth.NONE;
import static ru.velrefen.stubs.server.Http.Auth.ROUTER;
import static ru.velrefen.stubs.server.Http.Auth.TENANT;
import static ru.velrefen.stubs.server.Http.Auth.TMP;
import static ru.velrefen.stubs.server.Http.bad;
import static ru.velrefen.stubs.server.Http.notFound;

final class AuthApi {

    private static final String REG = "api/tenants-registration/";
    private final State st;
    /** Codes of the older sign-in (tenants-registration/code), by phone. */
    private final Map<String, String> oldCodes = new HashMap<>();

    AuthApi(State st) {
        this.st = st;
    }

    void register(Http.Router r) {
        // router
        r.add("GET", "instances", NONE, q -> J.arr(List.of(instance())));
        r.add("GET", "instances/by-brand", ROUTER, q -> {
            checkBrand(q.q("brand"));
            return instance();
        });
        r.add("GET", "instances/connect-info-by-ls", NONE, this::byLs);
        r.add("GET", "instances/settings-by-name", ROUTER, q -> {
            checkBrand(q.q("instanceName"));
            return settings();
        });
        r.add("GET", "instances/registration-items", ROUTER, this::registrationItems);
        r.add("GET", "instances/paymo", ROUTER, q -> J.obj("widgetInstanceUrl", st.baseUrl));
        r.add("GET", "instances/mobile-app", NONE, this::mobileApp);
        r.add("GET", "phones/instance", NONE, this::byPhone);
        r.add("GET", "v2/addresses", ROUTER, this::suggestions);
        r.add("GET", "addresses/cities", NONE, q -> J.arr(distinct(null, q.q("query"))));
        r.add("GET", "addresses/streets", NONE, q -> J.arr(distinct(q.q("city"), q.q("query"))));
        r.add("GET", "addresses/instance", NONE, q -> {
            checkBrand(q.q("brandName"));
            if (findByAddress(q.q("city"), q.q("street"), q.q("number"), q.q("housing"), null) == null) {
                throw notFound("Адрес не обслуживается");
            }
            return instance();
        });
        // instance: settings, toggles
        r.add("GET", REG + "registration-settings", NONE, q -> settings());
        r.add("GET", "api/mobile/toggles", NONE, q -> J.obj("toggles", J.a(st.cfg, "toggles")));
        // codes and sign-in
        r.add("POST", REG + "v2/code/send", NONE, this::codeSend);
        r.add("POST", REG + "v2/code/check", TMP, this::codeCheck);
        r.add("GET", REG + "v2/tenant/status", NONE, this::status);
        r.add("POST", REG + "v2/login", NONE, this::login);
        r.add("POST", REG + "code", NONE, this::oldCode);
        r.add("POST", REG + "login", NONE, this::oldLogin);
        r.add("POST", REG + "register", NONE, this::oldRegister);
        // registration
        r.add("POST", REG + "v2/full/register", TMP, this::fullRegister);
        r.add("POST", REG + "v2/password/set", TMP, this::passwordSet);
        r.add("POST", REG + "v2/short/email", TMP, this::shortEmail);
        r.add("POST", REG + "v2/short/password", TMP, this::shortPassword);
        r.add("POST", REG + "v2/account/check", TMP, this::accountCheck);
        r.add("POST", REG + "v2/address/check", TMP, q -> {
            JsonObject it = addressCheck(q.json());
            q.session.foundItemId = J.l(it, "id");
            return st.itemView(it, false);
        });
        r.add("POST", REG + "check", NONE, q -> st.itemView(addressCheck(q.json()), false));
        r.add("POST", REG + "check-account-sum", NONE, this::checkAccountSum);
        r.add("POST", REG + "find-account", NONE, this::findAccounts);
        r.add("POST", REG + "send_external_system_registration_email", NONE, this::connectionRequest);
        r.add("POST", REG + "v2/registration-request", NONE, this::connectionRequest);
        // ESIA
        r.add("GET", "esia/login", NONE, this::esiaPage);
        r.add("GET", "esia/authorize", NONE, this::esiaAuthorize);
        r.add("GET", "esia/callback", NONE, q -> Http.Resp.html(page("Госуслуги",
                "<p>Вход через Госуслуги выполнен. Код: <b id=\"code\">" + esc(q.q("code")) + "</b></p>")));
        r.add("POST", "api/v2/esia/auth", NONE, this::esiaAuth);
        r.add("POST", "api/api/users/esia/bind", TENANT, this::esiaBind);
        r.add("POST", "api/api/users/esia/unbind", TENANT, q -> {
            q.tenant.add("esiaId", null);
            return null;
        });
    }

    // ---- router ----

    private JsonObject instance() {
        String brand = J.s(st.cfg, "brand");
        return J.obj("id", 1, "name", brand, "instanceName", brand, "brand", brand, "title", J.s(st.cfg, "title"),
                "url", st.baseUrl);
    }

    private void checkBrand(String brand) {
        if (brand != null && !brand.equalsIgnoreCase(J.s(st.cfg, "brand"))) throw notFound("Неизвестный бренд: " + brand);
    }

    JsonObject settings() {
        JsonObject s = J.copy(J.o(st.cfg, "registrationSettings"));
        s.addProperty("url", st.baseUrl);
        s.addProperty("esiaGatewayUrl", st.url("esia/login"));
        s.addProperty("esiaRedirectUrl", st.url("esia/callback"));
        for (String k : new String[]{"termsOfUseUrl", "privacyPolicyUrl", "processingOfPersonalDataUrl"}) {
            String v = J.s(s, k);
            if (v != null && !v.startsWith("http")) s.addProperty(k, st.url(v));
        }
        Long def = J.l(J.o(st.cfg, "registrationSettings"), "_defaultItem");
        s.add("defaultConfigurationItem", def == null ? null : st.itemView(st.items.get(def), false));
        return s;
    }

    private Object byLs(Http.Req q) {
        checkBrand(q.q("brandName"));
        JsonObject it = st.itemByAccountNumber(q.q("lsNumber"));
        if (it == null) throw notFound("Лицевой счёт не найден");
        return J.obj("instanceUrl", st.baseUrl, "instanceName", J.s(st.cfg, "brand"), "lsNumber", q.q("lsNumber"));
    }

    private Object registrationItems(Http.Req q) {
        checkBrand(q.q("instanceName"));
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject it : st.items.values()) if (J.b(it, "_registration")) list.add(st.itemView(it, false));
        return J.page(list, q.qInt("page", 0), q.qInt("size", 20));
    }

    private Object mobileApp(Http.Req q) {
        checkBrand(q.q("instanceName"));
        String min = J.s(st.cfg, "minAppVersion");
        String current = q.header("App-Version");
        boolean required = current != null && compareVersions(current, min) < 0;
        return J.obj("minVersion", min, "availableVersion", J.s(st.cfg, "availableAppVersion"),
                "linkToStore", J.s(st.cfg, "linkToStore"), "updateRequired", required);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.].*$", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.].*$", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int v = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private Object byPhone(Http.Req q) {
        checkBrand(q.q("brandName"));
        if (st.tenantByPhone(q.q("phone")) == null) throw notFound("Пользователь с таким телефоном не найден");
        return J.arr(List.of(instance()));
    }

    private Object suggestions(Http.Req q) {
        checkBrand(q.q("brandName"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : st.items.values()) {
            JsonObject a = J.o(it, "address");
            if (q.q("query") == null || J.contains(J.s(a, "location"), q.q("query"))) {
                boolean registered = false;
                for (JsonObject t : st.tenants.values()) registered |= st.owns(t, J.l(it, "id"));
                out.add(J.obj("value", J.s(a, "location"), "data", J.copy(a), "isRegistered", registered));
            }
            if (out.size() >= q.qInt("size", 10)) break;
        }
        return J.obj("suggestions", out);
    }

    /** Cities (city == null) or the streets of a city, from the served addresses. */
    private List<String> distinct(String city, String query) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonObject it : st.items.values()) {
            JsonObject a = J.o(it, "address");
            if (city != null && !city.equalsIgnoreCase(J.s(a, "city"))) continue;
            String v = J.s(a, city == null ? "city" : "street");
            if (v != null && (query == null || J.contains(v, query))) out.add(v);
        }
        return new ArrayList<>(out);
    }

    /** An item at the address; the flat is checked only when given. */
    private JsonObject findByAddress(String city, String street, String house, String housing, String flat) {
        for (JsonObject it : st.items.values()) {
            JsonObject a = J.o(it, "address");
            if (same(city, J.s(a, "city")) && street != null && J.contains(J.s(a, "street"), street.trim())
                    && same(house, J.s(a, "house")) && same(housing, J.s(a, "housing"))
                    && (flat == null || same(flat, J.s(a, "number")))) {
                return it;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        String x = a == null ? "" : a.trim();
        String y = b == null ? "" : b.trim();
        return x.equalsIgnoreCase(y);
    }

    private JsonObject addressCheck(JsonObject b) {
        String flat = J.s(b, "apartment", "flatNumber", "flat", "number");
        if (J.s(b, "city") == null || J.s(b, "street") == null || J.s(b, "house") == null) {
            throw bad("Укажите город, улицу и дом", "ADDRESS_INCOMPLETE");
        }
        JsonObject it = findByAddress(J.s(b, "city"), J.s(b, "street"), J.s(b, "house"), J.s(b, "housing"), flat);
        if (it == null) throw notFound("Адрес не найден");
        return it;
    }

    // ---- codes and sign-in ----

    static String event(JsonObject b) {
        JsonElement e = J.get(b, "eventType");
        while (e != null && e.isJsonObject()) e = J.get(e.getAsJsonObject(), "eventType");
        return e == null ? "UNKNOWN" : e.getAsString();
    }

    private Object codeSend(Http.Req q) {
        JsonObject b = q.json();
        String phone = State.phone(J.s(b, "phone"));
        if (phone.length() < 11) throw bad("Неверный номер телефона", "WRONG_PHONE");
        String event = event(b);
        if ("RESET_PASSWORD".equals(event) && st.tenantByPhone(phone) == null) {
            throw notFound("Пользователь с таким телефоном не найден");
        }
        int wait = J.l(st.cfg, "codeResendSeconds").intValue();
        long now = st.clock.getAsLong();
        List<String> routes = List.of("sms", "flashCall");
        for (State.Session s : st.sessions.values()) {
            long left = s.codeSentAt + wait * 1000L - now;
            // a clock set back (a new test's app clock) ends the wait too
            if (s.code != null && phone.equals(s.phone) && event.equals(s.event) && left > 0 && now >= s.codeSentAt) {
                return J.obj("token", s.token, "status", "WAIT_BEFORE_NEXT_CODE",
                        "secondsToNextCode", (int) Math.ceil(left / 1000.0), "routeToNextCode", routes);
            }
        }
        State.Session s = st.newSession(phone, event);
        String route = J.s(b, "route");
        s.code = st.sendCode(phone, event + ", " + (route == null ? "sms" : route));
        s.codeSentAt = now;
        return J.obj("token", s.token, "status", "CODE_SENT", "secondsToNextCode", wait, "routeToNextCode", routes);
    }

    private Object codeCheck(Http.Req q) {
        State.Session s = q.session;
        String code = J.s(q.json(), "code");
        if (s.code == null) throw bad("Код не запрашивался или уже использован", "WRONG_CODE");
        if (s.wrongCodes >= 5) throw bad("Превышено число попыток, запросите новый код", "CODE_ATTEMPTS_EXCEEDED");
        if (!s.code.equals(code)) {
            s.wrongCodes++;
            throw bad("Неверный код", "WRONG_CODE").with("attemptsLeft", 5 - s.wrongCodes);
        }
        s.code = null;
        s.verified = true;
        return J.obj("success", true, "token", st.reissue(s), "status", "CODE_CONFIRMED", "secondsToNextCode", 0);
    }

    private Object status(Http.Req q) {
        JsonObject t = q.q("phone") != null ? st.tenantByPhone(q.q("phone")) : st.tenantByEmail(q.q("email"));
        if (t == null) throw notFound("Пользователь не найден");
        boolean rereg = J.b(t, "reregistrationRequired");
        String token = null;
        if (rereg) {
            State.Session s = st.newSession(J.s(t, "phone"), "REREGISTRATION");
            s.verified = true;
            token = s.token;
        }
        return J.obj("reregistrationRequired", rereg, "token", token,
                "status", rereg ? "REREGISTRATION_REQUIRED" : "REGISTERED", "hasPassword", J.s(t, "password") != null);
    }

    private Object login(Http.Req q) {
        JsonObject b = q.json();
        String login = J.s(b, "phone", "login", "email");
        String password = J.s(b, "password");
        if (login == null || password == null) throw bad("Введите логин и пароль", "EMPTY_CREDENTIALS");
        boolean byEmail = login.contains("@");
        String key = byEmail ? login.toLowerCase() : State.phone(login);
        long now = System.currentTimeMillis();
        Long until = st.loginLockedUntil.get(key);
        if (until != null && until > now) throw locked(until - now);
        JsonObject t = byEmail ? st.tenantByEmail(login) : st.tenantByPhone(login);
        if (t == null || !password.equals(J.s(t, "password"))) {
            int max = J.l(st.cfg, "loginMaxAttempts").intValue();
            int[] fails = st.loginFailures.computeIfAbsent(key, k -> new int[1]);
            fails[0]++;
            if (fails[0] >= max) {
                fails[0] = 0;
                long lock = J.l(st.cfg, "loginLockSeconds") * 1000L;
                st.loginLockedUntil.put(key, now + lock);
                throw locked(lock);
            }
            throw bad("Неверный логин или пароль", "WRONG_CREDENTIALS").with("attemptsLeft", max - fails[0]);
        }
        st.loginFailures.remove(key);
        return J.obj("token", st.issueTenantToken(t));
    }

    private static Http.ApiError locked(long millis) {
        long secs = (millis + 999) / 1000;
        return new Http.ApiError(429, String.format("Превышено количество попыток входа. Повторите через %d:%02d",
                secs / 60, secs % 60), "TOO_MANY_ATTEMPTS").with("secondsToNextAttempt", secs);
    }

    private Object oldCode(Http.Req q) {
        String phone = State.phone(J.s(q.json(), "phone"));
        if (phone.length() < 11) throw bad("Неверный номер телефона", "WRONG_PHONE");
        oldCodes.put(phone, st.sendCode(phone, "login"));
        return null;
    }

    private Object oldLogin(Http.Req q) {
        JsonObject b = q.json();
        String phone = State.phone(J.s(b, "phone"));
        String code = J.s(b, "password", "code");
        if (code == null || !code.equals(oldCodes.get(phone))) throw new Http.ApiError(403, "Неверный код", "WRONG_CODE");
        oldCodes.remove(phone);
        JsonObject t = st.tenantByPhone(phone);
        Long itemId = J.ref(b, "configurationItemId", "configurationItem");
        if (t == null && itemId == null) throw notFound("Пользователь не найден");
        if (t == null) t = fillTenant(st.newTenant(phone), b);
        if (itemId != null && st.items.containsKey(itemId)) st.attach(t, st.items.get(itemId));
        return new JsonPrimitive(st.issueTenantToken(t));
    }

    private Object oldRegister(Http.Req q) {
        JsonObject b = q.json();
        String phone = State.phone(J.s(b, "phone"));
        if (phone.length() < 11) throw bad("Неверный номер телефона", "WRONG_PHONE");
        if (J.s(b, "firstName") == null || J.s(b, "lastName") == null) throw bad("Укажите имя и фамилию", "EMPTY_NAME");
        JsonObject t = st.tenantByPhone(phone);
        t = fillTenant(t == null ? st.newTenant(phone) : t, b);
        Long itemId = J.ref(b, "configurationItemId", "configurationItem");
        // registration by account (its sum checked before): the account's address
        JsonObject byAccount = itemId == null ? st.itemByAccountNumber(J.s(b, "accountNumber")) : null;
        if (byAccount != null) itemId = J.l(byAccount, "id");
        if (itemId != null && st.items.containsKey(itemId)) st.attach(t, st.items.get(itemId));
        return st.user(t);
    }

    private JsonObject fillTenant(JsonObject t, JsonObject b) {
        for (String k : new String[]{"firstName", "lastName", "middleName", "esiaId"}) {
            if (J.s(b, k) != null) t.addProperty(k, J.s(b, k));
        }
        String birth = J.s(b, "dateOfBirth", "birthDate");
        if (birth != null) t.addProperty("dateOfBirth", birth);
        String flat = J.s(b, "flatNumber");
        if (flat != null) t.addProperty("_flatNumber", flat);
        return t;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    void checkEmail(String email, JsonObject self) {
        if (!validEmail(email)) throw bad("Некорректный e-mail", "TRC137");
        JsonObject other = st.tenantByEmail(email);
        if (other != null && other != self) throw bad("Этот e-mail уже используется", "TRC137");
    }

    private static void verified(State.Session s) {
        if (!s.verified) throw new Http.ApiError(403, "Телефон не подтверждён кодом");
    }

    private Object fullRegister(Http.Req q) {
        State.Session s = q.session;
        verified(s);
        JsonObject b = q.json();
        if (st.tenantByPhone(s.phone) != null) {
            throw bad("Пользователь с таким телефоном уже зарегистрирован", "ALREADY_REGISTERED");
        }
        String password = J.s(b, "password");
        if (password == null || password.length() < 6) throw bad("Пароль должен быть не короче 6 символов", "WEAK_PASSWORD");
        String email = J.s(b, "email");
        if (email != null) checkEmail(email, null);
        JsonObject t = fillTenant(st.newTenant(s.phone), b);
        t.addProperty("password", password);
        if (email != null) t.addProperty("email", email);
        Long itemId = J.ref(b, "configurationItemId", "configurationItem");
        if (itemId == null) itemId = s.foundItemId;
        if (itemId != null && st.items.containsKey(itemId)) st.attach(t, st.items.get(itemId));
        st.endSession(s);
        System.out.println("[stub-server] registered tenant +" + s.phone + " (" + State.fullName(t) + ")");
        return J.obj("token", st.issueTenantToken(t));
    }

    private JsonObject sessionTenant(State.Session s) {
        JsonObject t = st.tenantByPhone(s.phone);
        if (t == null) throw notFound("Пользователь не найден");
        return t;
    }

    private Object passwordSet(Http.Req q) {
        verified(q.session);
        JsonObject t = sessionTenant(q.session);
        String password = J.s(q.json(), "password");
        if (password == null || password.length() < 6) throw bad("Пароль должен быть не короче 6 символов", "WEAK_PASSWORD");
        t.addProperty("password", password);
        st.loginFailures.remove(q.session.phone);
        st.loginLockedUntil.remove(q.session.phone);
        return null;
    }

    private Object shortEmail(Http.Req q) {
        verified(q.session);
        JsonObject t = sessionTenant(q.session);
        String email = J.s(q.json(), "email");
        checkEmail(email, t);
        t.addProperty("email", email);
        return J.obj("token", st.reissue(q.session));
    }

    private Object shortPassword(Http.Req q) {
        verified(q.session);
        JsonObject t = sessionTenant(q.session);
        String password = J.s(q.json(), "password");
        if (password == null || password.length() < 6) throw bad("Пароль должен быть не короче 6 символов", "WEAK_PASSWORD");
        t.addProperty("password", password);
        t.addProperty("reregistrationRequired", false);
        st.endSession(q.session);
        return J.obj("token", st.issueTenantToken(t));
    }

    // ---- accounts ----

    /** The item of an account number with the checks the registration screens react to (TRC codes). */
    JsonObject checkAccount(String number, Long kopecks, String date) {
        if (number == null) throw bad("Введите номер лицевого счёта", "TRC475");
        if (!number.matches("[0-9A-Za-z-]+")) throw bad("Неверный номер лицевого счёта", "TRC486");
        if (kopecks == null || kopecks == 0) throw bad("Введите сумму", "TRC493");
        if (date != null && J.date(date) == null) throw bad("Данные не распознаны", "TRC498");
        JsonObject it = st.itemByAccountNumber(number);
        if (it == null) throw bad("Лицевой счёт не найден", "TRC484");
        if (J.b(it, "_integrationBlocked")) throw bad("Регистрация по этому счёту заблокирована", "TRC470");
        return it;
    }

    /** The sum (kopecks) equals a utilities receipt of the month given, or the current debt. */
    boolean sumCorrect(JsonObject item, long kopecks, String date) {
        long paId = J.l(J.o(item, "personalAccount"), "id");
        LocalDate month = J.date(date);
        for (JsonObject r : st.receipts.values()) {
            if (J.l(r, "_account") != paId || !"UTILITIES".equals(J.s(r, "_serviceType"))) continue;
            LocalDate rd = J.date(J.s(r, "receiptDate"));
            boolean sameMonth = month == null || (rd.getYear() == month.getYear() && rd.getMonth() == month.getMonth());
            if (sameMonth && Math.round(Math.abs(J.d0(r, "_sum")) * 100) == Math.abs(kopecks)) return true;
        }
        return Math.round(State.debt(item, "UTILITIES") * 100) == Math.abs(kopecks);
    }

    private JsonObject account(JsonObject it) {
        JsonObject pa = J.o(it, "personalAccount");
        return J.obj("id", J.l(pa, "id"), "accountSystemId", J.s(pa, "systemId"), "accountNumber", J.s(pa, "number"),
                "fullAddress", J.s(J.o(it, "address"), "location"), "configurationItemId", J.l(it, "id"),
                "configurationItem", st.itemView(it, false));
    }

    private Object accountCheck(Http.Req q) {
        JsonObject b = q.json();
        String date = J.s(b, "date");
        Long kopecks = J.l(b, "utilitiesBalance");
        JsonObject it = checkAccount(J.s(b, "accountNumber"), kopecks, date);
        boolean ok = sumCorrect(it, kopecks, date);
        if (ok) q.session.foundItemId = J.l(it, "id");
        return J.obj("isSumCorrect", ok, "sum", kopecks, "date", date, "account", account(it));
    }

    private Object checkAccountSum(Http.Req q) {
        JsonObject b = q.json();
        Long kopecks = J.l(b, "utilitiesBalance");
        JsonObject it = checkAccount(J.s(b, "accountNumber"), kopecks, J.s(b, "date"));
        boolean ok = sumCorrect(it, kopecks, J.s(b, "date"));
        return J.obj("isSumCorrect", ok, "sumIsCorrect", ok, "correct", ok);
    }

    private Object findAccounts(Http.Req q) {
        JsonObject b = q.json();
        String flat = J.s(b, "flatNumber", "number", "apartment");
        String number = J.s(b, "manualAccountNumber", "accountNumber");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject it : st.items.values()) {
            JsonObject a = J.o(it, "address");
            JsonObject pa = J.o(it, "personalAccount");
            boolean match = number != null ? number.equals(J.s(pa, "number"))
                    : J.s(b, "street") != null && J.contains(J.s(a, "street"), J.s(b, "street"))
                    && same(J.s(b, "house"), J.s(a, "house")) && (flat == null || same(flat, J.s(a, "number")));
            if (match) {
                out.add(J.obj("accountSystemId", J.s(pa, "systemId"), "accountNumber", J.s(pa, "number"),
                        "fullAddress", J.s(a, "location")));
            }
        }
        return J.obj("accounts", out);
    }

    private Object connectionRequest(Http.Req q) {
        JsonObject b = J.copy(q.json());
        if (J.s(b, "phone", "phoneNumber", "email") == null) throw bad("Укажите телефон или e-mail", "EMPTY_CONTACT");
        long id = st.newId();
        b.addProperty("id", id);
        b.addProperty("creationDate", J.nowZ());
        st.connectionRequests.add(b);
        System.out.println("[stub-server] connection request #" + id + ": " + J.json(b));
        return J.obj("success", true, "id", id);
    }

    // ---- ESIA ----

    private JsonObject person(String esiaId) {
        for (JsonObject p : J.objects(J.a(st.cfg, "esiaPersons"))) if (esiaId.equals(J.s(p, "esiaId"))) return p;
        return null;
    }

    private Object esiaPage(Http.Req q) {
        String redirect = q.q("redirect_uri") != null ? q.q("redirect_uri") : st.url("esia/callback");
        StringBuilder sb = new StringBuilder("<p>Выберите учётную запись Госуслуг:</p><ul>");
        for (JsonObject p : J.objects(J.a(st.cfg, "esiaPersons"))) {
            String href = st.url("esia/authorize?person=" + enc(J.s(p, "esiaId")) + "&redirect_uri=" + enc(redirect)
                    + (q.q("client_id") != null ? "&client_id=" + enc(q.q("client_id")) : ""));
            sb.append("<li><a id=\"person-").append(esc(J.s(p, "esiaId"))).append("\" href=\"").append(esc(href)).append("\">")
                    .append(esc(J.s(p, "lastName") + " " + J.s(p, "firstName"))).append(" (").append(esc(J.s(p, "phone")))
                    .append(")</a></li>");
        }
        sb.append("</ul><p><a id=\"cancel\" href=\"").append(esc(redirect + (redirect.contains("?") ? "&" : "?")
                + "error=access_denied")).append("\">Отмена</a></p>");
        return Http.Resp.html(page("Госуслуги: вход", sb.toString()));
    }

    private Object esiaAuthorize(Http.Req q) {
        String redirect = q.q("redirect_uri");
        JsonObject p = q.q("person") == null ? null : person(q.q("person"));
        if (p == null || redirect == null) throw bad("Неверный запрос авторизации");
        String code = st.token().substring(0, 20);
        st.esiaCodes.put(code, p);
        return Http.Resp.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
    }

    private JsonObject esiaPerson(String code) {
        JsonObject p = code == null ? null : st.esiaCodes.remove(code);
        if (p == null) throw bad("Недействительный код Госуслуг", "ESIA_INVALID_CODE");
        return p;
    }

    private static JsonObject personView(JsonObject p) {
        return J.obj("esiaId", J.s(p, "esiaId"), "firstName", J.s(p, "firstName"), "middleName", J.s(p, "middleName"),
                "lastName", J.s(p, "lastName"), "email", J.s(p, "email"), "phone", J.s(p, "phone") == null ? null : "+" + State.phone(J.s(p, "phone")));
    }

    private Object esiaAuth(Http.Req q) {
        JsonObject p = esiaPerson(J.s(q.json(), "code"));
        JsonObject t = null;
        for (JsonObject x : st.tenants.values()) {
            if (!J.b(x, "_deleted") && J.s(p, "esiaId").equals(J.s(x, "esiaId"))) t = x;
        }
        if (t == null) t = st.tenantByPhone(J.s(p, "phone"));
        if (t == null && J.s(p, "phone") == null) {
            // No phone from ESIA: a 404 whose body is the person's data; the app asks the phone itself.
            return new Http.Resp(404, "application/json; charset=utf-8", personView(p).toString().getBytes(StandardCharsets.UTF_8));
        }
        if (t == null) {
            // Not a tenant yet: the ESIA-confirmed phone gets a temporary session for the registration that follows.
            State.Session s = st.newSession(J.s(p, "phone"), "REGISTRATION");
            s.verified = true;
            return J.obj("token", s.token, "status", "TENANT_NOT_FOUND", "esiaData", personView(p));
        }
        if (J.s(t, "esiaId") == null) t.addProperty("esiaId", J.s(p, "esiaId"));
        return J.obj("token", st.issueTenantToken(t), "status", "TENANT_LOGGED_IN", "esiaData", personView(p));
    }

    private Object esiaBind(Http.Req q) {
        JsonObject p = esiaPerson(J.s(q.json(), "code"));
        for (JsonObject x : st.tenants.values()) {
            if (x != q.tenant && !J.b(x, "_deleted") && J.s(p, "esiaId").equals(J.s(x, "esiaId"))) {
                throw bad("Эта учётная запись Госуслуг уже привязана к другому пользователю", "ESIA_ALREADY_BOUND");
            }
        }
        q.tenant.addProperty("esiaId", J.s(p, "esiaId"));
        return null;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
