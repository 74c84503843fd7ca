/*
 * Stand-in for Ably's realtime service, which can't be had here: a WebSocket server speaking
 * Ably's protocol in JSON. It accepts a client holding the right key (CONNECTED), attaches it
 * to channels (ATTACH, then ATTACHED) and relays a message published on a channel to every
 * client attached to it, acknowledging it to the publisher.
 */
package standin;

import com.google.gson.Gson;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ConnectionDetails;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Message;
import io.ably.lib.types.ProtocolMessage;
import io.ably.lib.types.ProtocolMessage.Action;
import io.ably.lib.types.ProtocolSerializer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class Realtime extends WebSocketServer {

    private final String key;
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
    private final AtomicInteger serial = new AtomicInteger();

    public Realtime(int port, String key) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.key = key;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // Only the key parameter is read; Ably also honours parameters such as resume, so a client
        // reconnecting here always gets a fresh connection id instead of resuming its old
        // connection.
        String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        String givenKey = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("key=")) {
                givenKey = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
            }
        }
        if (!key.equals(givenKey)) {
            ProtocolMessage error = new ProtocolMessage(Action.error);
            error.error = new ErrorInfo("Invalid key", 401, 40101);
            send(conn, error);
            conn.close();
            return;
        }
        String id = "connection-" + serial.incrementAndGet();
        ProtocolMessage connected = new ProtocolMessage(Action.connected);
        connected.connectionId = id;
        connected.connectionDetails = new Gson().fromJson("{\"connectionKey\":\"" + id
                + "\",\"maxIdleInterval\":15000,\"connectionStateTtl\":120000,\"maxMessageSize\":65536}", ConnectionDetails.class);
        send(conn, connected);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        onMessage(conn, StandardCharsets.UTF_8.decode(frame).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        try {
            ProtocolMessage message = ProtocolSerializer.fromJSON(text);
            switch (message.action) {
                case attach:
                    channels.computeIfAbsent(message.channel, c -> ConcurrentHashMap.newKeySet()).add(conn);
                    send(conn, new ProtocolMessage(Action.attached, message.channel));
                    break;
                case detach:
                    channels.getOrDefault(message.channel, ConcurrentHashMap.newKeySet()).remove(conn);
                    send(conn, new ProtocolMessage(Action.detached, message.channel));
                    break;
                case message:
                    ProtocolMessage relayed = new ProtocolMessage(Action.message, message.channel);
                    relayed.id = "message-" + serial.incrementAndGet();
                    relayed.timestamp = System.currentTimeMillis();
                    relayed.messages = message.messages;
                    for (Message m : relayed.messages) {
                        m.timestamp = relayed.timestamp;
                    }
                    for (WebSocket client : channels.getOrDefault(message.channel, ConcurrentHashMap.newKeySet())) {
                        send(client, relayed);
                    }
                    ProtocolMessage ack = new ProtocolMessage(Action.ack);
                    ack.msgSerial = message.msgSerial;
                    ack.count = 1;
                    send(conn, ack);
                    break;
                case heartbeat:
                    send(conn, new ProtocolMessage(Action.heartbeat));
                    break;
                case close:
                    send(conn, new ProtocolMessage(Action.closed));
                    conn.close();
                    break;
                // Other actions, presence and sync included, get no answer and are not relayed
                // here, whereas Ably processes presence and broadcasts it to the channel.
                default:
                    break;
            }
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    private void send(WebSocket conn, ProtocolMessage message) {
        try {
            conn.send(new String(ProtocolSerializer.writeJSON(message), StandardCharsets.UTF_8));
        } catch (AblyException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> clients : channels.values()) {
            clients.remove(conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
    }
}
