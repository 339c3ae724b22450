package pushserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

/**
 * Stand-in for the push library's receiver server (host push.example, the *.ctl endpoints that
 * push.core.PushClient posts to) and for the push operator's sending side, which can't be had
 * here. The broker is a served one: Moquette, started in this process on a loopback port that the
 * registration and configuration replies hand to the app. The HTTP side is a small server on the
 * loopback that the app reaches as its HTTP proxy (http.proxyHost / http.proxyPort), as it reaches
 * the API stand-in; requests for other hosts go to that stand-in when one is given.
 *
 * It issues AUTHKEYs and refuses unknown ones (40100), registers devices under a PSID it allocates
 * (UPNS) or the token it is given (GCM), keeps group memberships per user (CUID), records the
 * acknowledgements, and sends an alert to a group or a PSID by publishing it on each PSID's topic.
 * The broker lets in a registered PSID only, with the password the library derives from it.
 * POST /alert (target, locations and the texts per language) sends one; GET /state shows it all.
 * FCM messages (POST /fcm: "to", a token or "/topics/<name>", and the data) are only recorded:
 * there is no FCM here, and the host that runs the app hands them over (GET /fcm?from=N lists
 * those from the Nth on).
 */
public class PushServer {
	public static final String HOST = "push.example";
	static final String[] TEXT_KEYS = {"english", "china", "china_tw", "japan", "viet", "thai"};
	static final Gson GSON = new Gson();

	final HttpServer http;
	public final Server broker = new Server();
	final ApiServer api;
	final SecureRandom random = new SecureRandom();
	/** AUTHKEY → the CUID, PSID and APP_ID it was issued for */
	public final Map<String, Map<String, String>> authKeys = new ConcurrentHashMap<>();
	/** PSID → the device's registration parameters */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
	/** GROUPSEQ → CUIDs of the users in the group */
	public final Map<String, Set<String>> groups = new ConcurrentHashMap<>();
	/** acknowledgements: the endpoint ("sent_ack" or "send_result") and the parameters */
	public final List<Map<String, String>> acks = new CopyOnWriteArrayList<>();
	/** FCM messages sent: "to" and the data */
	public final List<Map<String, String>> fcm = new CopyOnWriteArrayList<>();
	/** PSIDs that subscribed to their topic on the broker */
	public final Set<String> subscribed = ConcurrentHashMap.newKeySet();
	/** endpoints served, in order */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** prints each request and its answer when set */
	public boolean log;
	int seqNo;

