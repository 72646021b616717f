// A small replacement for the app's web server, written for this project from the app's calls
// (see ReplacementServer): the in-memory state and one method per endpoint. Every reply is
// {"result","message","data"} with a fixed data type per endpoint, computed from the state.
package com.elvomex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

final class ServerApi {

    static final String[] GOALS = {"steps_target", "distance_target", "calories_target", "active_target", "sleep_target"};
    static final String[] GOAL_DEFAULTS = {"7000", "5", "350", "60", "8"};
    static final String FIRMWARE_HOST = "http://firmware.example/firmware/";

    // ---- state; every access holds the ServerApi.class lock ----
    static final Map<String, Map<String, String>> users = new LinkedHashMap<>();          // id -> profile
    static final Map<String, String> tokens = new LinkedHashMap<>();                       // token -> userId
    static final Map<String, Map<String, String>> goals = new LinkedHashMap<>();           // userId -> property -> value
    static final Map<String, Map<String, String>> bindings = new LinkedHashMap<>();        // watchId -> binding
    static final Map<String, Map<String, String>> reminders = new LinkedHashMap<>();       // rid -> reminder
    static final Map<String, TreeMap<Long, Map<String, Object>>> steps = new LinkedHashMap<>(); // userId -> startTime(s) -> row
    static final Map<String, TreeMap<Long, Map<String, Object>>> sleep = new LinkedHashMap<>(); // userId -> startTime(ms) -> record
    static final Map<String, byte[]> images = new LinkedHashMap<>();
    static final Map<String, byte[]> firmwareFiles = new LinkedHashMap<>();
    static final List<Map<String, String>> outbox = new ArrayList<>();
    static String firmwareVersion;
    static String firmwareFile;
    static int nextId, nextRid, nextSleepId, nextDetailId, nextImage;
    private static final SecureRandom RANDOM = new SecureRandom();

    private ServerApi() {
    }

    static synchronized void reset() {
        users.clear(); tokens.clear(); goals.clear(); bindings.clear(); reminders.clear();
        steps.clear(); sleep.clear(); images.clear(); firmwareFiles.clear(); outbox.clear();
        nextId = nextRid = nextSleepId = nextDetailId = nextImage = 1;
        setFirmware("1.0");
    }

    /** Makes a firmware record with deterministic content for the version (4 KB). */
    static synchronized void setFirmware(String version) {
        firmwareVersion = version;
        byte[] bin = new byte[4096];
        int x = version.hashCode();
        for (int i = 0; i < bin.length; i++) {
            x = x * 1103515245 + 12345;
            bin[i] = (byte) (x >>> 16);
        }
        firmwareFile = "L30B_" + version.replaceAll("[^0-9A-Za-z.]", "_") + ".bin";
        firmwareFiles.put(firmwareFile, bin);
    }

