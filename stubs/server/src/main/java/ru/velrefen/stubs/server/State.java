// Stand-in for the app's server (which cannot be had here): the in-memory state, started from
// seed.json, with tokens, confirmation codes, uploaded files and the lookups every area shares.
package ru.velrefen.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {

    /** A temporary (X-Authorization) session: a phone going through a confirmation code. */
    static final class Session {
        String token;
        String phone;
        String event;
        String code;
        long codeSentAt;
        int wrongCodes;
        boolean verified;
        Long foundItemId;
    }

    /** A stored file (upload or generated PDF). */
    static final class StoredFile {
        String hash;
        String name;
        String contentType;
        byte[] data;
    }

    final JsonObject cfg;
    /** This server's own address; until start() it is a placeholder that rebase() replaces in stored URLs. */
    String baseUrl = "http://127.0.0.1:0/";
    /** Milliseconds the code-resend wait is counted in: the clock the app's countdown runs on (StubServer.clock). */
    java.util.function.LongSupplier clock = System::currentTimeMillis;
    private long nextId = 10_000;
    private final SecureRandom random = new SecureRandom();

    final Map<Long, JsonObject> items = new LinkedHashMap<>();
    final Map<Long, JsonObject> tenants = new LinkedHashMap<>();
    final Map<Long, JsonObject> receipts = new LinkedHashMap<>();
    final Map<Long, JsonObject> payments = new LinkedHashMap<>();
    final Map<Long, JsonObject> qrPayments = new LinkedHashMap<>();
    final Map<Long, JsonObject> invoices = new LinkedHashMap<>();
    final Map<Long, JsonObject> requests = new LinkedHashMap<>();
    final Map<Long, JsonObject> requestComments = new LinkedHashMap<>();
    final Map<Long, JsonObject> services = new LinkedHashMap<>();
    final Map<Long, JsonObject> meters = new LinkedHashMap<>();
    final Map<Long, JsonObject> meterValues = new LinkedHashMap<>();
    final Map<Long, JsonObject> newsCategories = new LinkedHashMap<>();
    final Map<Long, JsonObject> news = new LinkedHashMap<>();
    final Map<Long, JsonObject> newsComments = new LinkedHashMap<>();
    final Map<Long, JsonObject> documents = new LinkedHashMap<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> connectionRequests = new ArrayList<>();
    final List<JsonObject> reviews = new ArrayList<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();

    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Long> tenantTokens = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, JsonObject> esiaCodes = new HashMap<>();
    final Map<String, int[]> loginFailures = new HashMap<>();
    final Map<String, Long> loginLockedUntil = new HashMap<>();

    State(InputStream seed) {
        this.cfg = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        load("items", items);
        load("tenants", tenants, "userId");
        load("receipts", receipts);
        load("payments", payments);
        load("qrPayments", qrPayments);
        load("invoices", invoices);
        load("requests", requests);
        load("requestComments", requestComments);
        load("services", services);
        load("meters", meters);
        load("meterValues", meterValues);
        load("newsCategories", newsCategories);
        load("news", news);
        load("newsComments", newsComments);
        load("documents", documents);
        notifications.addAll(J.objects(J.a(cfg, "notifications")));
        for (JsonObject t : tenants.values()) t.addProperty("phone", phone(J.s(t, "phone")));
        for (JsonObject it : items.values()) {
            if (J.s(it, "name") == null) it.addProperty("name", J.s(J.o(it, "address"), "location"));
            JsonObject pa = J.o(it, "personalAccount");
            long id = J.l(pa, "id");
            String[][] auto = {{"autoPaymentUtilities", "UTILITIES"}, {"autoPaymentRepair", "REPAIR"}};
            for (int i = 0; i < 2; i++) {
                if (J.o(pa, auto[i][0]) == null) pa.add(auto[i][0], J.obj("id", id * 10 + i + 1, "nextPayDate", null,
                        "serviceType", auto[i][1], "status", "STOPPED", "email", null));
            }
            if (J.s(pa, "offerAutoPayUrl") == null) pa.addProperty("offerAutoPayUrl", "pages/offer");
            pa.addProperty("receiveReceiptByMail", J.b(pa, "receiveReceiptByMail"));
            for (String type : new String[]{"UTILITIES", "REPAIR"}) {
                boolean has = false;
                for (JsonObject r : receipts.values()) has |= J.is(r, "_account", id) && type.equals(J.s(r, "_serviceType"));
                pa.addProperty(type.equals("REPAIR") ? "hasRepairsReceipts" : "hasUtilitiesReceipts", has);
            }
        }
        for (JsonObject r : receipts.values()) {
            if (J.s(r, "creationDate") == null) r.addProperty("creationDate", J.s(r, "receiptDate").substring(0, 8) + "05T10:00:00");
            if (J.s(r, "receiptStatus") == null) r.addProperty("receiptStatus", "ACTIVE");
            JsonObject item = itemByAccount(J.l(r, "_account"));
            String name = "Квитанция " + J.s(r, "receiptDate").substring(0, 7) + ".pdf";
            String hash = addFile(name, "application/pdf", Pdf.build("Receipt " + J.s(r, "receiptDate").substring(0, 7),
                    "Account " + J.s(J.o(item, "personalAccount"), "number"),
                    "Service " + J.s(r, "_serviceType"),
                    String.format(java.util.Locale.US, "Sum %.2f RUB", J.d0(r, "_sum"))));
            r.add("receiptFile", hashAttachment(hash));
        }
        // Seed links to this server's own pages ("pages/...") become absolute (rebase() fixes the host later).
        rebase(cfg, "pages/", baseUrl + "pages/");
        for (JsonObject d : documents.values()) {
            String hash = addFile(J.s(d, "name") + ".pdf", "application/pdf", Pdf.build("Document " + J.l(d, "id"),
                    "Velrefen tenant documents"));
            d.add("file", hashAttachment(hash));
        }
    }

    private void load(String key, Map<Long, JsonObject> into) {
        load(key, into, "id");
    }

    private void load(String key, Map<Long, JsonObject> into, String idKey) {
        for (JsonObject o : J.objects(J.a(cfg, key))) {
            long id = J.l(o, idKey);
            into.put(id, o);
            nextId = Math.max(nextId, id + 1);
        }
    }

    synchronized long newId() {
        return nextId++;
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A fresh random 4-digit code "sent" to the phone: printed to stdout and kept for lastCode. */
    String sendCode(String phone, String purpose) {
        String code = String.format("%04d", random.nextInt(10_000));
        lastCodes.put(phone(phone), code);
        System.out.println("[stub-server] confirmation code for +" + phone(phone) + " (" + purpose + "): " + code);
        return code;
    }

    /** Sets the server's address and rewrites the URLs already stored under the old one. */
    void rebase(String newBase) {
        String old = baseUrl;
        baseUrl = newBase;
        List<Map<?, JsonObject>> all = List.of(items, tenants, receipts, payments, qrPayments, invoices, requests,
                requestComments, services, meters, meterValues, newsCategories, news, newsComments, documents);
        for (Map<?, JsonObject> m : all) for (JsonObject o : m.values()) rebase(o, old, newBase);
        rebase(cfg, old, newBase);
    }

    private static void rebase(JsonElement e, String old, String base) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement x = a.get(i);
                if (x.isJsonPrimitive() && x.getAsJsonPrimitive().isString() && x.getAsString().startsWith(old)) {
                    a.set(i, J.el(base + x.getAsString().substring(old.length())));
                } else {
                    rebase(x, old, base);
                }
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                JsonElement v = x.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith(old)) {
                    x.setValue(J.el(base + v.getAsString().substring(old.length())));
                } else {
                    rebase(v, old, base);
                }
            }
        }
    }

    String url(String path) {
        return baseUrl + path;
    }

    /** Phone as digits only, 11 digits starting with 7 for Russian numbers. */
    static String phone(String raw) {
        String d = J.digits(raw);
        if (d.length() == 10) d = "7" + d;
        if (d.length() == 11 && d.startsWith("8")) d = "7" + d.substring(1);
        return d;
    }

    // ---- tenants and tokens ----

    JsonObject tenantByPhone(String phone) {
        String p = phone(phone);
        if (p.isEmpty()) return null;
        for (JsonObject t : tenants.values()) {
            if (!J.b(t, "_deleted") && p.equals(J.s(t, "phone"))) return t;
        }
        return null;
    }

    JsonObject tenantByEmail(String email) {
        if (email == null) return null;
        for (JsonObject t : tenants.values()) {
            if (!J.b(t, "_deleted") && email.equalsIgnoreCase(J.s(t, "email"))) return t;
        }
        return null;
    }

    JsonObject tenantByToken(String token) {
        Long id = token == null ? null : tenantTokens.get(token);
        JsonObject t = id == null ? null : tenants.get(id);
        return t == null || J.b(t, "_deleted") ? null : t;
    }

    String issueTenantToken(JsonObject tenant) {
        String token = token();
        tenantTokens.put(token, J.l(tenant, "userId"));
        return token;
    }

    void revokeTenantTokens(JsonObject tenant) {
        long id = J.l(tenant, "userId");
        tenantTokens.values().removeIf(v -> v == id);
    }

    Session newSession(String phone, String event) {
        Session s = new Session();
        s.token = token();
        s.phone = phone(phone);
        s.event = event;
        sessions.put(s.token, s);
        return s;
    }

    /** A further token for the session (the earlier ones keep working until the session ends). */
    String reissue(Session s) {
        s.token = token();
        sessions.put(s.token, s);
        return s.token;
    }

    void endSession(Session s) {
        sessions.values().removeIf(x -> x == s);
    }

    JsonObject newTenant(String phone) {
        long id = newId();
        JsonObject t = J.obj("userId", id, "contactId", id + 500_000, "phone", phone(phone), "items", new JsonArray(),
                "createdDate", J.nowZ(), "isVerified", false, "reregistrationRequired", false);
        tenants.put(id, t);
        return t;
    }

    static String fullName(JsonObject t) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"lastName", "firstName", "middleName"}) {
            String v = J.s(t, k);
            if (v != null) sb.append(sb.length() > 0 ? " " : "").append(v);
        }
        return sb.toString();
    }

    /** The tenant as the app's User. */
    JsonObject user(JsonObject t) {
        String email = J.s(t, "email");
        return J.obj("userId", J.l(t, "userId"), "contactId", J.l(t, "contactId"),
                "lastName", J.s(t, "lastName"), "firstName", J.s(t, "firstName"), "middleName", J.s(t, "middleName"),
                "dateOfBirth", J.s(t, "dateOfBirth"), "imageHash", J.s(t, "imageHash"),
                "newNotConfirmedEmail", J.s(t, "newNotConfirmedEmail"),
                "isVerified", verified(t), "esiaId", J.s(t, "esiaId"),
                "phones", List.of(J.obj("phone", "+" + J.s(t, "phone"), "basic", true)),
                "emails", email == null ? List.of() : List.of(J.obj("email", email, "basic", true)),
                "deviceAddress", J.get(t, "deviceAddress"), "createdDate", J.s(t, "createdDate"),
                "phone", "+" + J.s(t, "phone"), "email", email);
    }

    /** A tenant with an address is verified, unless that address still waits for the receipt check (isVerified false). */
    boolean verified(JsonObject t) {
        return !tenantItems(t).isEmpty() && !(t.has("isVerified") && !J.b(t, "isVerified"));
    }

    // ---- configuration items (addresses) and personal accounts ----

    List<JsonObject> tenantItems(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (long id : J.longs(J.a(t, "items"))) {
            JsonObject it = items.get(id);
            if (it != null) out.add(it);
        }
        return out;
    }

    boolean owns(JsonObject t, long itemId) {
        return J.longs(J.a(t, "items")).contains(itemId);
    }

    void attach(JsonObject t, JsonObject item) {
        long id = J.l(item, "id");
        if (!owns(t, id)) J.a(t, "items").add(id);
        if (J.l(t, "basicItemId") == null) t.addProperty("basicItemId", id);
        t.addProperty("isVerified", true);
    }

    /** An item of the tenant, or 404. */
    JsonObject ownItem(JsonObject t, long itemId) {
        JsonObject it = items.get(itemId);
        if (it == null || !owns(t, itemId)) throw Http.notFound("Адрес не найден");
        return it;
    }

    JsonObject basicItem(JsonObject t) {
        List<JsonObject> own = tenantItems(t);
        Long basic = J.l(t, "basicItemId");
        for (JsonObject it : own) if (basic != null && basic.equals(J.l(it, "id"))) return it;
        return own.isEmpty() ? null : own.get(0);
    }

    JsonObject itemByAccount(Long accountId) {
        if (accountId == null) return null;
        for (JsonObject it : items.values()) {
            if (accountId.equals(J.l(J.o(it, "personalAccount"), "id"))) return it;
        }
        return null;
    }

    JsonObject itemByAccountNumber(String number) {
        if (number == null) return null;
        String n = number.trim();
        for (JsonObject it : items.values()) {
            if (n.equals(J.s(J.o(it, "personalAccount"), "number"))) return it;
        }
        return null;
    }

    /** A personal account of the tenant (by account id), or 404. */
    JsonObject ownAccount(JsonObject t, long accountId) {
        JsonObject it = itemByAccount(accountId);
        if (it == null || !owns(t, J.l(it, "id"))) throw Http.notFound("Лицевой счёт не найден");
        return J.o(it, "personalAccount");
    }

    /** The item as the app's ConfigurationItem; the personal account is left out for strangers. */
    JsonObject itemView(JsonObject item, boolean withAccount) {
        JsonObject out = J.copy(item);
        if (!withAccount) out.remove("personalAccount");
        return out;
    }

    /** Debt of an item for a service type, in rubles, positive when money is owed. */
    static double debt(JsonObject item, String serviceType) {
        JsonObject pa = J.o(item, "personalAccount");
        double balance = "REPAIR".equals(serviceType) ? J.d0(pa, "repairsBalance") : J.d0(pa, "utilitiesBalance");
        return balance < 0 ? -balance : 0;
    }

    double totalDebt(JsonObject t) {
        double total = 0;
        for (JsonObject it : tenantItems(t)) total += debt(it, "UTILITIES") + debt(it, "REPAIR");
        return J.round2(total);
    }

    /** A tenant owing more than the seed's debtorThreshold counts as a debtor. */
    boolean isDebtor(JsonObject t) {
        return totalDebt(t) > J.d0(cfg, "debtorThreshold");
    }

    /** Money paid to a personal account: raises its balance and adds a payment to its history. */
    JsonObject pay(JsonObject item, String serviceType, double rubles, JsonObject payer, String transactionId) {
        JsonObject pa = J.o(item, "personalAccount");
        String key = "REPAIR".equals(serviceType) ? "repairsBalance" : "utilitiesBalance";
        pa.addProperty(key, J.round2(J.d0(pa, key) + rubles));
        long id = newId();
        JsonObject p = J.obj("id", id, "creationDate", J.now(), "serviceType", serviceType == null ? "UTILITIES" : serviceType,
                "client", clientOf(payer), "paymentSum", J.round2(rubles), "status", "PAID",
                "transactionalId", transactionId, "_account", J.l(pa, "id"));
        payments.put(id, p);
        return p;
    }

    static JsonObject clientOf(JsonObject t) {
        if (t == null) return null;
        return J.obj("id", J.l(t, "userId"), "firstName", J.s(t, "firstName"), "lastName", J.s(t, "lastName"),
                "middleName", J.s(t, "middleName"), "fullName", fullName(t), "phone", "+" + J.s(t, "phone"));
    }

    /** The payment terminal (PaymentTerminalCommission) of a kind: UTILITIES, REPAIR or FREE. */
    JsonObject terminal(String type) {
        for (JsonObject t : J.objects(J.a(cfg, "terminals"))) if (type.equals(J.s(t, "type"))) return t;
        throw Http.notFound("Терминал не найден");
    }

    // ---- files ----

    String addFile(String name, String contentType, byte[] data) {
        StoredFile f = new StoredFile();
        f.hash = token();
        f.name = name == null || name.isBlank() ? "file" : name;
        f.contentType = contentType == null ? guessType(f.name) : contentType;
        f.data = data;
        files.put(f.hash, f);
        return f.hash;
    }

    static String guessType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    String fileUrl(String hash) {
        return url("api/api/files/" + hash);
    }

    /** The app's AttachedFile for a stored file. */
    JsonObject attached(String hash) {
        StoredFile f = files.get(hash);
        boolean image = f.contentType.startsWith("image/");
        return J.obj("id", Math.abs((long) hash.hashCode()), "url", fileUrl(hash), "name", f.name, "fileName", f.name,
                "fileHash", hash, "contentType", f.contentType, "image", image, "_hash", hash);
    }

    /** The app's HashAttachment for a stored file. */
    JsonObject hashAttachment(String hash) {
        StoredFile f = files.get(hash);
        String u = fileUrl(hash);
        return J.obj("fileHash", hash, "name", f.name, "url", u, "originUrl", u, "previewUrl", u, "absoluteUrl", u);
    }

    /** Stores the uploaded file parts and returns them as AttachedFile objects. */
    List<JsonObject> storeUploads(List<Http.Multipart.Part> parts) {
        List<JsonObject> out = new ArrayList<>();
        for (Http.Multipart.Part p : parts) {
            String name = p.filename != null ? p.filename : p.name;
            String type = p.contentType == null || p.contentType.startsWith("application/octet") ? guessType(name) : p.contentType;
            out.add(attached(addFile(name, type, p.data)));
        }
        return out;
    }

    /** An AttachedFile previously stored, found by its id. */
    JsonObject attachedById(long id) {
        for (StoredFile f : files.values()) if (Math.abs((long) f.hash.hashCode()) == id) return attached(f.hash);
        return null;
    }

    static List<JsonObject> sorted(Iterable<JsonObject> in, java.util.Comparator<JsonObject> order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : in) out.add(o);
        out.sort(order);
        return out;
    }

    static java.util.Comparator<JsonObject> byIdDesc() {
        return (a, b) -> Long.compare(J.l(b, "id"), J.l(a, "id"));
    }

    static List<JsonElement> els(List<JsonObject> in) {
        return new ArrayList<>(in);
    }
}
