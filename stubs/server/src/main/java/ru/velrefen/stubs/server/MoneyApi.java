// Stand-in for the app's server (which cannot be had here): debts, receipts (with PDFs), payment
// history, tariffs, auto-payment, the payment provider's widget and RBS pages, Google Pay, invoices.
package ru.velrefen.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static ru.velrefen.stubs.server.Http.Auth.NONE;
import static ru.velrefen.stubs.server.Http.Auth.TENANT;
import static ru.velrefen.stubs.server.Http.bad;
import static ru.velrefen.stubs.server.Http.notFound;

final class MoneyApi {

    private static final String INFO = "api/api/client/information/";
    private static final String PA = "api/api/personal_account/";
    private final State st;

    MoneyApi(State st) {
        this.st = st;
    }

    void register(Http.Router r) {
        r.add("GET", INFO + "debt/blocks", TENANT, q -> J.arr(blocks(q.tenant)));
        r.add("GET", INFO + "v2/debt", TENANT, q -> counters(q.tenant));
        // receipts
        r.add("GET", PA + "receipts/{id}", TENANT, q -> {
            st.ownAccount(q.tenant, q.id("id"));
            return J.page(State.els(receipts(q.id("id"), q.q("serviceType"))), q.qInt("page", 0), q.qInt("size", 20));
        });
        r.add("GET", PA + "receipts_by_period/{id}", NONE, this::receiptByPeriod);
        r.add("GET", INFO + "configuration-items/receipts", TENANT, q -> {
            long id = q.qLong("personalAccountId") == null ? -1 : q.qLong("personalAccountId");
            st.ownAccount(q.tenant, id);
            return J.obj("personalAccountId", id, "receipts", receipts(id, null));
        });
        r.add("POST", PA + "{id}/receipt/receive_by_mail", TENANT, this::receiveByMail);
        r.add("POST", PA + "{id}/receipt/resend-email", TENANT, q -> {
            JsonObject pa = st.ownAccount(q.tenant, q.id("id"));
            String email = J.s(q.json(), "email");
            if (email == null) email = J.s(pa, "newNotConfirmedReceiptsEmail");
            if (email == null) throw bad("Нет неподтверждённого e-mail");
            pa.addProperty("newNotConfirmedReceiptsEmail", email);
            sendReceiptsEmailLink(pa, email);
            return null;
        });
        r.add("GET", "receipts-email/confirm", NONE, this::confirmReceiptsEmail);
        r.add("GET", "api/api/clients/personal-accounts/{id}/turnover-statements", TENANT, this::turnover);
        r.add("GET", "api/api/tariffs", TENANT, q -> J.a(st.cfg, "tariffs"));
        r.add("GET", "api/api/tariffs/{id}", TENANT, q -> {
            for (JsonObject t : J.objects(J.a(st.cfg, "tariffs"))) if (J.l(t, "id") == q.id("id")) return t;
            throw notFound("Тариф не найден");
        });
        r.add("GET", PA + "charge-details/{id}", TENANT, q -> {
            JsonObject pa = st.ownAccount(q.tenant, q.id("id"));
            LocalDate date = q.q("date") == null ? LocalDate.now() : J.date(q.q("date"));
            if (date == null) throw bad("Некорректная дата");
            return J.obj("personalAccountId", J.l(pa, "id"), "date", date.toString(), "details", chargeDetails(pa, YearMonth.from(date)));
        });
        r.add("GET", "api/api/payments", TENANT, this::payments);
        // auto-payment
        r.add("POST", "api/api/payment/auto/start", TENANT, q -> autoPayment(q, "WAITING_FOR_RECALCULATION"));
        r.add("POST", "api/api/payment/auto/stop", TENANT, q -> autoPayment(q, "STOPPED"));
        r.add("POST", "api/api/payment/auto/change-email", TENANT, q -> autoPayment(q, null));
        // terminals and commission
        r.add("GET", "api/api/clients/payments_terminal_for_item/{id}/utilities", TENANT, q -> terminal(q, "UTILITIES"));
        r.add("GET", "api/api/clients/payments_terminal_for_item/{id}/repair", TENANT, q -> terminal(q, "REPAIR"));
        r.add("GET", "api/api/clients/payments_terminal/free", TENANT, q -> st.terminal("FREE"));
        r.add("GET", "api/api/configurations/paymo_keys", TENANT, q -> st.terminal("UTILITIES"));
        r.add("GET", "api/api/configurations/paymo_keys_repair", TENANT, q -> st.terminal("REPAIR"));
        r.add("GET", "api/api/clients/payments_terminal/{id}/calculate-sum", TENANT, q -> {
            JsonObject t = null;
            for (JsonObject x : J.objects(J.a(st.cfg, "terminals"))) if (J.l(x, "id") == q.id("id")) t = x;
            if (t == null) throw notFound("Терминал не найден");
            double sum = Double.parseDouble(q.q("sum") == null ? "0" : q.q("sum"));
            double fee = Math.max(sum * J.d0(t, "paymoCommissionPercentage") / 10000.0, J.d0(t, "paymoMinCommissionInKopeks") / 100.0);
            return J.el(J.round2(sum > 0 ? fee : 0));
        });
        // payment provider: widget (paymo) and RBS form
        r.add("POST", "api/payment/payment_widget", NONE, this::widget);
        r.add("GET", "paymo/orders/{id}", NONE, q -> Http.Resp.html(orderPage(order(q.vars.get("id")), "paymo")));
        r.add("GET", "paymo/orders/{id}/pay", NONE, q -> payOrder(q, "paymo"));
        r.add("POST", "paymo/orders/{id}/pay", NONE, q -> payOrder(q, "paymo"));
        r.add("GET", "paymo/orders/{id}/cancel", NONE, q -> cancelOrder(q, "paymo"));
        r.add("GET", "paymo/result/{marker}", NONE, q -> resultPage(q.vars.get("marker").startsWith("success"), q.q("order")));
        for (String kind : new String[]{"utilities", "utilities-with-insurance", "repair", "account-common", "repair-common", "utilities-common"}) {
            r.add("POST", "api/api/clients/payments/" + kind + "/rbs", TENANT, q -> rbs(q, kind));
        }
        r.add("GET", "rbs/orders/{id}", NONE, q -> Http.Resp.html(orderPage(order(q.vars.get("id")), "rbs")));
        r.add("GET", "rbs/orders/{id}/pay", NONE, q -> payOrder(q, "rbs"));
        r.add("POST", "rbs/orders/{id}/pay", NONE, q -> payOrder(q, "rbs"));
        r.add("GET", "rbs/orders/{id}/cancel", NONE, q -> cancelOrder(q, "rbs"));
        r.add("GET", "rbs/{marker}", NONE, q -> resultPage(q.vars.get("marker").equals("payment-success"), q.q("orderId")));
        r.add("POST", "api/api/xpay/payment_google_pay", TENANT, this::googlePay);
        r.add("POST", "api/api/xpay/non_tokenized_google_pay_payment_finish_callback", TENANT, q -> {
            JsonObject o = st.orders.get(J.s(q.json(), "paymoPaymentMD"));
            if (o == null || !"NEW".equals(J.s(o, "status"))) {
                return J.obj("result", false, "code", 404, "message", "Платёж не найден");
            }
            complete(o);
            return J.obj("result", true, "code", 0, "message", "Платёж проведён");
        });
        // invoices (bills)
        r.add("GET", "api/api/billing", TENANT, q -> J.page(State.els(invoices(q.tenant, null)), q.qInt("page", 0), q.qInt("size", 20)));
        r.add("GET", "api/api/billing/count", TENANT, q -> {
            List<String> statuses = q.qList("statuses");
            int n = 0;
            for (JsonObject i : invoices(q.tenant, null)) if (statuses.isEmpty() || statuses.contains(J.s(i, "status"))) n++;
            return J.obj("count", n);
        });
        r.add("GET", "api/api/billing/{id}", TENANT, q -> invoiceView(ownInvoice(q.tenant, q.id("id"))));
        r.add("GET", "api/api/billing/ticket/{id}", TENANT, q -> {
            JsonObject req = st.requests.get(q.id("id"));
            if (req == null || !J.is(req, "_tenant", J.l(q.tenant, "userId"))) throw notFound("Заявка не найдена");
            List<JsonObject> list = invoices(q.tenant, q.id("id"));
            return J.page(State.els(list), 0, Math.max(list.size(), 1));
        });
        r.add("GET", "api/api/billing/bills/{id}.pdf", NONE, q -> {
            JsonObject i = st.invoices.get(q.id("id"));
            if (i == null) throw notFound("Счёт не найден");
            return Http.Resp.bytes("application/pdf", Pdf.build("Bill " + J.s(i, "billNumber"),
                    String.format(Locale.US, "Sum %.2f RUB", J.d0(i, "sum")), "Status " + J.s(i, "status"),
                    "Date " + J.s(i, "creationDate")));
        });
        r.add("POST", "api/api/billing/{id}/state/ON_REJECTED_BY_CLIENT", TENANT, q -> {
            JsonObject i = ownInvoice(q.tenant, q.id("id"));
            if (!"PAYMENT_WAITING".equals(J.s(i, "status"))) throw bad("Счёт нельзя отклонить в этом состоянии");
            i.addProperty("status", "REJECTED_BY_CLIENT");
            return invoiceView(i);
        });
    }

