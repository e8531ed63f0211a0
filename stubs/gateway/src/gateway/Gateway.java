/*
 * Stand-in for the factory gateway (the boxes on the machines and the responder to the app's
 * requests), which can't be had here. It talks MQTT through the broker, one topic per platform,
 * keeping its state in <data dir>/<platform>/: ips.json (the machine IP table), macro.txt (the
 * macro text) and status.json (the machines' status, a JSON array of DeviceStatus objects).
 * Requests: 100 -> 101 the IP table; 102 -> 103 after storing the new table, 104 when the content
 * is not a list of {id, ip} with IPv4 addresses; 200 -> 201 the macro text; 202 -> 203 after storing it, 204 when it
 * is empty. Each reply carries the requester's userId. Every second status.json is published as
 * packet 998.
 *
 * Run: java -cp <class path> gateway.Gateway <data dir> <broker, tcp://host:port>
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Message;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Gateway {
    private static final Gson GSON = new Gson();

    private final Path dir;
    private final BlockingConnection connection;

    Gateway(Path dir, BlockingConnection connection) {
        this.dir = dir;
        this.connection = connection;
    }

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args[0]);
        MQTT mqtt = new MQTT();
        mqtt.setHost(args[1]);
        BlockingConnection requests = mqtt.blockingConnection();
        requests.connect();
        List<Topic> topics = new ArrayList<>();
        for (File platform : dir.toFile().listFiles(File::isDirectory)) {
            topics.add(new Topic(platform.getName(), QoS.AT_LEAST_ONCE));
        }
        requests.subscribe(topics.toArray(new Topic[0]));
        BlockingConnection status = mqtt.blockingConnection();
        status.connect();
        new Thread(() -> new Gateway(dir, status).publishStatus(topics), "status").start();
        System.out.println("Gateway stand-in on " + args[1] + ", platforms " + topics.size() + ", data in " + dir);
        Gateway gateway = new Gateway(dir, requests);
        while (true) {
            Message message = requests.receive();
            message.ack();
            gateway.answer(message.getTopic(), new String(message.getPayload(), StandardCharsets.UTF_8));
        }
    }

    private void publishStatus(List<Topic> topics) {
        while (true) {
            try {
                for (Topic topic : topics) {
                    Path file = dir.resolve(topic.name().toString()).resolve("status.json");
                    if (Files.exists(file)) publish(topic.name().toString(), 998, null, Files.readString(file));
                }
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void answer(String platform, String payload) throws Exception {
        JsonObject packet;
        try {
            packet = GSON.fromJson(payload, JsonObject.class);
        } catch (JsonParseException e) {
            return;
        }
        if (packet == null || !packet.has("type")) return;
        String userId = packet.has("userId") ? packet.get("userId").getAsString() : null;
        String content = packet.has("content") ? packet.get("content").getAsString() : null;
        Path ips = dir.resolve(platform).resolve("ips.json");
        Path macro = dir.resolve(platform).resolve("macro.txt");
        switch (packet.get("type").getAsInt()) {
            case 100:
                publish(platform, 101, userId, Files.exists(ips) ? Files.readString(ips) : "[]");
                break;
            case 102:
                if (isIpTable(content)) {
                    Files.writeString(ips, content);
                    publish(platform, 103, userId, content);
                } else {
                    publish(platform, 104, userId, content);
                }
                break;
            case 200:
                publish(platform, 201, userId, Files.exists(macro) ? Files.readString(macro) : "");
                break;
            case 202:
                if (content != null && !content.trim().isEmpty()) {
                    Files.writeString(macro, content);
                    publish(platform, 203, userId, content);
                } else {
                    publish(platform, 204, userId, content);
                }
                break;
            default:
                // the gateway's own packets and the status come back on the same topic
                break;
        }
    }

    private static boolean isIpTable(String content) {
        try {
            JsonArray table = GSON.fromJson(content, JsonArray.class);
            if (table == null) return false;
            for (JsonElement row : table) {
                if (!row.isJsonObject() || !row.getAsJsonObject().has("id") || !row.getAsJsonObject().has("ip")
                        || !row.getAsJsonObject().get("ip").getAsString().matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)")) {
                    return false;
                }
            }
            return true;
        } catch (JsonParseException | IllegalStateException e) {
            return false;
        }
    }

    private void publish(String platform, int type, String userId, String content) throws Exception {
        JsonObject packet = new JsonObject();
        packet.addProperty("type", type);
        if (userId != null) packet.addProperty("userId", userId);
        if (content != null) packet.addProperty("content", content);
        synchronized (connection) {
            connection.publish(platform, packet.toString().getBytes(StandardCharsets.UTF_8), QoS.AT_LEAST_ONCE, false);
        }
    }
}