	/** Starts the broker and the HTTP side on the given port (0: any); api may be null. */
	public PushServer(int port, ApiServer api) throws IOException {
		this.api = api;
		Properties props = new Properties();
		props.setProperty("host", "127.0.0.1");
		props.setProperty("port", "0");
		props.setProperty("websocket_port", "disabled");
		props.setProperty("persistence_enabled", "false");
		props.setProperty("telemetry_enabled", "false");
		props.setProperty("allow_anonymous", "false");
		props.setProperty("immediate_buffer_flush", "true");
		broker.startServer(new MemoryConfig(props), List.of(new AbstractInterceptHandler() {
			@Override
			public String getID() {
				return "pushserver";
			}

			@Override
			public void onSubscribe(InterceptSubscribeMessage message) {
				if (message.getClientID().equals(message.getTopicFilter())) subscribed.add(message.getClientID());
				if (log) System.out.println("MQTT " + message.getClientID() + " subscribed to " + message.getTopicFilter());
			}

			@Override
			public void onSessionLoopError(Throwable error) {
				error.printStackTrace();
			}
		}), null, (clientId, username, password) -> devices.containsKey(clientId) && clientId.equals(username) && password != null
				&& Integer.toHexString(clientId.hashCode()).equals(new String(password, StandardCharsets.UTF_8)), null);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public int brokerPort() {
		return broker.getPort();
	}

	public void stop() {
		http.stop(0);
		broker.stopServer();
		if (api != null) api.stop();
	}

	void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
		String path = uri.getPath();
		if (!host.equals(HOST) && api != null && !path.matches("/(alert|state|fcm)")) {
			api.serve(exchange);
			return;
		}
		Map<String, String> params = ApiServer.parse(uri.getRawQuery());
		params.putAll(ApiServer.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String endpoint = path.substring(1);
		requests.add(endpoint);
		JsonObject answer;
		synchronized (this) {
			answer = host.equals(HOST) ? receiver(endpoint, params) : admin(endpoint, params);
		}
		String body = answer == null ? "" : answer.toString();
		if (log && !path.equals("/fcm")) System.out.println(exchange.getRequestMethod() + " " + host + path + " " + params + " -> " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** the receiver server's endpoints; null for an unknown one */
	JsonObject receiver(String endpoint, Map<String, String> p) {
		switch (endpoint) {
			case "asking_authorization.ctl": {
				String key = newId(16);
				authKeys.put(key, Map.of("CUID", p.getOrDefault("CUID", ""), "PSID", p.getOrDefault("PSID", ""), "APP_ID", p.getOrDefault("APP_ID", "")));
				return ok(row("AUTHKEY", key));
			}
			case "rcv_register_sent_ack.ctl":
			case "rcv_register_send_result.ctl": {
				Map<String, String> ack = new LinkedHashMap<>(p);
				ack.put("ACK", endpoint.contains("sent_ack") ? "sent_ack" : "send_result");
				acks.add(ack);
				return ok(null);
			}
		}
		if (!authKeys.containsKey(p.getOrDefault("AUTHKEY", ""))) return error("40100", "unknown AUTHKEY");
		switch (endpoint) {
			case "new_rcv_register_service_and_user.ctl":
			case "rcv_register_service.ctl":
				return register(p);
			case "rcv_register_usergroup_user.ctl":
			case "rcv_delete_usergroup_user.ctl": {
				String cuid = p.getOrDefault("CUID", "");
				String group = p.getOrDefault("GROUPSEQ", "");
				if (cuid.isEmpty() || group.isEmpty()) return error("1001", "CUID and GROUPSEQ are needed");
				if (endpoint.startsWith("rcv_register")) groups.computeIfAbsent(group, g -> ConcurrentHashMap.newKeySet()).add(cuid);
				else if (groups.containsKey(group)) groups.get(group).remove(cuid);
				return ok(null);
			}
			case "rcv_comm_configuration.ctl": {
				if (!devices.containsKey(p.getOrDefault("PSID", ""))) return error("500", "unknown PSID");
				JsonObject body = new JsonObject();
				body.addProperty("RECONNECT_PERIOD", 10);
				body.addProperty("KEEPALIVE_PERIOD", 3);
				body.addProperty("SERVICE_STOP", "N");
				body.addProperty("VERSION", "4.1");
				body.addProperty("CONNECT_IP", "127.0.0.1");
				body.addProperty("CONNECT_PORT", String.valueOf(brokerPort()));
				return ok(body);
			}
			case "reAllocateUpns.ctl": {
				JsonObject body = new JsonObject();
				body.addProperty("UPNSIP", "127.0.0.1");
				body.addProperty("PORT", String.valueOf(brokerPort()));
				return ok(body);
			}
		}
		return null;
	}

	/**
	 * Registers the device and its user. A UPNS device keeps the PSID it sends when it is known
	 * here, else the one its DEVICE_ID had, else it gets a new one; a GCM device's PSID is its token,
	 * which replaces the token its DEVICE_ID had.
	 */
	JsonObject register(Map<String, String> p) {
		String pnsId = p.getOrDefault("PNSID", "");
		String psid = p.getOrDefault("PSID", "");
		String deviceId = p.getOrDefault("DEVICE_ID", "");
		boolean gcm = pnsId.equals("GCM");
		if (gcm && psid.isEmpty()) return error("1002", "token is empty");
		if (!gcm && !devices.containsKey(psid)) {
			psid = null;
			for (Map<String, String> device : devices.values()) {
				if (device.get("DEVICE_ID").equals(deviceId) && device.get("PNSID").equals(pnsId)) psid = device.get("PSID");
			}
			if (psid == null) psid = newId(10);
		}
		if (gcm) devices.values().removeIf(device -> device.get("DEVICE_ID").equals(deviceId) && device.get("PNSID").equals("GCM"));
		Map<String, String> device = new LinkedHashMap<>();
		for (String name : new String[] {"PNSID", "DEVICE_ID", "DEVICE_TYPE", "APP_ID", "DEVICE_MD", "OS_VER", "APP_VER"}) {
			device.put(name, p.getOrDefault(name, ""));
		}
		// CUID and CNAME come URL-encoded by the client, then form-encoded
		device.put("CUID", URLDecoder.decode(p.getOrDefault("CUID", ""), StandardCharsets.UTF_8));
		device.put("CNAME", URLDecoder.decode(p.getOrDefault("CNAME", ""), StandardCharsets.UTF_8));
		device.put("PSID", psid);
		devices.put(psid, device);
		JsonObject body = new JsonObject();
		body.addProperty("AUTHKEY", p.get("AUTHKEY"));
		body.addProperty("PSID", psid);
		if (!gcm) {
			body.addProperty("UPNSIP", "127.0.0.1");
			body.addProperty("PORT", String.valueOf(brokerPort()));
		}
		JsonArray rows = new JsonArray();
		rows.add(body);
		return ok(rows);
	}

	/** POST /alert sends an alert; GET /state shows the server's records; /fcm sends or lists FCM messages */
	JsonObject admin(String endpoint, Map<String, String> p) {
		if (endpoint.equals("state")) {
			JsonObject state = new JsonObject();
			state.add("devices", GSON.toJsonTree(devices));
			state.add("groups", GSON.toJsonTree(groups));
			state.add("subscribed", GSON.toJsonTree(subscribed));
			state.add("acks", GSON.toJsonTree(acks));
			return state;
		}
		if (endpoint.equals("fcm")) {
			JsonObject answer = new JsonObject();
			if (p.containsKey("to")) {
				fcm.add(p);
				if (log) System.out.println("FCM " + p);
			}
			answer.add("messages", GSON.toJsonTree(fcm.subList(Math.min(Integer.parseInt(p.getOrDefault("from", "0")), fcm.size()), fcm.size())));
			return answer;
		}
		if (!endpoint.equals("alert")) return null;
		Map<String, String> texts = new LinkedHashMap<>();
		for (String key : TEXT_KEYS) texts.put(key, p.getOrDefault(key, ""));
		texts.put("locations", p.getOrDefault("locations", ""));
		JsonObject sent = new JsonObject();
		sent.add("PSIDS", GSON.toJsonTree(send(p.getOrDefault("target", ""), texts)));
		sent.addProperty("SEQNO", String.valueOf(seqNo));
		return sent;
	}

	/**
	 * Publishes an alert (EXT: the texts per language and "locations", "|"-separated region
	 * codes) at QoS 1 on the topic of each UPNS PSID concerned: the target PSID itself, or the
	 * devices of the users in the target group. Returns those PSIDs.
	 */
	public synchronized List<String> send(String target, Map<String, String> ext) {
		List<String> psids = new ArrayList<>();
		Set<String> users = groups.getOrDefault(target, Set.of());
		for (Map<String, String> device : devices.values()) {
			if (!device.get("PNSID").equals("GCM") && (device.get("PSID").equals(target) || users.contains(device.get("CUID")))) psids.add(device.get("PSID"));
		}
		JsonObject payload = new JsonObject();
		payload.addProperty("SEQNO", String.valueOf(++seqNo));
		payload.addProperty("SENDDATE", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		payload.addProperty("SENDERCODE", "pushserver");
		payload.addProperty("DB_IN", "Y");
		payload.addProperty("MESSAGEUNIQUEKEY", newId(8));
		payload.add("EXT", GSON.toJsonTree(ext));
		byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
		for (String psid : psids) {
			broker.internalPublish(MqttMessageBuilders.publish().topicName(psid).qos(MqttQoS.AT_LEAST_ONCE)
					.retained(false).payload(Unpooled.copiedBuffer(bytes)).build(), "pushserver");
		}
		if (log) System.out.println("ALERT " + payload + " -> " + psids);
		return psids;
	}

	String newId(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x));
		return s.toString();
	}

	static JsonArray row(String name, String value) {
		JsonObject row = new JsonObject();
		row.addProperty(name, value);
		JsonArray rows = new JsonArray();
		rows.add(row);
		return rows;
	}

	static JsonObject ok(JsonElement body) {
		JsonObject answer = error("0000", "SUCCESS");
		if (body != null) answer.add("BODY", body);
		return answer;
	}

	static JsonObject error(String code, String message) {
		JsonObject header = new JsonObject();
		header.addProperty("RESULT_CODE", code);
		header.addProperty("RESULT_BODY", message);
		JsonObject answer = new JsonObject();
		answer.add("HEADER", header);
		return answer;
	}

	/**
	 * Starts the push stand-in with its broker on the given port (default 8089), together with the
	 * API stand-in, so the app takes this one port as its HTTP proxy for both.
	 */
	public static void main(String[] args) throws IOException {
		ApiServer api = new ApiServer(0, Paths.get("stubs/server/apiserver/data"), Paths.get("src/main/assets/AESenc"));
		api.log = true;
		PushServer server = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, api);
		server.log = true;
		System.out.println("Push and API stand-ins on 127.0.0.1:" + server.port() + " (use it as http.proxyHost/http.proxyPort), MQTT broker on 127.0.0.1:" + server.brokerPort());
	}
}
