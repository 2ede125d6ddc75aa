// Stand-in for the app's server, written from AppApi and its callers: users, rooms, reminders and
// notifications kept in memory, plus profile pictures, served on 127.0.0.1 only.
package stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StandInServer {
    public static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ssZ";
    public static final String DEFAULT_ACCOUNTS = "stubs/accounts.csv";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern PICTURE = Pattern.compile("/([^/]+)/picture/?");
    private static final List<String> CALLS = Arrays.asList("user/login", "user/touch", "user/logout", "rooms",
            "reminders", "reminders/active", "reminder", "reminder/accept", "reminder/reject", "reminder/complete",
            "reminder/get", "notifications");

    static class User { long id; String fbId, name; }
    static class Room { long id; User a, b; Date createdAt; }
    static class Status { long id; User user; String status; }
    static class Reminder { long id; Room room; String message; Date remindAt, createdAt; User createdBy; List<Status> statuses = new ArrayList<>(); }
    static class Notice { long id; String type; Date createdAt; User to, sender; Reminder reminder; }
    static class Device { User user; String token; }

    /** A refused call: its HTTP status and the message the app shows. */
    static class Refusal extends RuntimeException {
        final int status;
        Refusal(int status, String message) { super(message); this.status = status; }
    }

    private final Map<String, String[]> accounts = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Room> rooms = new ArrayList<>();
    private final Map<Long, Reminder> reminders = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextStatusId = 1, nextNoticeId = 1;
    private HttpServer server;
    private ExecutorService pool;

    private StandInServer(String accountsPath) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsPath), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            if (f.length != 3) throw new IOException("Bad accounts line (fbId,name,token): " + line);
            accounts.put(f[0].trim(), new String[]{f[1].trim(), f[2].trim()});
        }
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, DEFAULT_ACCOUNTS);
    }

    public static StandInServer start(int port, String accountsPath) throws IOException {
        StandInServer s = new StandInServer(accountsPath);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DEFAULT_ACCOUNTS);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    // ---- in-process helpers for tests ----

    /** The user of a listed fbId, created (with its rooms) as a login would. */
    public synchronized long userId(String fbId) {
        if (!accounts.containsKey(fbId)) throw new IllegalArgumentException("Not in the accounts file: " + fbId);
        return user(fbId).id;
    }

    /** Creates a reminder as api/reminder would, but any time (also a past one) is taken. */
    public synchronized long createReminder(long creatorId, long receiverId, Date remindAt, String message) {
        return create(byId(creatorId), byId(receiverId), remindAt, message).id;
    }

    /** Sets a participant's status as accept/reject/complete would (with the creator's notification). */
    public synchronized String setStatus(long reminderId, long userId, String status) {
        if (!Arrays.asList("ACCEPTED", "REJECTED", "COMPLETED").contains(status))
            throw new IllegalArgumentException("Not a status: " + status);
        return write(reminderMap(act(byId(userId), reminderId, status)));
    }

    public synchronized String status(long reminderId, long userId) {
        for (Status s : find(reminderId).statuses) if (s.user.id == userId) return s.status;
        return null;
    }

    /** The reminder's JSON as the server sends it (a push's "message"). */
    public synchronized String reminderJson(long reminderId) {
        return write(reminderMap(find(reminderId)));
    }

    public synchronized void expireSessions() { sessions.clear(); }

    /** Push tokens kept by api/user/touch, in the order they came. */
    public synchronized List<String> tokens() {
        List<String> out = new ArrayList<>();
        for (Device d : devices.values()) out.add(d.token);
        return out;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m = PICTURE.matcher(path);
            if (m.matches()) {
                send(ex, 200, "image/png", picture(m.group(1)));
                return;
            }
            int status = 200;
            Map<String, Object> body = new LinkedHashMap<>();
            try {
                String call = path.startsWith("/api/") ? path.substring(5) : "";
                if (!CALLS.contains(call)) throw new Refusal(404, "Not found");
                Object[] out = api(call, query(ex.getRequestURI().getRawQuery()), ex);
                body.put("result", out[0]);
                body.put("message", "Success");
                body.put("meta", out[1]);
            } catch (Refusal r) {
                status = r.status;
                body.put("message", r.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                body.put("message", "Server error: " + e);
            }
            send(ex, status, "application/json; charset=utf-8", write(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }

    private static String sid(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>()))
            for (String c : header.split(";")) {
                String t = c.trim();
                if (t.startsWith("SID=")) return t.substring(4);
            }
        return null;
    }

    /** Runs one call; returns {result, meta}. */
    private synchronized Object[] api(String call, Map<String, String> q, HttpExchange ex) {
        if (call.equals("user/login")) return one(login(q, ex));
        String sid = sid(ex);
        User me = sid == null ? null : sessions.get(sid);
        if (me == null) throw new Refusal(401, "Session expired");
        switch (call) {
            case "rooms": return roomList(me, q);
            case "reminders": return timeline(me, q);
            case "reminders/active": return active(me, q);
            case "reminder": return one(reminderMap(create(me, receiver(me, q.get("receiver")),
                    remindAt(q.get("remindAt")), q.get("message"))));
            case "reminder/accept": return one(reminderMap(act(me, num(q, "id", null), "ACCEPTED")));
            case "reminder/reject": return one(reminderMap(act(me, num(q, "id", null), "REJECTED")));
            case "reminder/complete": return one(reminderMap(act(me, num(q, "id", null), "COMPLETED")));
            case "reminder/get": return one(reminderMap(visible(me, num(q, "id", null))));
            case "notifications": return noticeList(me, q);
            case "user/touch": return one(touch(me, q));
            default: return one(logout(me, sid, q.get("device"), ex));
        }
    }

    private Map<String, Object> login(Map<String, String> q, HttpExchange ex) {
        String fbId = q.getOrDefault("fbId", "");
        String[] account = accounts.get(fbId);
        if (account == null || !account[1].equals(q.get("token")))
            throw new Refusal(400, "Invalid Facebook login");
        User u = user(fbId);
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02x", x));
        sessions.put(sid.toString(), u);
        ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
        return userMap(u);
    }

    private Map<String, Object> touch(User me, Map<String, String> q) {
        String token = q.getOrDefault("token", ""), device = q.getOrDefault("device", "");
        if (token.isEmpty()) throw new Refusal(400, "Missing token");
        if (device.isEmpty()) throw new Refusal(400, "Missing device");
        Device d = new Device();
        d.user = me;
        d.token = token;
        devices.put(device, d);
        return userMap(me);
    }

    private Boolean logout(User me, String sid, String device, HttpExchange ex) {
        Device d = device == null ? null : devices.get(device);
        if (d != null && d.user == me) devices.remove(device);
        sessions.remove(sid);
        ex.getResponseHeaders().add("Set-Cookie", "SID=deleted; Path=/; Max-Age=0");
        return true;
    }

    private Object[] roomList(User me, Map<String, String> q) {
        long page = num(q, "page", 1L), length = num(q, "length", 10L);
        if (page < 1 || length < 1) throw new Refusal(400, "page and length must be at least 1");
        String orderBy = q.getOrDefault("orderBy", "latestCreatedAt");
        ToLongFunction<Room> key;
        switch (orderBy) {
            case "activeCount": key = this::activeCount; break;
            case "latestRemindAt": key = r -> latest(r, false).getTime(); break;
            case "latestCreatedAt": key = r -> latest(r, true).getTime(); break;
            case "id": key = r -> r.id; break;
            default: throw new Refusal(400, "Unknown orderBy: " + orderBy);
        }
        List<Room> mine = new ArrayList<>();
        for (Room r : rooms) if (r.a == me || r.b == me) mine.add(r);
        mine.sort(Comparator.comparingLong(key).reversed().thenComparingLong(r -> r.id));
        List<Object> out = new ArrayList<>();
        for (long i = (page - 1) * length; i < Math.min(mine.size(), page * length); i++)
            out.add(roomMap(mine.get((int) i), me));
        return list(out, "page", page, "length", length, "total", mine.size());
    }

    private Object[] timeline(User me, Map<String, String> q) {
        long roomId = num(q, "room", null), length = num(q, "length", 20L);
        if (length < 1) throw new Refusal(400, "length must be at least 1");
        Room room = null;
        for (Room r : rooms) if (r.id == roomId && (r.a == me || r.b == me)) room = r;
        if (room == null) throw new Refusal(404, "Room not found");
        List<Reminder> all = new ArrayList<>();
        for (Reminder r : reminders.values()) if (r.room == room) all.add(r);
        all.sort(Comparator.comparing((Reminder r) -> r.remindAt).thenComparingLong(r -> r.id));
        int from, to;
        if (q.containsKey("top") || q.containsKey("bottom")) {
            boolean top = q.containsKey("top");
            long id = num(q, top ? "top" : "bottom", null);
            int at = -1;
            for (int i = 0; i < all.size(); i++) if (all.get(i).id == id) at = i;
            if (at < 0) throw new Refusal(400, "Reminder " + id + " is not in this room");
            from = top ? Math.max(0, at - (int) length) : at + 1;
            to = top ? at : (int) Math.min(all.size(), at + 1 + length);
        } else {
            long now = System.currentTimeMillis();
            int past = 0;
            while (past < all.size() && all.get(past).remindAt.getTime() <= now) past++;
            int future = all.size() - past;
            int takePast = (int) Math.min(past, Math.max(length / 2, length - future));
            from = past - takePast;
            to = (int) Math.min(all.size(), from + length);
        }
        List<Object> out = new ArrayList<>();
        for (Reminder r : all.subList(from, to)) out.add(reminderMap(r));
        return list(out, "length", length);
    }

    private Object[] active(User me, Map<String, String> q) {
        long length = num(q, "length", 1000L);
        Date now = new Date();
        List<Reminder> mine = new ArrayList<>();
        for (Reminder r : reminders.values()) if (r.remindAt.after(now) && participant(r, me)) mine.add(r);
        mine.sort(Comparator.comparing((Reminder r) -> r.remindAt).thenComparingLong(r -> r.id));
        List<Object> out = new ArrayList<>();
        for (Reminder r : mine.subList(0, (int) Math.min(mine.size(), Math.max(0, length)))) out.add(reminderMap(r));
        return list(out, "length", length);
    }

    private Object[] noticeList(User me, Map<String, String> q) {
        long length = num(q, "length", 20L), bottom = num(q, "bottom", Long.MAX_VALUE);
        List<Object> out = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0 && out.size() < length; i--) {
            Notice n = notices.get(i);
            if (n.to == me && n.id < bottom) out.add(noticeMap(n));
        }
        return list(out, "length", length);
    }

    // ---- the data ----

    private User user(String fbId) {
        for (User u : users) if (u.fbId.equals(fbId)) return u;
        User u = new User();
        u.id = users.size() + 1;
        u.fbId = fbId;
        u.name = accounts.get(fbId)[0];
        for (User other : users) {
            Room r = new Room();
            r.id = rooms.size() + 1;
            r.a = other;
            r.b = u;
            r.createdAt = new Date();
            rooms.add(r);
        }
        users.add(u);
        return u;
    }

    private User byId(long id) {
        for (User u : users) if (u.id == id) return u;
        throw new IllegalArgumentException("No user " + id);
    }

    private Room roomOf(User x, User y) {
        for (Room r : rooms) if ((r.a == x && r.b == y) || (r.a == y && r.b == x)) return r;
        throw new IllegalStateException("No room for users " + x.id + " and " + y.id);
    }

    private User receiver(User me, String value) {
        try {
            User u = byId(Long.parseLong(value == null ? "" : value.trim()));
            if (u != me) return u;
        } catch (IllegalArgumentException ignored) {
        }
        throw new Refusal(400, "Unknown receiver");
    }

    private static Date remindAt(String value) {
        Date d;
        try {
            d = format().parse(value == null ? "" : value);
        } catch (ParseException e) {
            throw new Refusal(400, "Invalid remindAt (" + DATE_FORMAT + "): " + value);
        }
        if (!d.after(new Date())) throw new Refusal(400, "The reminder time has already passed");
        return d;
    }

    private Reminder create(User creator, User receiver, Date at, String message) {
        if (message == null || message.trim().isEmpty()) throw new Refusal(400, "The message is empty");
        Reminder r = new Reminder();
        r.id = reminders.size() + 1;
        r.room = roomOf(creator, receiver);
        r.message = message;
        r.remindAt = at;
        r.createdAt = new Date();
        r.createdBy = creator;
        r.statuses.add(status(creator, "ACCEPTED"));
        r.statuses.add(status(receiver, "REQUESTED"));
        reminders.put(r.id, r);
        notice("201", receiver, creator, r);
        return r;
    }

    private Status status(User u, String value) {
        Status s = new Status();
        s.id = nextStatusId++;
        s.user = u;
        s.status = value;
        return s;
    }

    private Reminder act(User me, long reminderId, String status) {
        Reminder r = visible(me, reminderId);
        for (Status s : r.statuses) if (s.user == me) s.status = status;
        String type = status.equals("ACCEPTED") ? "202" : status.equals("REJECTED") ? "203" : "204";
        if (r.createdBy != me) notice(type, r.createdBy, me, r);
        return r;
    }

    private Reminder find(long id) {
        Reminder r = reminders.get(id);
        if (r == null) throw new IllegalArgumentException("No reminder " + id);
        return r;
    }

    private Reminder visible(User me, long id) {
        Reminder r = reminders.get(id);
        if (r == null || !participant(r, me)) throw new Refusal(404, "Reminder not found");
        return r;
    }

    private static boolean participant(Reminder r, User u) {
        for (Status s : r.statuses) if (s.user == u) return true;
        return false;
    }

    private void notice(String type, User to, User sender, Reminder r) {
        Notice n = new Notice();
        n.id = nextNoticeId++;
        n.type = type;
        n.createdAt = new Date();
        n.to = to;
        n.sender = sender;
        n.reminder = r;
        notices.add(n);
    }

    private long activeCount(Room room) {
        long now = System.currentTimeMillis(), count = 0;
        for (Reminder r : reminders.values()) {
            if (r.room != room || r.remindAt.getTime() <= now) continue;
            boolean open = true;
            for (Status s : r.statuses) open &= !s.status.equals("REJECTED") && !s.status.equals("COMPLETED");
            if (open) count++;
        }
        return count;
    }

    /** The room's latest reminder time (or creation time); the room's own creation time if it has none. */
    private Date latest(Room room, boolean created) {
        Date best = null;
        for (Reminder r : reminders.values()) {
            Date d = created ? r.createdAt : r.remindAt;
            if (r.room == room && (best == null || d.after(best))) best = d;
        }
        return best == null ? room.createdAt : best;
    }

    // ---- JSON shapes ----

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getDefault());
        f.setLenient(false);
        return f;
    }

    private static Map<String, Object> userMap(User u) {
        return map("id", u.id, "name", u.name, "fbId", u.fbId);
    }

    private Map<String, Object> roomMap(Room r, User me) {
        List<Object> two = Arrays.asList(userMap(r.a == me ? r.b : r.a), userMap(me));
        return map("id", r.id, "users", two, "activeCount", activeCount(r),
                "latestRemindAt", format().format(latest(r, false)),
                "latestCreatedAt", format().format(latest(r, true)));
    }

    private static Map<String, Object> reminderMap(Reminder r) {
        List<Object> statuses = new ArrayList<>();
        for (Status s : r.statuses) statuses.add(map("id", s.id, "user", userMap(s.user), "status", s.status));
        return map("id", r.id, "message", r.message, "remindAt", format().format(r.remindAt),
                "createdBy", userMap(r.createdBy), "statuses", statuses);
    }

    private static Map<String, Object> noticeMap(Notice n) {
        return map("id", n.id, "type", n.type, "createdAt", format().format(n.createdAt),
                "sender", userMap(n.sender), "message", reminderMap(n.reminder));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Object[] one(Object result) { return new Object[]{result, map()}; }

    private static Object[] list(List<Object> result, Object... meta) {
        Map<String, Object> m = map(meta);
        m.put("count", result.size());
        return new Object[]{result, m};
    }

    private static long num(Map<String, String> q, String key, Long fallback) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) {
            if (fallback == null) throw new Refusal(400, "Missing " + key);
            return fallback;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, "Invalid " + key + ": " + v);
        }
    }

    private static String write(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 60x60 PNG in one bright colour made from the fbId (hues kept off the red-orange band Palette skips). */
    private synchronized byte[] picture(String fbId) throws IOException {
        byte[] png = pictures.get(fbId);
        if (png != null) return png;
        System.setProperty("java.awt.headless", "true");
        float hue = (40 + Math.floorMod(fbId.hashCode() * 7919, 320)) / 360f;
        int rgb = Color.HSBtoRGB(hue, 0.55f, 0.98f);
        BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 60; y++) for (int x = 0; x < 60; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        pictures.put(fbId, out.toByteArray());
        return out.toByteArray();
    }
}
