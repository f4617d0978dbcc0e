// Stand-in for the customer-service backend's HTTP API (127.0.0.1:1323, and the feedback API of
// the second host on port 80): token, settings, offline count, uploads served back, chat history
// and rating, and the advice, appeal and report forms with their histories, kept in memory; each
// submission is printed with its id, for the service staff to answer.
package csbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class HttpApi {

    public static final int PORT = 1323;
    private static HttpServer server;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final List<JSONObject> advises = new ArrayList<>(), appeals = new ArrayList<>(), reports = new ArrayList<>(),
            ratings = new ArrayList<>(), uplogs = new ArrayList<>();
    private static int lastId;

    private HttpApi() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        server.createContext("/", handler);
        server.start();
        try {
            HttpServer feedback = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            feedback.createContext("/api/v2/index.php", handler);
            feedback.start();
        } catch (IOException e) {
            System.err.println("csbackend: no feedback API on port 80: " + e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            }
            Object reply;
            synchronized (HttpApi.class) {
                reply = route(ex.getRequestMethod(), path, q, type, body);
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("desc", "ok");
    }

    private static JSONObject fail(String desc) throws Exception {
        return new JSONObject().put("code", 1).put("desc", desc);
    }

    private static boolean blank(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.optString(key).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject list(List<JSONObject> all, Map<String, String> q) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject item : all) {
            if (item.optString("gid").equals(q.get("gid")) && item.optString("client_id").equals(q.get("client_id"))) {
                data.put(item);
            }
        }
        return ok().put("data", data);
    }

    private static JSONObject submit(List<JSONObject> all, JSONObject item) throws Exception {
        item.put("id", ++lastId).put("clock", System.currentTimeMillis() / 1000).put("reply", "");
        all.add(item);
        System.out.println("csbackend: " + (all == advises ? "advise" : all == appeals ? "appeal" : "report") + " " + lastId + " received");
        return ok().put("id", lastId);
    }

    private static JSONObject find(List<JSONObject> all, int id) {
        for (JSONObject item : all) {
            if (item.optInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    private static Object route(String method, String path, Map<String, String> q, String type, byte[] body) throws Exception {
        String[] p = path.substring(1).split("/");
        JSONObject json = type.startsWith("application/json") ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null;
        switch (p[0]) {
            case "auth":
                return ok().put("token", "token-" + q.get("gid") + "-" + q.get("site_id") + "-" + q.get("station_id"));
            case "client":
                return ok().put("data", new JSONObject().put("modules", new JSONObject().put("advise", 1).put("appeal", 1)
                        .put("report", 1).put("chat", 1).put("bot", 0)));
            case "offmsgnum":
                return ok().put("num", ChatService.heldCount(q.get("fid")));
            case "upload":
                if ("GET".equals(method)) {
                    return files.get(path.substring(1));
                }
                return upload(type, body);
            case "uplog":
                uplogs.add(json);
                return ok();
            case "chat":
                if ("rating".equals(p[1])) {
                    if (json.optInt("respond_rating") < 1 || json.optInt("attitude_rating") < 1 || json.optInt("experience_rating") < 1) {
                        return fail("ratings are 1 to 5");
                    }
                    ratings.add(json);
                    return ok();
                }
                return chatHistory(q);
            case "advise":
                if (p.length == 1) {
                    return blank(json, "gid", "client_id", "content") ? fail("content is empty") : submit(advises, json.put("replies", new JSONArray()));
                } else if ("history".equals(p[1])) {
                    return list(advises, q);
                } else if ("feedback".equals(p[2])) {
                    JSONObject reply = findReply(Integer.parseInt(p[3]), Integer.parseInt(p[4]));
                    if (reply == null) {
                        return fail("no such reply");
                    }
                    reply.put("is_resolved", json.optInt("is_resolved")).put("rating", json.optInt("rating"));
                    System.out.println("csbackend: reply " + p[4] + " to advise " + p[3] + " rated " + json.optInt("rating"));
                    return ok();
                }
                JSONObject advise = find(advises, json.optInt("advise_id"));
                if (advise == null || blank(json, "reply")) {
                    return fail("no such advice or empty reply");
                }
                addReply(advise, 1, json.optString("reply"));
                return ok();
            case "appeal":
                if (p.length == 1) {
                    if (blank(json, "gid", "client_id", "lost_mid", "lost_time")) {
                        return fail("stolen id and time are needed");
                    }
                    for (JSONObject pending : appeals) {
                        if ("0".equals(pending.optString("status")) && pending.optString("client_id").equals(json.optString("client_id"))
                                && pending.optString("lost_mid").equals(json.optString("lost_mid"))) {
                            return fail("an appeal for this id is under review");
                        }
                    }
                    return submit(appeals, json.put("status", "0").put("err_info", ""));
                } else if ("history".equals(p[1])) {
                    return list(appeals, q);
                } else if ("tag".equals(p[1])) {
                    return ok().put("data", new JSONArray().put(new JSONObject().put("tag", "status5")
                            .put("lang_text", "Your appeal for #1 is approved, #0 chips are returned.")));
                }
                JSONObject appeal = find(appeals, Integer.parseInt(p[1]));
                if (appeal == null || blank(json, "lost_mid", "lost_time")) {
                    return fail("no such appeal or missing fields");
                }
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    appeal.put(key, json.get(key));
                }
                appeal.put("status", "0").put("err_info", "");
                System.out.println("csbackend: appeal " + p[1] + " resubmitted");
                return ok();
            case "report":
                if (p.length == 1) {
                    return blank(json, "gid", "client_id", "report_content") ? fail("content is empty") : submit(reports, json);
                }
                return list(reports, q);
            case "api":
                return feedback(q);
            default:
                return null;
        }
    }

    private static JSONObject findReply(int adviseId, int replyId) {
        JSONObject advise = find(advises, adviseId);
        JSONArray replies = advise == null ? new JSONArray() : advise.optJSONArray("replies");
        for (int i = 0; i < replies.length(); i++) {
            if (replies.optJSONObject(i).optInt("reply_id") == replyId) {
                return replies.optJSONObject(i);
            }
        }
        return null;
    }

    private static void addReply(JSONObject advise, int fromClient, String text) throws Exception {
        advise.getJSONArray("replies").put(new JSONObject().put("reply_id", ++lastId).put("advise_id", advise.getInt("id"))
                .put("from_client", fromClient).put("reply", text).put("reply_clock", System.currentTimeMillis() / 1000)
                .put("is_resolved", 0).put("rating", 0).put("received", fromClient));
        if (fromClient == 0) {
            advise.put("reply", text);
        }
    }

    /** The service answers an advice: the reply shows in its history and counts as not yet received. */
    public static synchronized void answerAdvise(int adviseId, String text) throws Exception {
        addReply(find(advises, adviseId), 0, text);
    }

    /** The service answers an appeal or a report with a status (appeals) and a text. */
    public static synchronized void answer(String form, int id, String status, String text) throws Exception {
        answer(form, id, status, text, "");
    }

    /** The service answers, and sends an appeal back with the fields to fix ("ip,lost_chip") as err_info. */
    public static synchronized void answer(String form, int id, String status, String text, String fieldsToFix) throws Exception {
        JSONObject item = find("appeal".equals(form) ? appeals : reports, id);
        item.put("reply", text).put("status", status).put("err_info", fieldsToFix);
    }

    public static synchronized List<JSONObject> ratings() {
        return new ArrayList<>(ratings);
    }

    private static JSONObject feedback(Map<String, String> q) throws Exception {
        String action = String.valueOf(q.get("action"));
        boolean unread = false;
        for (JSONObject advise : advises) {
            if (advise.optString("gid").equals(q.get("gid")) && advise.optString("client_id").equals(q.get("cid"))) {
                JSONArray replies = advise.getJSONArray("replies");
                for (int i = 0; i < replies.length(); i++) {
                    if (action.endsWith("markAsReceived") && String.valueOf(advise.getInt("id")).equals(q.get("advice_id"))) {
                        replies.getJSONObject(i).put("received", 1);
                    }
                    unread |= replies.getJSONObject(i).optInt("received") == 0;
                }
            }
        }
        if (action.endsWith("isReceived")) {
            return new JSONObject().put("ret", 200).put("data", unread).put("msg", "ok");
        } else if (action.endsWith("markAsReceived")) {
            return new JSONObject().put("ret", 200).put("data", true).put("msg", "ok");
        }
        return new JSONObject().put("ret", 400).put("data", false).put("msg", "unknown action " + action);
    }

    private static JSONObject chatHistory(Map<String, String> q) throws Exception {
        String seq = q.get("seq_id");
        long before = seq == null || seq.isEmpty() ? 0 : Long.parseLong(seq);
        String limit = q.get("limit");
        JSONArray data = new JSONArray();
        for (ChatService.Line line : ChatService.history(q.get("gid") + "/" + q.get("site_id") + "/" + q.get("client_id"), before,
                limit == null ? 10 : Integer.parseInt(limit))) {
            data.put(new JSONObject().put("id", data.length() + 1).put("session_id", line.sessionId)
                    .put("service_id", q.get("gid") + "/" + ChatService.SITE + "/" + ChatService.STATION)
                    .put("from_client", line.fromClient ? 1 : 0).put("seq_id", line.seqId).put("msg_type", line.type)
                    .put("msg", line.msg).put("clock", line.seqId / 1000));
        }
        return ok().put("data", data);
    }

    /** Keeps the "file" part of a multipart body; it is served back at the returned path. */
    private static JSONObject upload(String type, byte[] body) throws Exception {
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String sep = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.contains("name=\"file\"")) {
                continue;
            }
            String headers = part.substring(0, head);
            int fn = headers.indexOf("filename=\"");
            String name = fn < 0 ? "file" : headers.substring(fn + 10, headers.indexOf('"', fn + 10));
            String content = part.substring(head + 4, part.length() - 2);
            String path = "upload/" + (++lastId) + "_" + name;
            files.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
            return ok().put("file", path);
        }
        return fail("no file");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