    // ---- debts ----

    private JsonObject status(String type, double sum, List<JsonObject> items, String terminalType, JsonObject t) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject it : items) views.add(st.itemView(it, true));
        return J.obj("status", sum < 0 ? "PAYMENT_WAITING" : "PAID", "sum", J.round2(sum), "items", views,
                "terminal", st.terminal(terminalType), "type", type, "isDebtor", st.isDebtor(t));
    }

    private List<JsonObject> blocks(JsonObject t) {
        List<JsonObject> single = new ArrayList<>();
        List<JsonObject> withAccount = new ArrayList<>();
        double utilities = 0;
        double repairs = 0;
        for (JsonObject it : st.tenantItems(t)) {
            JsonObject pa = J.o(it, "personalAccount");
            if (pa == null) continue;
            withAccount.add(it);
            single.add(status("SINGLE_UTILITY", J.d0(pa, "utilitiesBalance"), List.of(it), "UTILITIES", t));
            utilities += Math.min(J.d0(pa, "utilitiesBalance"), 0);
            if (J.d0(pa, "repairsBalance") != 0 || J.b(pa, "hasRepairsReceipts")) {
                single.add(status("SINGLE_REPAIR", J.d0(pa, "repairsBalance"), List.of(it), "REPAIR", t));
                repairs += Math.min(J.d0(pa, "repairsBalance"), 0);
            }
        }
        List<JsonObject> out = new ArrayList<>();
        if (withAccount.size() > 1) {
            out.add(status("MASSIVE_TOTAL", utilities + repairs, withAccount, "UTILITIES", t));
            out.add(status("MASSIVE_UTILITIES", utilities, withAccount, "UTILITIES", t));
            out.add(status("MASSIVE_REPAIRS", repairs, withAccount, "REPAIR", t));
        }
        out.addAll(single);
        return out;
    }

    private JsonObject counters(JsonObject t) {
        double utilities = 0;
        double repairs = 0;
        int count = 0;
        for (JsonObject it : st.tenantItems(t)) {
            double u = State.debt(it, "UTILITIES");
            double rp = State.debt(it, "REPAIR");
            utilities += u;
            repairs += rp;
            count += (u > 0 ? 1 : 0) + (rp > 0 ? 1 : 0);
        }
        int bills = 0;
        for (JsonObject i : invoices(t, null)) if ("PAYMENT_WAITING".equals(J.s(i, "status"))) bills++;
        return J.obj("hasDebt", count > 0, "debtsCount", count, "totalDebt", J.round2(utilities + repairs),
                "utilitiesDebt", J.round2(utilities), "repairDebt", J.round2(repairs), "billsCount", bills);
    }

    // ---- receipts ----

    private List<JsonObject> receipts(long accountId, String serviceType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : st.receipts.values()) {
            if (J.is(r, "_account", accountId) && (serviceType == null || serviceType.equals(J.s(r, "_serviceType")))) out.add(r);
        }
        out.sort((a, b) -> J.s(b, "receiptDate").compareTo(J.s(a, "receiptDate")));
        return out;
    }

    private Object receiptByPeriod(Http.Req q) {
        LocalDate month = J.date(q.q("date"));
        if (month == null) throw bad("Укажите период");
        for (JsonObject r : receipts(q.id("id"), q.q("serviceType"))) {
            LocalDate d = J.date(J.s(r, "receiptDate"));
            if (d.getYear() == month.getYear() && d.getMonth() == month.getMonth()) {
                String accept = q.header("Accept");
                if (accept != null && accept.contains("json")) {
                    JsonObject t = st.tenantByToken(q.header("X-Auth-Tenant-Token"));
                    if (t == null) throw new Http.ApiError(401, "Нужна авторизация (X-Auth-Tenant-Token)");
                    st.ownAccount(t, q.id("id"));
                    return r;
                }
                State.StoredFile f = st.files.get(J.s(J.o(r, "receiptFile"), "fileHash"));
                return Http.Resp.bytes(f.contentType, f.data);
            }
        }
        throw notFound("Квитанции за этот период нет");
    }

    private Object receiveByMail(Http.Req q) {
        JsonObject pa = st.ownAccount(q.tenant, q.id("id"));
        JsonObject b = q.json();
        boolean byMail = J.b(b, "receiveReceiptByMail") || J.b(b, "isReceiveByMail") || J.b(b, "receiveByMail");
        String email = J.s(b, "email", "receiptsEmail");
        if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("Некорректный e-mail", "TRC137");
        if (!byMail && email == null && J.s(pa, "receiptsEmail") == null) throw bad("Укажите e-mail для квитанций", "TRC137");
        pa.addProperty("receiveReceiptByMail", byMail);
        if (email != null && !email.equalsIgnoreCase(J.s(pa, "receiptsEmail"))) {
            if (email.equalsIgnoreCase(J.s(q.tenant, "email"))) {
                pa.addProperty("receiptsEmail", email);
            } else {
                pa.addProperty("newNotConfirmedReceiptsEmail", email);
                sendReceiptsEmailLink(pa, email);
            }
        }
        return pa;
    }

    /**
     * This stub sends no e-mail: it only stores a fresh key on the account and prints the
     * confirmation link to standard output. Opening that link (receipts-email/confirm?key=…) is
     * the only way to confirm the address.
     */
    private void sendReceiptsEmailLink(JsonObject pa, String email) {
        String key = st.token();
        pa.addProperty("_emailKey", key);
        System.out.println("[stub-server] receipts e-mail confirmation link for " + email + ": "
                + st.url("receipts-email/confirm?key=" + key));
    }

    private Object confirmReceiptsEmail(Http.Req q) {
        for (JsonObject it : st.items.values()) {
            JsonObject pa = J.o(it, "personalAccount");
            if (q.q("key") != null && q.q("key").equals(J.s(pa, "_emailKey"))) {
                pa.addProperty("receiptsEmail", J.s(pa, "newNotConfirmedReceiptsEmail"));
                pa.add("newNotConfirmedReceiptsEmail", null);
                pa.add("_emailKey", null);
                return Http.Resp.html(AuthApi.page("E-mail подтверждён", "<p>Квитанции будут приходить на "
                        + AuthApi.esc(J.s(pa, "receiptsEmail")) + ".</p>"));
            }
        }
        throw notFound("Ссылка недействительна");
    }

    private Object turnover(Http.Req q) {
        JsonObject pa = st.ownAccount(q.tenant, q.id("id"));
        boolean repair = "REPAIR".equals(q.q("debtType"));
        TreeMap<YearMonth, double[]> months = new TreeMap<>();
        for (JsonObject r : st.receipts.values()) {
            if (J.is(r, "_account", J.l(pa, "id")) && repair == "REPAIR".equals(J.s(r, "_serviceType"))) {
                months.computeIfAbsent(YearMonth.from(J.date(J.s(r, "receiptDate"))), m -> new double[2])[0] += J.d0(r, "_sum");
            }
        }
        for (JsonObject p : st.payments.values()) {
            if (J.is(p, "_account", J.l(pa, "id")) && "PAID".equals(J.s(p, "status"))
                    && repair == "REPAIR".equals(J.s(p, "serviceType")) && !"TICKET".equals(J.s(p, "serviceType"))) {
                months.computeIfAbsent(YearMonth.from(J.date(J.s(p, "creationDate"))), m -> new double[2])[1] += J.d0(p, "paymentSum");
            }
        }
        double balance = J.d0(pa, repair ? "repairsBalance" : "utilitiesBalance");
        List<JsonElement> out = new ArrayList<>();
        for (YearMonth m : months.descendingKeySet()) {
            double[] v = months.get(m);
            double start = balance + v[0] - v[1];
            out.add(J.obj("year", m.getYear(), "month", m.getMonthValue(), "balanceStart", J.round2(start),
                    "accrualsAmount", J.round2(v[0]), "paymentAmount", J.round2(v[1]), "balanceEnd", J.round2(balance)));
            balance = start;
        }
        return J.page(out, q.qInt("page", 0), q.qInt("size", 10));
    }

    /** The seed's tariffs (ids) a meter of a type is charged by, one per tariff zone; the upkeep's tariff. */
    private static final Map<String, long[]> METER_TARIFFS = Map.of("COLD", new long[]{1}, "HOT", new long[]{2}, "ELECTRICITY", new long[]{3, 4});
    private static final long UPKEEP_TARIFF = 5;

    /**
     * The charges of the account's last utilities receipt up to the month asked: each meter's consumption read in that
     * month at its tariff, and the upkeep as the rest of the receipt's sum.
     */
    private List<JsonObject> chargeDetails(JsonObject pa, YearMonth asked) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject receipt = null;
        for (JsonObject r : receipts(J.l(pa, "id"), "UTILITIES")) {
            if (!YearMonth.from(J.date(J.s(r, "receiptDate"))).isAfter(asked)) {
                receipt = r;
                break;
            }
        }
        if (receipt == null) return out;
        YearMonth period = YearMonth.from(J.date(J.s(receipt, "receiptDate")));
        long itemId = J.l(st.itemByAccount(J.l(pa, "id")), "id");
        double metered = 0;
        for (JsonObject m : st.meters.values()) {
            long[] tariffs = METER_TARIFFS.get(J.s(m, "meterType"));
            if (!J.is(m, "_item", itemId) || J.b(m, "_deleted") || tariffs == null) continue;
            for (JsonObject v : st.meterValues.values()) {
                if (!J.is(v, "_meter", J.l(m, "id")) || !YearMonth.from(J.date(J.s(v, "receivedDate"))).equals(period)) continue;
                for (int i = 0; i < tariffs.length; i++) {
                    JsonObject reading = J.o(v, "tariff" + (i + 1));
                    if (reading == null || J.d(reading, "consumptionValue") == null) continue;
                    metered += chargeLine(out, tariffs[i], J.s(m, "number"), J.s(reading, "displayValue"), J.d(reading, "consumptionValue"), null);
                }
            }
        }
        double upkeep = J.round2(J.d0(receipt, "_sum") - metered);
        if (upkeep > 0) chargeLine(out, UPKEEP_TARIFF, null, null, null, upkeep);
        return out;
    }

    /** Adds the app's ChargeDetail (all values strings) of a tariff's service: a volume at the tariff, or a fixed sum. */
    private double chargeLine(List<JsonObject> out, long tariffId, String counter, String reading, Double volume, Double sum) {
        JsonObject t = null;
        for (JsonObject x : J.objects(J.a(st.cfg, "tariffs"))) if (J.l(x, "id") == tariffId) t = x;
        double charged = sum != null ? sum : J.round2(volume * J.d0(t, "value"));
        String money = String.format(Locale.US, "%.2f", charged);
        out.add(J.obj("nm_service", J.s(t, "name"), "nm_measure_unit", volume == null ? null : J.s(t, "unit"), "nn_counter", counter,
                "vl_charged_volume", volume == null ? null : String.format(Locale.US, "%.3f", volume),
                "vl_tariff", String.format(Locale.US, "%.2f", J.d0(t, "value")), "sm_charged", money, "sm_benefits", "0.00",
                "sm_total", money, "vl_counter", reading, "nn_pu", counter == null ? null : "1", "sm_recalculations", "0.00",
                "sm_start", "0.00", "sm_state_duty", "0.00", "sm_payed", "0.00", "sm_penalty", "0.00"));
        return charged;
    }

    private Object payments(Http.Req q) {
        List<String> types = q.qList("serviceTypes");
        Long paId = q.qLong("personalAccountId");
        List<JsonObject> out = new ArrayList<>();
        if (paId == null && types.contains("OPEN_REQUISITES")) {
            for (JsonObject p : st.qrPayments.values()) if (J.is(p, "_tenant", J.l(q.tenant, "userId"))) out.add(qrView(p));
        } else {
            if (paId == null) throw bad("Укажите personalAccountId");
            st.ownAccount(q.tenant, paId);
            for (JsonObject p : st.payments.values()) {
                if (J.is(p, "_account", paId) && (types.isEmpty() || types.contains(J.s(p, "serviceType")))) out.add(p);
            }
        }
        out.sort(State.byIdDesc());
        return J.page(State.els(out), q.qInt("page", 0), q.qInt("size", 20));
    }

    /** A QR payment as the app reads it: the period, kept as the app sends it ("MMyy"), as a date ("yyyy-MM-01"). */
    private static JsonObject qrView(JsonObject p) {
        JsonObject out = J.copy(p);
        String period = J.s(J.o(p, "clientData"), "paymentPeriod");
        J.o(out, "clientData").addProperty("paymentPeriod", period == null || !period.matches("(0[1-9]|1[0-2])\\d\\d") ? null
                : "20" + period.substring(2) + "-" + period.substring(0, 2) + "-01");
        return out;
    }

    private Object autoPayment(Http.Req q, String newStatus) {
        JsonObject b = q.json();
        Long id = J.l(b, "autoPaymentId") != null ? J.l(b, "autoPaymentId") : J.l(b, "id");
        if (id == null) throw bad("Не указан автоплатёж");
        for (JsonObject it : st.tenantItems(q.tenant)) {
            JsonObject pa = J.o(it, "personalAccount");
            for (String k : new String[]{"autoPaymentUtilities", "autoPaymentRepair"}) {
                JsonObject ap = J.o(pa, k);
                if (ap == null || !id.equals(J.l(ap, "id"))) continue;
                String email = J.s(b, "email");
                if (newStatus == null && email == null) throw bad("Укажите e-mail", "TRC137");
                if (email != null) ap.addProperty("email", email);
                if (newStatus != null) ap.addProperty("status", newStatus);
                if ("WAITING_FOR_RECALCULATION".equals(newStatus)) {
                    ap.addProperty("nextPayDate", LocalDate.now().plusMonths(1).withDayOfMonth(10) + "T00:00:00");
                }
                return ap;
            }
        }
        throw notFound("Автоплатёж не найден");
    }

    private JsonObject terminal(Http.Req q, String type) {
        st.ownItem(q.tenant, q.id("id"));
        return st.terminal(type);
    }

    // ---- payment orders (widget, RBS, Google Pay) ----

    /** A payment order built from the app's PaymoSettingsData; nothing is paid until the order completes. */
    private JsonObject newOrder(JsonObject t, JsonObject b, String provider) {
        String type = J.s(b, "paymentType");
        if (type == null) type = J.l(b, "billId") != null ? "BILL" : J.l(b, "configurationItemId") != null ? "PERSONAL_ACCOUNT" : "COMMON_BY_ACCOUNTS";
        Long kopecks = J.l(b, "sum");
        // The app may send a debt as a negative balance; 0 means "the whole debt".
        kopecks = kopecks == null || kopecks == 0 ? null : Math.abs(kopecks);
        List<JsonObject> lines = new ArrayList<>();
        String title;
        double total;
        if ("OPEN_REQUISITES".equals(type)) {
            if (kopecks == null) throw bad("Укажите сумму");
            total = kopecks / 100.0;
            title = "Оплата по реквизитам: " + (J.s(b, "payName") == null ? "" : J.s(b, "payName"));
        } else if ("BILL".equals(type)) {
            if (t == null) throw new Http.ApiError(401, "Нужна авторизация");
            JsonObject inv = ownInvoice(t, J.l(b, "billId") == null ? -1 : J.l(b, "billId"));
            if (!"PAYMENT_WAITING".equals(J.s(inv, "status"))) throw bad("Счёт уже оплачен или закрыт");
            total = J.d0(inv, "sum");
            title = "Оплата счёта № " + J.s(inv, "billNumber");
        } else {
            if (t == null) throw new Http.ApiError(401, "Нужна авторизация");
            List<String[]> wanted = new ArrayList<>();
            if ("PERSONAL_ACCOUNT".equals(type)) {
                JsonObject it = st.ownItem(t, J.l(b, "configurationItemId") == null ? -1 : J.l(b, "configurationItemId"));
                String service = J.s(b, "serviceType") == null ? "UTILITIES" : J.s(b, "serviceType");
                wanted.add(new String[]{String.valueOf(J.l(it, "id")), service});
            } else {
                for (JsonObject it : st.tenantItems(t)) {
                    if (!"COMMON_REPAIRS".equals(type)) wanted.add(new String[]{String.valueOf(J.l(it, "id")), "UTILITIES"});
                    if (!"COMMON_UTILITIES".equals(type)) wanted.add(new String[]{String.valueOf(J.l(it, "id")), "REPAIR"});
                }
            }
            double left = kopecks == null ? Double.MAX_VALUE : kopecks / 100.0;
            total = 0;
            for (String[] w : wanted) {
                double debt = State.debt(st.items.get(Long.parseLong(w[0])), w[1]);
                double amount = "PERSONAL_ACCOUNT".equals(type) && kopecks != null ? left : Math.min(debt, left);
                if (amount <= 0) continue;
                lines.add(J.obj("itemId", Long.parseLong(w[0]), "serviceType", w[1], "sum", J.round2(amount)));
                total += amount;
                left -= amount;
            }
            if (total <= 0) throw bad("Нет задолженности для оплаты");
            boolean repair = false;
            boolean utilities = false;
            for (JsonObject l : lines) if ("REPAIR".equals(J.s(l, "serviceType"))) repair = true; else utilities = true;
            title = repair && utilities ? "Оплата ЖКУ и капитального ремонта" : repair ? "Оплата капитального ремонта" : "Оплата ЖКУ";
        }
        String id = "ord" + st.newId();
        JsonObject o = J.obj("id", id, "provider", provider, "type", type, "title", title, "sum", J.round2(total),
                "status", "NEW", "lines", lines, "email", J.s(b, "email", "emailForReceipt"), "request", J.copy(b),
                "_tenant", t == null ? null : J.l(t, "userId"));
        st.orders.put(id, o);
        return o;
    }

    private JsonObject order(String id) {
        JsonObject o = st.orders.get(id);
        if (o == null) throw notFound("Заказ не найден");
        return o;
    }

    /** Pays the order: balances, history, invoice or QR payment change here. */
    private void complete(JsonObject o) {
        Long tid = J.l(o, "_tenant");
        JsonObject t = tid == null ? null : st.tenants.get(tid);
        JsonObject b = J.o(o, "request");
        String tx = J.s(o, "id");
        switch (J.s(o, "type")) {
            case "BILL": {
                JsonObject inv = st.invoices.get(J.l(b, "billId"));
                inv.addProperty("status", "PAID");
                JsonObject item = st.items.get(J.l(inv, "_item"));
                long id = st.newId();
                st.payments.put(id, J.obj("id", id, "creationDate", J.now(), "serviceType", "TICKET",
                        "client", State.clientOf(t), "paymentSum", J.d0(inv, "sum"), "status", "PAID", "transactionalId", tx,
                        "_account", J.l(J.o(item, "personalAccount"), "id")));
                break;
            }
            case "OPEN_REQUISITES": {
                long id = st.newId();
                st.qrPayments.put(id, J.obj("id", id, "creationDate", J.now(), "paymentSum", J.d0(o, "sum"), "status", "PAID",
                        "clientData", J.obj("address", J.s(b, "payerAddress"), "destination", J.s(b, "payDestination"),
                                "fullName", J.s(b, "payerName"), "paymentPeriod", J.s(b, "payPeriod"), "personalAccount", J.s(b, "ls")),
                        "companyData", J.obj("bankName", J.s(b, "payBank"), "bic", J.s(b, "payBik"), "checkingAccount",
                                J.s(b, "payAccount"), "correspondentAccount", J.s(b, "payKor"), "itn", J.s(b, "payInn"),
                                "recipient", J.s(b, "payName")),
                        "transactionalId", tx, "_tenant", tid));
                JsonObject item = st.itemByAccountNumber(J.s(b, "ls"));
                if (item != null) st.pay(item, "UTILITIES", J.d0(o, "sum"), t, tx);
                break;
            }
            default:
                for (JsonObject line : J.objects(J.a(o, "lines"))) {
                    st.pay(st.items.get(J.l(line, "itemId")), J.s(line, "serviceType"), J.d0(line, "sum"), t, tx);
                }
        }
        o.addProperty("status", "PAID");
        System.out.println("[stub-server] order " + tx + " paid: " + J.d0(o, "sum") + " RUB");
    }

    private Object widget(Http.Req q) {
        JsonObject b = q.json();
        JsonObject t = q.tenant != null ? q.tenant : st.tenantByToken(J.s(b, "tenantToken"));
        JsonObject o = newOrder(t, b, "paymo");
        return Http.Resp.html(orderPage(o, "paymo"));
    }

    private Object rbs(Http.Req q, String kind) {
        JsonObject b = q.json();
        JsonObject s = J.obj("sum", Math.round(Math.abs(J.d0(b, "sumRublesDotKopeks")) * 100), "email", J.s(b, "emailForReceipt"),
                "configurationItemId", J.l(b, "configurationItemId"));
        switch (kind) {
            case "account-common": s.addProperty("paymentType", "COMMON_BY_ACCOUNTS"); break;
            case "repair-common": s.addProperty("paymentType", "COMMON_REPAIRS"); break;
            case "utilities-common": s.addProperty("paymentType", "COMMON_UTILITIES"); break;
            default:
                s.addProperty("paymentType", "PERSONAL_ACCOUNT");
                s.addProperty("serviceType", kind.equals("repair") ? "REPAIR" : kind.equals("utilities") ? "UTILITIES" : "UTILITIES_WITH_INSURANCE");
        }
        JsonObject o = newOrder(q.tenant, s, "rbs");
        return J.obj("orderId", J.s(o, "id"), "formUrl", st.url("rbs/orders/" + J.s(o, "id")));
    }

    /**
     * The Google Pay token is only checked for being present and non-blank. This stub never
     * decrypts it or passes it to any processor. The order is built and paid at once, so the
     * finish callback finds it already PAID.
     */
    private Object googlePay(Http.Req q) {
        JsonObject b = q.json();
        JsonElement token = J.get(b, "paymentToken");
        if (token == null || (token.isJsonPrimitive() && token.getAsString().isBlank())) {
            return J.obj("result", false, "code", 1, "message", "Нет платёжного токена Google Pay");
        }
        JsonObject o = newOrder(q.tenant, b, "googlePay");
        complete(o);
        return J.obj("result", true, "code", 0, "message", "Платёж проведён", "md", J.s(o, "id"));
    }

    private String orderPage(JsonObject o, String provider) {
        String base = st.url(provider + "/orders/" + J.s(o, "id"));
        StringBuilder lines = new StringBuilder();
        for (JsonObject l : J.objects(J.a(o, "lines"))) {
            JsonObject it = st.items.get(J.l(l, "itemId"));
            lines.append("<li>").append(AuthApi.esc(J.s(J.o(it, "address"), "location"))).append(", ")
                    .append("REPAIR".equals(J.s(l, "serviceType")) ? "капремонт" : "ЖКУ")
                    .append(String.format(Locale.US, ": %.2f ₽", J.d0(l, "sum"))).append("</li>");
        }
        String body = "<p id=\"title\">" + AuthApi.esc(J.s(o, "title")) + "</p><ul>" + lines + "</ul>"
                + String.format(Locale.US, "<p id=\"sum\">К оплате: %.2f ₽</p>", J.d0(o, "sum"))
                + "<p id=\"status\">Статус: " + J.s(o, "status") + "</p>"
                + "<form id=\"pay-form\" method=\"post\" action=\"" + base + "/pay\">"
                + "<label>Номер карты <input name=\"card\" value=\"4111111111111111\"></label>"
                + "<button id=\"pay\" type=\"submit\">Оплатить</button></form>"
                + "<p><a id=\"pay-link\" href=\"" + base + "/pay?card=4111111111111111\">Оплатить картой 4111…1111</a></p>"
                + "<p><a id=\"cancel\" href=\"" + base + "/cancel\">Отказаться от оплаты</a></p>";
        return AuthApi.page("rbs".equals(provider) ? "Оплата картой (RBS)" : "Платёжный виджет", body);
    }

    private String resultUrl(String provider, boolean success, String id) {
        return "rbs".equals(provider) ? st.url("rbs/" + (success ? "payment-success" : "payment-fail") + "?orderId=" + id)
                : st.url("paymo/result/" + (success ? "success.payments.example" : "fail.payments.example") + "?order=" + id);
    }

    /**
     * No card is charged anywhere. The stub strips the card field to its digits and decides the
     * outcome from those alone: fewer than 12 digits, or ending in 0002, marks the order DECLINED,
     * and any other number pays it. For example, the page's default 4111111111111111 succeeds.
     */
    private Object payOrder(Http.Req q, String provider) {
        JsonObject o = order(q.vars.get("id"));
        String card = J.digits(q.form("card"));
        if ("NEW".equals(J.s(o, "status"))) {
            if (card.length() < 12 || card.endsWith("0002")) {
                o.addProperty("status", "DECLINED");
            } else {
                complete(o);
            }
        }
        return Http.Resp.redirect(resultUrl(provider, "PAID".equals(J.s(o, "status")), J.s(o, "id")));
    }

    private Object cancelOrder(Http.Req q, String provider) {
        JsonObject o = order(q.vars.get("id"));
        if ("NEW".equals(J.s(o, "status"))) o.addProperty("status", "CANCELLED");
        return Http.Resp.redirect(resultUrl(provider, "PAID".equals(J.s(o, "status")), J.s(o, "id")));
    }

    private Object resultPage(boolean success, String id) {
        return Http.Resp.html(AuthApi.page(success ? "Оплата прошла успешно" : "Оплата не прошла",
                "<p id=\"order\">Заказ " + AuthApi.esc(id) + "</p>"));
    }

    // ---- invoices ----

    JsonObject newInvoice(JsonObject t, JsonObject request, JsonObject service, long itemId, int quantity, double sum) {
        long id = st.newId();
        JsonObject i = J.obj("id", id, "sum", J.round2(sum), "creationDate", J.nowZ(), "status", "PAYMENT_WAITING",
                "billNumber", "С-" + id, "_tenant", J.l(t, "userId"), "_request", request == null ? null : J.l(request, "id"),
                "_service", J.l(service, "id"), "_item", itemId, "_quantity", quantity);
        st.invoices.put(id, i);
        return i;
    }

    private List<JsonObject> invoices(JsonObject t, Long requestId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject i : State.sorted(st.invoices.values(), State.byIdDesc())) {
            if (J.is(i, "_tenant", J.l(t, "userId")) && (requestId == null || requestId.equals(J.l(i, "_request")))) {
                out.add(invoiceView(i));
            }
        }
        return out;
    }

    private JsonObject ownInvoice(JsonObject t, long id) {
        JsonObject i = st.invoices.get(id);
        if (i == null || !J.is(i, "_tenant", J.l(t, "userId"))) throw notFound("Счёт не найден");
        return i;
    }

    JsonObject invoiceView(JsonObject i) {
        JsonObject out = J.copy(i);
        JsonObject service = st.services.get(J.l(i, "_service"));
        JsonObject item = st.items.get(J.l(i, "_item"));
        JsonObject sv = service == null ? null : CatalogApi.serviceView(st, service, false);
        if (sv != null) sv.addProperty("serviceProductCount", J.l(i, "_quantity"));
        // The bill's one line: its service at what the bill charges for it (the app shows a line's price as its sum).
        JsonObject line = sv == null ? null : J.copy(sv);
        if (line != null) line.addProperty("price", J.d0(i, "sum"));
        out.add("billServices", line == null ? J.arr(List.of()) : J.arr(List.of(line)));
        out.add("paymentServiceBasis", sv);
        JsonObject req = J.l(i, "_request") == null ? null : st.requests.get(J.l(i, "_request"));
        out.add("paymentTicketBasis", req == null ? null : J.obj("id", J.l(req, "id"), "subject", J.s(req, "subject"),
                "status", J.s(req, "status"), "creationDate", J.s(req, "creationDate")));
        out.addProperty("itemLocation", item == null ? null : J.s(J.o(item, "address"), "location"));
        out.add("bonusBeforePayInfo", J.obj("available", false, "url", null));
        return out;
    }
}
