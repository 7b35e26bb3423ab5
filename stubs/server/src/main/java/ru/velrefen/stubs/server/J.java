// Stand-in for the app's server (which cannot be had here): small JSON helpers over Gson's tree
// model, plus dates, paging and the shape of every JSON reply (keys starting with "_" stay inside).
package ru.velrefen.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

final class J {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private J() {
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object it : items) a.add(el(it));
        return a;
    }

    static void put(JsonObject o, String key, Object value) {
        o.add(key, el(value));
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return arr((Collection<?>) v);
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) put(o, String.valueOf(e.getKey()), e.getValue());
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonElement get(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null) return null;
        if (e.isJsonPrimitive()) {
            String v = e.getAsString();
            return v.isBlank() ? null : v.trim();
        }
        return null;
    }

    /** The first non-blank string among the keys. */
    static String s(JsonObject o, String... keys) {
        for (String k : keys) {
            String v = s(o, k);
            if (v != null) return v;
        }
        return null;
    }

    static Long l(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return (long) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** The key holds this number (false for null). */
    static boolean is(JsonObject o, String key, Long v) {
        Long x = l(o, key);
        return x != null && x.equals(v);
    }

    static Double d(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return Double.parseDouble(e.getAsString().replace(',', '.'));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static double d0(JsonObject o, String key) {
        Double v = d(o, key);
        return v == null ? 0 : v;
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean()
                : "true".equalsIgnoreCase(e.getAsString()));
    }

    static JsonObject o(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray a(JsonObject o, String key) {
        JsonElement e = get(o, key);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray fresh = new JsonArray();
        if (o != null) o.add(key, fresh);
        return fresh;
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        return out;
    }

    static List<Long> longs(JsonArray a) {
        List<Long> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) if (e.isJsonPrimitive()) out.add(e.getAsLong());
        return out;
    }

    /** Id of an object given either as "key" (number) or as "keyObj": {"id": n}. */
    static Long ref(JsonObject o, String idKey, String objKey) {
        Long v = l(o, idKey);
        if (v == null) v = l(o(o, objKey), "id");
        return v;
    }

    /** A deep copy without the internal keys (those starting with "_"). */
    static JsonElement pub(JsonElement e) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(pub(x));
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                if (!x.getKey().startsWith("_")) out.add(x.getKey(), pub(x.getValue()));
            }
            return out;
        }
        return e;
    }

    static JsonObject copy(JsonObject o) {
        return (JsonObject) pub(o);
    }

    /** {"results": [...], "hasMore": bool} for a 0-based page. */
    static JsonObject page(List<? extends JsonElement> all, int page, int size) {
        if (size <= 0) size = 20;
        int from = Math.min(Math.max(page, 0) * size, all.size());
        int to = Math.min(from + size, all.size());
        return obj("results", new ArrayList<>(all.subList(from, to)), "hasMore", to < all.size(),
                "page", page, "size", size, "totalElements", all.size());
    }

    static final DateTimeFormatter ISO_Z = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** Now in UTC as "yyyy-MM-dd'T'HH:mm:ss'Z'". */
    static String nowZ() {
        return LocalDateTime.now(ZoneOffset.UTC).format(ISO_Z);
    }

    /** Now (local time) as "yyyy-MM-dd'T'HH:mm:ss". */
    static String now() {
        return LocalDateTime.now().format(ISO);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** The date part ("yyyy-MM-dd") of a date or date-time string, or null. */
    static LocalDate date(String s) {
        if (s == null || s.length() < 10) return null;
        try {
            return LocalDate.parse(s.substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String json(JsonElement e) {
        return GSON.toJson(pub(e));
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static boolean contains(String hay, String needle) {
        return hay != null && needle != null && hay.toLowerCase().contains(needle.toLowerCase());
    }
}
