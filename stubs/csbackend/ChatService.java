// Stand-in for the customer-service chat backend's service side: one agent that answers the
// chat client's BoyimProto requests over the broker (login, chat ready, chat, logout), prints each
// client that logs in, and can hold messages for a client that is away or end its session.
package csbackend;

import com.lanveria.customer.service.domain.BoyimProto;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ChatService {

    /** The agent's site and station; its gid is the client's, so its fid is "{gid}/0/1001". */
    public static final String SITE = "0", STATION = "1001", NICKNAME = "Agent Lin";
    public static final String GREETING = "Hello, what can I do for you?";

    /** A chat message as the history keeps it. */
    public static final class Line {
        public final String sessionId, msg;
        public final boolean fromClient;
        public final long seqId;
        public final int type;

        Line(String sessionId, boolean fromClient, long seqId, int type, String msg) {
            this.sessionId = sessionId;
            this.fromClient = fromClient;
            this.seqId = seqId;
            this.type = type;
            this.msg = msg;
        }
    }

    private static MqttAsyncClient client;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, List<Line>> histories = new HashMap<>();
    private static final Map<String, List<Line>> held = new HashMap<>();
    private static int queueAhead, sessionCount;
    private static long lastSeq;

    private ChatService() {
    }

    /** Connects to the broker (again, after it was stopped) and listens on the topics the clients publish to. */
    public static synchronized void start() throws Exception {
        if (client != null && client.isConnected()) {
            return;
        }
        if (client != null) {
            try {
                client.close(true);
            } catch (Exception e) {
                // the lost connection is dropped all the same
            }
        }
        MqttAsyncClient c = new MqttAsyncClient("tcp://127.0.0.1:" + Broker.PORT, "csbackend/service/" + STATION, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        c.connect(options).waitForCompletion(10000);
        IMqttMessageListener listener = new IMqttMessageListener() {
            @Override
            public void messageArrived(final String topic, MqttMessage message) {
                final byte[] payload = message.getPayload();
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handle(topic, payload);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        String[] topics = {"+/+/+/act/login", "+/+/+/act/logout", "+/" + SITE + "/" + STATION + "/msg/chatready",
                "+/" + SITE + "/" + STATION + "/msg/chat"};
        c.subscribe(topics, new int[]{1, 1, 1, 1}, null, null, new IMqttMessageListener[]{listener, listener, listener, listener})
                .waitForCompletion(10000);
        client = c;
    }

    private static String clientId(BoyimProto.Header h) {
        return h.getGid() + "/" + h.getSiteId() + "/" + h.getStationId();
    }

    private static synchronized void handle(String topic, byte[] payload) throws Exception {
        if (topic.endsWith("/act/login")) {
            BoyimProto.LoginRequest login = BoyimProto.LoginRequest.parseFrom(payload);
            String id = clientId(login.getHeader());
            if (!sessions.containsKey(id)) {
                sessions.put(id, "session-" + (++sessionCount));
                System.out.println("csbackend: client " + id + " logged in");
            }
            String session = sessions.get(id);
            List<Line> waiting = held.remove(id);
            BoyimProto.LoginResponse.Builder resp = BoyimProto.LoginResponse.newBuilder().setServiceGid(login.getHeader().getGid())
                    .setServiceSiteId(SITE).setServiceStationId(STATION).setSessionId(session);
            if (queueAhead > 0) {
                send(id, "loginresp", resp.clone().setCode(4).setWaitCount(queueAhead).build().toByteArray());
                queueAhead = 0;
            }
            send(id, "loginresp", resp.setCode(1).setOffmsgNum(waiting == null ? 0 : waiting.size()).build().toByteArray());
            if (waiting != null) {
                for (Line line : waiting) {
                    send(id, "chatoff", chat(line).toByteArray());
                    log(id, line);
                }
            }
        } else if (topic.endsWith("/msg/chatready")) {
            BoyimProto.ChatReadyRequest ready = BoyimProto.ChatReadyRequest.parseFrom(payload);
            String id = clientId(ready.getHeader());
            String info = new JSONObject().put("nickname", NICKNAME).put("avatarUri", "").put("ext", "").toString();
            send(id, "chatreadyresp", BoyimProto.ChatReadyResponse.newBuilder().setCode(1).setServiceInfo(info).build().toByteArray());
            say(id, 1, GREETING);
        } else if (topic.endsWith("/msg/chat")) {
            BoyimProto.ChatMessage chat = BoyimProto.ChatMessage.parseFrom(payload);
            String id = clientId(chat.getHeader());
            int type = Integer.parseInt(chat.getType());
            log(id, new Line(chat.getSessionId(), true, chat.getSeqId(), type, chat.getMsg()));
            say(id, 1, type == 1 ? "You said: " + chat.getMsg() : type == 2 ? "Thanks for the picture." : "Thanks for the voice message.");
        } else if (topic.endsWith("/act/logout")) {
            sessions.remove(clientId(BoyimProto.LogoutMessage.parseFrom(payload).getHeader()));
        }
    }

    private static BoyimProto.ChatMessage chat(Line line) {
        return BoyimProto.ChatMessage.newBuilder().setSessionId(line.sessionId).setSeqId(line.seqId)
                .setType(String.valueOf(line.type)).setMsg(line.msg).build();
    }

    private static void log(String id, Line line) {
        lines(histories, id).add(line);
    }

    private static List<Line> lines(Map<String, List<Line>> all, String clientId) {
        if (!all.containsKey(clientId)) {
            all.put(clientId, new ArrayList<Line>());
        }
        return all.get(clientId);
    }

    private static long nextSeq() {
        lastSeq = Math.max(lastSeq + 1, System.currentTimeMillis());
        return lastSeq;
    }

    private static void send(String clientId, String suffix, byte[] payload) throws Exception {
        client.publish(clientId + "/msg/" + suffix, payload, 1, false);
    }

    /** The agent sends a message (type 1 text, 2 picture URL, 3 voice URL); held while the client has no session. */
    public static synchronized void say(String clientId, int type, String msg) throws Exception {
        String session = sessions.get(clientId);
        Line line = new Line(session == null ? "" : session, false, nextSeq(), type, msg);
        if (session == null) {
            lines(held, clientId).add(line);
            return;
        }
        log(clientId, line);
        send(clientId, "chat", chat(line).toByteArray());
    }

    /** The next login waits behind this many clients first. */
    public static synchronized void queue(int ahead) {
        queueAhead = ahead;
    }

    /** The agent ends the client's session: an end notice, then a logout. */
    public static synchronized void end(String clientId) throws Exception {
        String session = String.valueOf(sessions.remove(clientId));
        String[] ids = clientId.split("/");
        send(clientId, "end", BoyimProto.EndSession.newBuilder().setSessionId(session).setClientGid(ids[0]).setClientSiteId(ids[1])
                .setClientStationId(ids[2]).setEndType(4).build().toByteArray());
        send(clientId, "logout", BoyimProto.LogoutMessage.newBuilder().setSessionId(session).setServiceGid(ids[0]).setServiceSiteId(SITE)
                .setServiceStationId(STATION).setClock(System.currentTimeMillis()).setEndType(4).build().toByteArray());
    }

    /** Messages held for a client that is away. */
    public static synchronized int heldCount(String clientId) {
        List<Line> lines = held.get(clientId);
        return lines == null ? 0 : lines.size();
    }

    /** The client's chat before seqId (all when 0), newest first, at most limit lines. */
    public static synchronized List<Line> history(String clientId, long before, int limit) {
        List<Line> result = new ArrayList<>();
        List<Line> lines = histories.getOrDefault(clientId, new ArrayList<>());
        for (int i = lines.size() - 1; i >= 0 && result.size() < limit; i--) {
            if (before == 0 || lines.get(i).seqId < before) {
                result.add(lines.get(i));
            }
        }
        return result;
    }
}