    // ---- replies ----
    static Map<String, Object> reply(int result, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return reply(0, "ok", data);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- helpers ----
    /** Null for a missing, empty or "null" value (the app concatenates null fields). */
    static String val(String s) {
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }

    static String or(String s, String dflt) {
        return val(s) == null ? dflt : s;
    }

    static String js(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                JsonElement v = e.getValue();
                return v == null || v.isJsonNull() ? null : val(v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return null;
    }

    static JsonElement jsEl(JsonObject o, String key) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e.getValue();
            }
        }
        return null;
    }

    static JsonElement parseJson(String s) {
        try {
            return s == null ? null : JsonParser.parseString(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Long strictLong(String s) {
        try {
            return s == null ? null : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static LocalDateTime utc(long epochSecond) {
        return LocalDateTime.ofEpochSecond(epochSecond, 0, ZoneOffset.UTC);
    }

    static String fmt(LocalDateTime t, String pattern) {
        return t.format(DateTimeFormatter.ofPattern(pattern));
    }

    static String week(LocalDateTime t) {
        return String.format("%04d%02d", t.get(IsoFields.WEEK_BASED_YEAR), t.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
    }

    /** "yyyy-M-d" (the sign-up form) to "yyyy-MM-dd"; other text is kept. */
    static String date(String s) {
        try {
            return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-M-d")).toString();
        } catch (RuntimeException e) {
            return s;
        }
    }

    static boolean isInt(String s) {
        return s != null && s.matches("-?\\d+");
    }

    /** User reference: userId first, then the account id. */
    static Map<String, String> user(String ref) {
        if (val(ref) == null) {
            return null;
        }
        for (Map<String, String> u : users.values()) {
            if (u.get("userId").equals(ref)) {
                return u;
            }
        }
        return users.get(ref);
    }

    static Map<String, String> userByMail(String mail) {
        if (val(mail) == null) {
            return null;
        }
        for (Map<String, String> u : users.values()) {
            if (u.get("mail").equalsIgnoreCase(mail.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user of a token-protected call: the token, else personId or the path id. */
    static Map<String, String> authUser(Map<String, String> p, String pathUid) {
        String token = val(p.get("access_token"));
        if (token != null && tokens.containsKey(token)) {
            return user(tokens.get(token));
        }
        Map<String, String> u = user(p.get("personId"));
        return u != null ? u : user(pathUid);
    }

    static String watchOf(String userId) {
        for (Map.Entry<String, Map<String, String>> b : bindings.entrySet()) {
            if (b.getValue().get("userId").equals(userId)) {
                return b.getKey();
            }
        }
        return null;
    }

    static Map<String, Object> profile(Map<String, String> u) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "userId", "mail", "nickName", "gender", "birthDate", "height", "heightUnit",
                "weight", "weightUnit", "imgUrl", "telphone", "registerTime", "areaId", "cityId", "provinceId", "isActive"}) {
            m.put(k, u.get(k));
        }
        String watch = watchOf(u.get("userId"));
        m.put("isBind", watch == null ? "0" : "1");
        m.put("watchId", watch == null ? "" : watch);
        m.put("sleepTarget", goals.get(u.get("userId")).get("sleep_target"));
        m.put("countryId", u.get("countryId"));
        return m;
    }

    static Map<String, String> createUser(String mail, String password) {
        String id = String.valueOf(nextId++);
        Map<String, String> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("userId", String.valueOf(100000 + Integer.parseInt(id)));
        u.put("mail", mail.trim());
        u.put("password", password == null ? "" : password);
        for (String k : new String[]{"nickName", "birthDate", "imgUrl", "telphone"}) {
            u.put(k, "");
        }
        for (String k : new String[]{"gender", "height", "heightUnit", "weight", "weightUnit", "countryId", "areaId", "cityId", "provinceId"}) {
            u.put(k, "0");
        }
        u.put("isActive", "1");
        u.put("registerTime", now());
        users.put(id, u);
        Map<String, String> g = new LinkedHashMap<>();
        for (int i = 0; i < GOALS.length; i++) {
            g.put(GOALS[i], GOAL_DEFAULTS[i]);
        }
        goals.put(u.get("userId"), g);
        return u;
    }

    static String md5hex(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- account ----
    static synchronized Map<String, Object> login(Map<String, String> p) {
        Map<String, String> u = userByMail(p.get("account"));
        if (u == null || !u.get("password").equals(or(p.get("password"), ""))) {
            return reply(1002, "wrong account or password", obj());
        }
        return ok(profile(u));
    }

    static synchronized Map<String, Object> register(Map<String, String> p) {
        String mail = val(p.get("email"));
        if (mail == null || val(p.get("password")) == null) {
            return reply(1001, "email and password required", obj());
        }
        if (userByMail(mail) != null) {
            return reply(1003, "email already used", obj());
        }
        Map<String, String> u = createUser(mail, p.get("password"));
        applyProfile(u, p::get);
        return ok(obj("id", u.get("id"), "userId", u.get("userId")));
    }

    /** Sign-up and set_user_info field names; empty values leave a field as it is. */
    static void applyProfile(Map<String, String> u, java.util.function.Function<String, String> in) {
        String[][] map = {{"userName", "nickName"}, {"nickName", "nickName"}, {"gender", "gender"}, {"height", "height"},
                {"heightUnit", "heightUnit"}, {"weight", "weight"}, {"weightUnit", "weightUnit"}, {"telphone", "telphone"}};
        for (String[] m : map) {
            String v = val(in.apply(m[0]));
            if (v != null) {
                u.put(m[1], v);
            }
        }
        String birth = val(in.apply("birthDay"));
        if (birth != null) {
            u.put("birthDate", date(birth));
        }
        String country = val(in.apply("countryCode"));
        if (isInt(country)) {
            u.put("countryId", String.valueOf(Integer.parseInt(country)));
        }
    }

    static synchronized Map<String, Object> token(String pathUid, Map<String, String> p) {
        Map<String, String> u = user(pathUid);
        String appId = or(p.get("appId"), "");
        String code = val(p.get("applyCode"));
        if (u == null || code != null && !code.equalsIgnoreCase(md5hex(pathUid + appId))) {
            return reply(1005, "token refused", "");
        }
        String token = new BigInteger(128, RANDOM).toString(16);
        tokens.put(token, u.get("userId"));
        return ok(token);
    }

    static synchronized Map<String, Object> forgotPassword(Map<String, String> p) {
        Map<String, String> u = userByMail(p.get("email"));
        if (u == null) {
            return reply(4001, "unknown email", obj());
        }
        String pw = new BigInteger(40, RANDOM).toString(36);
        u.put("password", pw);
        Map<String, String> mail = new LinkedHashMap<>();
        mail.put("to", u.get("mail"));
        mail.put("password", pw);
        mail.put("time", now());
        outbox.add(mail);
        return ok(obj());
    }

    static synchronized Map<String, Object> modifyPassword(Map<String, String> p) {
        Map<String, String> u = user(p.get("accountId"));
        String pw = val(p.get("newPassword"));
        if (u == null || pw == null || !u.get("password").equals(or(p.get("oldPassword"), ""))) {
            return reply(1002, "wrong account or password", obj());
        }
        u.put("password", pw);
        return ok(obj());
    }

    // ---- profile and head image ----
    static synchronized Map<String, Object> getUserInfo(Map<String, String> p) {
        Map<String, String> u = user(p.get("userId"));
        if (u == null) {
            u = user(p.get("registerId"));
        }
        return u == null ? reply(1004, "unknown user", obj()) : ok(profile(u));
    }

    static synchronized Map<String, Object> setUserInfo(Map<String, String> p) {
        JsonElement e = parseJson(p.get("userInfo"));
        if (e == null || !e.isJsonObject()) {
            return reply(1001, "userInfo missing", obj());
        }
        JsonObject info = e.getAsJsonObject();
        Map<String, String> u = user(js(info, "userId"));
        if (u == null) {
            return reply(1004, "unknown user", obj());
        }
        applyProfile(u, k -> js(info, k));
        return ok(obj());
    }

    /** The head-image request as K1Util sends it: Base64 of the gzip'd JSON. */
    static JsonObject decodeUpload(byte[] body) {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(
                Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8).trim())))) {
            JsonElement e = parseJson(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    static synchronized Map<String, Object> uploadHead(byte[] body) {
        JsonObject req = decodeUpload(body);
        Map<String, String> u = req == null ? null : user(js(req, "userId"));
        String image = req == null ? null : js(req, "image");
        byte[] bytes;
        try {
            bytes = image == null ? null : Base64.getDecoder().decode(image.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            bytes = null;
        }
        if (u == null || bytes == null || bytes.length == 0) {
            return reply(1001, "bad image upload", obj());
        }
        String suffix = js(req, "imageSuffix");
        suffix = suffix == null ? "jpg" : suffix.replaceAll("[^0-9A-Za-z]", "");
        String file = u.get("userId") + "_" + nextImage++ + "." + (suffix.isEmpty() ? "jpg" : suffix);
        images.put(file, bytes);
        u.put("imgUrl", file);
        return ok(obj("imgUrl", file));
    }

    // ---- device ----
    static Map<String, Object> owner(Map<String, String> owner) {
        return obj("telphone", owner.get("telphone"), "mail", owner.get("mail"), "nickName", owner.get("nickName"));
    }

    static synchronized Map<String, Object> getBindDevices(Map<String, String> p) {
        String watch = val(p.get("watchId"));
        if (watch == null) {
            return reply(1001, "watchId required", obj());
        }
        Map<String, String> b = bindings.get(watch);
        if (b == null) {
            return reply(7789, "watch not bound", obj());
        }
        Map<String, String> o = user(b.get("userId"));
        Map<String, Object> data = obj("userId", b.get("userId"), "watchId", watch, "watchType", b.get("watchType"),
                "bindTime", b.get("bindTime"));
        data.putAll(owner(o));
        return ok(data);
    }

    static synchronized Map<String, Object> deviceBind(Map<String, String> p) {
        Map<String, String> u = user(p.get("userId"));
        String watch = val(p.get("watchId"));
        if (u == null || watch == null) {
            return reply(u == null ? 1004 : 1001, "unknown user or watch", obj());
        }
        Map<String, String> b = bindings.get(watch);
        if (b != null && !b.get("userId").equals(u.get("userId"))) {
            return reply(7782, "watch bound to another account", owner(user(b.get("userId"))));
        }
        bindings.values().removeIf(x -> x.get("userId").equals(u.get("userId")));
        b = new LinkedHashMap<>();
        b.put("userId", u.get("userId"));
        b.put("watchType", or(p.get("watchType"), "L30"));
        b.put("isDefault", or(p.get("isDefault"), "1"));
        b.put("bindTime", now());
        bindings.put(watch, b);
        return ok(obj("userId", u.get("userId"), "watchId", watch, "watchSim", "", "bindTime", b.get("bindTime"),
                "watchType", b.get("watchType"), "active", "1"));
    }

    static synchronized Map<String, Object> deviceUnbind(Map<String, String> p) {
        Map<String, String> u = user(p.get("userId"));
        if (u == null) {
            return reply(1004, "unknown user", obj());
        }
        Map<String, String> b = bindings.get(val(p.get("watchId")));
        if (b != null && !b.get("userId").equals(u.get("userId"))) {
            return reply(7782, "watch bound to another account", obj());
        }
        bindings.remove(val(p.get("watchId")));
        return ok(obj());
    }

    static synchronized Map<String, Object> resetDevice(Map<String, String> p) {
        Map<String, String> u = userByMail(p.get("account"));
        if (u == null) {
            return reply(1004, "unknown user", obj());
        }
        String watch = val(p.get("watchId"));
        bindings.entrySet().removeIf(b -> b.getValue().get("userId").equals(u.get("userId"))
                && (watch == null || b.getKey().equals(watch)));
        reminders.values().removeIf(r -> r.get("accountId").equals(u.get("id"))
                && (watch == null || watch.equals(r.get("watchId"))));
        return ok(obj());
    }

    // ---- goals ----
    static List<Object> goalList(Map<String, String> u) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> g : goals.get(u.get("userId")).entrySet()) {
            list.add(obj("personId", u.get("userId"), "property", g.getKey(), "value", g.getValue()));
        }
        return list;
    }

    static synchronized Map<String, Object> getGoals(String pathUid, Map<String, String> p) {
        Map<String, String> u = authUser(p, pathUid);
        return u == null ? reply(1005, "bad token", new ArrayList<>()) : ok(goalList(u));
    }

    static synchronized Map<String, Object> setGoals(String pathUid, Map<String, String> p) {
        Map<String, String> u = authUser(p, pathUid);
        if (u == null) {
            return reply(1005, "bad token", new ArrayList<>());
        }
        String[] names = {"stepsTarget", "distanceTarget", "caloriesTarget", "activeTimeTarget", "sleepTarget"};
        for (int i = 0; i < names.length; i++) {
            String v = val(p.get(names[i]));
            if (v != null) {
                goals.get(u.get("userId")).put(GOALS[i], v);
            }
        }
        return ok(goalList(u));
    }

    // ---- reminders (userId carries the account id) ----
    static synchronized Map<String, Object> addReminder(Map<String, String> p) {
        Map<String, String> u = user(p.get("userId"));
        if (u == null) {
            return reply(1004, "unknown user", obj());
        }
        String repeat = p.get("repeat");
        String time = p.get("time");
        if (repeat == null || !repeat.matches("[01]{7}") || time == null || !time.matches("\\d{1,2}:\\d{2}")) {
            return reply(1001, "bad repeat or time", obj());
        }
        String rid = String.valueOf(nextRid++);
        Map<String, String> r = new LinkedHashMap<>();
        r.put("id", rid);
        r.put("accountId", u.get("id"));
        r.put("watchId", or(p.get("watchId"), ""));
        r.put("time", time);
        r.put("type", or(p.get("type"), ""));
        r.put("repeat", repeat);
        r.put("detail", or(p.get("detail"), ""));
        r.put("text", or(p.get("text"), ""));
        r.put("status", or(p.get("status"), "1"));
        reminders.put(rid, r);
        return ok(obj("id", rid));
    }

    static boolean sameWatch(Map<String, String> r, String watch) {
        return watch == null || watch.equals(r.get("watchId"));
    }

    static synchronized Map<String, Object> getReminders(Map<String, String> p) {
        Map<String, String> u = user(p.get("userId"));
        if (u == null) {
            return reply(1004, "unknown user", new ArrayList<>());
        }
        String watch = val(p.get("watchId"));
        TreeMap<String, Map<String, String>> sorted = new TreeMap<>();
        for (Map<String, String> r : reminders.values()) {
            if (r.get("accountId").equals(u.get("id")) && sameWatch(r, watch)) {
                String t = r.get("time");
                sorted.put((t.length() == 4 ? "0" + t : t) + "#" + String.format("%09d", Integer.parseInt(r.get("id"))), r);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, String> r : sorted.values()) {
            list.add(obj("id", r.get("id"), "detail", r.get("detail"), "status", r.get("status"), "time", r.get("time"),
                    "type", r.get("type"), "repeat", r.get("repeat"), "text", r.get("text"), "watchId", r.get("watchId")));
        }
        return ok(list);
    }

    static synchronized Map<String, Object> modifyReminder(Map<String, String> p) {
        Map<String, String> r = reminders.get(val(p.get("id")));
        if (r == null) {
            return reply(1006, "unknown reminder", obj());
        }
        if (val(p.get("status")) != null) {
            r.put("status", p.get("status"));
        }
        return ok(obj());
    }

    static synchronized Map<String, Object> deleteReminders(Map<String, String> p) {
        Map<String, String> u = user(p.get("userId"));
        JsonElement e = parseJson(p.get("id"));
        if (u == null || e == null || !e.isJsonArray()) {
            return reply(u == null ? 1004 : 1001, "unknown user or bad id list", obj());
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) {
            ids.add(x.isJsonObject() ? js(x.getAsJsonObject(), "id") : x.isJsonPrimitive() ? x.getAsString() : null);
        }
        String watch = val(p.get("watchId"));
        boolean all = ids.contains("-1");
        reminders.values().removeIf(r -> r.get("accountId").equals(u.get("id"))
                && (all ? sameWatch(r, watch) : ids.contains(r.get("id"))));
        return ok(obj());
    }

    // ---- sport (step) data ----
    static synchronized Map<String, Object> uploadSteps(Map<String, String> p) {
        JsonElement e = parseJson(p.get("sportDatas"));
        if (e == null || !e.isJsonObject()) {
            return reply(1001, "sportDatas missing", obj());
        }
        JsonObject d = e.getAsJsonObject();
        String watch = js(d, "watchId");
        Map<String, String> b = watch == null ? null : bindings.get(watch);
        if (b == null) {
            return reply(1006, "watch not bound", obj());
        }
        JsonElement values = jsEl(d, "values");
        TreeMap<Long, Map<String, Object>> rows = steps.computeIfAbsent(b.get("userId"), k -> new TreeMap<>());
        for (JsonElement v : values != null && values.isJsonArray() ? values.getAsJsonArray() : new JsonArray()) {
            JsonObject row = v.isJsonObject() ? v.getAsJsonObject() : null;
            String start = row == null ? null : js(row, "startTime");
            if (start == null) {
                continue;
            }
            long s = (long) num(start);
            String end = js(row, "endTime");
            rows.put(s, obj("watchId", watch, "startTime", s, "endTime", end == null ? s : (long) num(end),
                    "steps", (long) num(js(row, "steps")), "cal", num(js(row, "cal")), "dist", num(js(row, "dist"))));
        }
        return ok(obj());
    }

    static synchronized Map<String, Object> sportTotal(Map<String, String> p) {
        Map<String, String> u = user(p.get("userId"));
        if (u == null) {
            return reply(1004, "unknown user", new ArrayList<>());
        }
        String from = or(p.get("startTime"), "").replace('+', ' ');
        String to = or(p.get("endTime"), "").replace('+', ' ');
        String pattern = switch (or(p.get("queryType"), "1")) {
            case "2" -> "yyyyMMddHH";
            case "4" -> "yyyyMM";
            default -> "yyyyMMdd";
        };
        boolean byWeek = "3".equals(p.get("queryType"));
        TreeMap<String, double[]> sums = new TreeMap<>();
        TreeMap<String, LocalDateTime> first = new TreeMap<>();
        for (Map<String, Object> r : steps.getOrDefault(u.get("userId"), new TreeMap<>()).values()) {
            long s = (Long) r.get("startTime");
            LocalDateTime t = utc(s);
            String at = fmt(t, "yyyy-MM-dd HH:mm:ss");
            if (at.compareTo(from) < 0 || at.compareTo(to) > 0) {
                continue;
            }
            String key = byWeek ? week(t) : fmt(t, pattern);
            double[] sum = sums.computeIfAbsent(key, k -> new double[4]);
            sum[0] += (Long) r.get("steps");
            sum[1] += (Double) r.get("dist");
            sum[2] += (Double) r.get("cal");
            sum[3] += Math.max(0, (Long) r.get("endTime") - s);
            first.putIfAbsent(key, t);
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, double[]> g : sums.entrySet()) {
            double[] sum = g.getValue();
            LocalDateTime t = first.get(g.getKey());
            list.add(obj("steps", String.valueOf(Math.round(sum[0])), "dist", String.valueOf(Math.round(sum[1])),
                    "cal", String.valueOf(Math.round(sum[2])), "totaltime", String.valueOf(Math.round(sum[3] / 60)),
                    "days", fmt(t, "yyyyMMdd"), "hours", fmt(t, "yyyyMMddHH"), "weeks", week(t), "months", fmt(t, "yyyyMM")));
        }
        return ok(list);
    }

    // ---- sleep ----
    static synchronized Map<String, Object> uploadSleep(Map<String, String> p, JsonObject body) {
        if (body == null) {
            return reply(1001, "sleep record missing", obj());
        }
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        q.putAll(p);
        if (js(body, "personId") != null) {
            q.put("personId", js(body, "personId"));
        }
        Map<String, String> u = authUser(q, null);
        if (u == null) {
            return reply(1005, "bad token", obj());
        }
        Long start = strictLong(js(body, "startTime"));
        Long end = strictLong(js(body, "endTime"));
        if (start == null || end == null) {
            return reply(1001, "startTime and endTime must be integers", obj());
        }
        TreeMap<Long, Map<String, Object>> records = sleep.computeIfAbsent(u.get("userId"), k -> new TreeMap<>());
        if (records.containsKey(start)) {
            return reply(1501, "sleep record exists", obj());
        }
        String id = String.valueOf(nextSleepId++);
        String type = js(body, "deviceType");
        Map<String, Object> r = obj("id", id, "personId", u.get("userId"), "deviceType", type == null ? "L30" : type,
                "startTime", start, "endTime", end);
        for (String k : new String[]{"quality", "sleepDuration", "awakeDuration", "lightDuration", "deepDuration",
                "totalDuration", "awakeCount", "dataType"}) {
            String v = js(body, k);
            r.put(k, v == null ? "0" : v);
        }
        List<Object> details = new ArrayList<>();
        JsonElement ds = jsEl(body, "details");
        for (JsonElement x : ds != null && ds.isJsonArray() ? ds.getAsJsonArray() : new JsonArray()) {
            if (x.isJsonObject()) {
                Long t = strictLong(js(x.getAsJsonObject(), "startTime"));
                String status = js(x.getAsJsonObject(), "status");
                details.add(obj("id", String.valueOf(nextDetailId++), "sleepRecordId", id,
                        "startTime", t == null ? start : t, "status", status == null ? "0" : status));
            }
        }
        r.put("details", details);
        records.put(start, r);
        return ok(obj());
    }

    static List<Map<String, Object>> sleepInRange(Map<String, String> u, Map<String, String> p) {
        Long from = strictLong(p.get("startDate"));
        Long to = strictLong(p.get("endDate"));
        List<Map<String, Object>> list = new ArrayList<>();
        if (from == null || to == null) {
            return null;
        }
        for (Map<String, Object> r : sleep.getOrDefault(u.get("userId"), new TreeMap<>()).values()) {
            long end = (Long) r.get("endTime");
            if (end >= from && end <= to) {
                list.add(r);
            }
        }
        return list;
    }

    static synchronized Map<String, Object> sleepRecords(Map<String, String> p) {
        Map<String, String> u = authUser(p, null);
        List<Map<String, Object>> list = u == null ? null : sleepInRange(u, p);
        if (list == null) {
            return reply(u == null ? 1005 : 1001, u == null ? "bad token" : "startDate and endDate required", new ArrayList<>());
        }
        return ok(list);
    }

    static String hours(double minutes) {
        return new BigDecimal(minutes).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static synchronized Map<String, Object> sleepTotal(Map<String, String> p) {
        Map<String, String> u = authUser(p, null);
        List<Map<String, Object>> records = u == null ? null : sleepInRange(u, p);
        if (records == null) {
            return reply(u == null ? 1005 : 1001, u == null ? "bad token" : "startDate and endDate required", new ArrayList<>());
        }
        String[] mins = {"sleepDuration", "awakeDuration", "lightDuration", "deepDuration", "totalDuration"};
        TreeMap<String, List<Map<String, Object>>> days = new TreeMap<>();
        for (Map<String, Object> r : records) {
            String day = fmt(utc(Math.floorDiv((Long) r.get("endTime"), 1000L)), "yyyyMMdd");
            days.computeIfAbsent(day, k -> new ArrayList<>()).add(r);
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> d : days.entrySet()) {
            double[] sum = new double[mins.length];
            double quality = 0;
            long awakeCount = 0;
            for (Map<String, Object> r : d.getValue()) {
                for (int i = 0; i < mins.length; i++) {
                    sum[i] += num((String) r.get(mins[i]));
                }
                quality += num((String) r.get("quality"));
                awakeCount += (long) num((String) r.get("awakeCount"));
            }
            LocalDateTime t = LocalDate.parse(d.getKey(), DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay();
            Map<String, Object> m = obj("personId", u.get("userId"), "deviceType", d.getValue().get(0).get("deviceType"),
                    "quality", String.valueOf(Math.round(quality / d.getValue().size())));
            for (int i = 0; i < mins.length; i++) {
                m.put(mins[i], hours(sum[i]));
            }
            m.put("awakeCount", String.valueOf(awakeCount));
            m.put("days", d.getKey());
            m.put("weeks", week(t));
            m.put("months", fmt(t, "yyyyMM"));
            list.add(m);
        }
        return ok(list);
    }

    // ---- firmware ----
    static synchronized Map<String, Object> checkVersion(Map<String, String> p) {
        double asked = num(p.get("version"));
        return ok(obj("version", firmwareVersion, "isneedupdate", num(firmwareVersion) > asked,
                "updateurl", FIRMWARE_HOST + firmwareFile, "deviceType", or(p.get("deviceType"), "")));
    }

    static synchronized Map<String, Object> firmwareInfo(Map<String, String> p) {
        return ok(obj("version", firmwareVersion, "deviceName", or(p.get("deviceName"), ""),
                "updateurl", FIRMWARE_HOST + firmwareFile, "size", String.valueOf(firmwareFiles.get(firmwareFile).length)));
    }
}
