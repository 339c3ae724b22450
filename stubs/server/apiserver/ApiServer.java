package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend (hosts api.example and web.example, and the /main.do page whose
 * session cookie ActivityWeb2 fetches first), which can't be had here.
 * A small HTTP server on the loopback that the app reaches as its HTTP proxy (http.proxyHost /
 * http.proxyPort), so the URLs in the code stay as they are. Its data lies in data/ beside it:
 * locations (four name sets), facilities of types 1/5/6/7 and embassies. Interest areas are kept
 * per uniqueId and createMobile2 settings per device, in memory.
 */
public class ApiServer {
	static final String[] NAME_SETS = {"", "_chn1", "_chn2", "_jp"};

	final Path dataDir;
	final String key;
	final HttpServer server;
	final List<Map<String, String>> locations;
	final List<Map<String, String>> facilities;
	final List<Map<String, String>> embassies;
	/** interest location ids per uniqueId and interest type */
	public final Map<String, Set<String>> interests = new ConcurrentHashMap<>();
	/** the last createMobile2 parameters per uniqueId */
	public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
	/** paths of the requests served, in order */
	public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** the session cookie last set by /main.do, per host */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** prints each request and its answer when set */
	public boolean log;

	public ApiServer(int port, Path dataDir, Path keyAsset) throws IOException {
		this.dataDir = dataDir;
		Matcher m = Pattern.compile("<KEY>\\s*(.*?)\\s*</KEY>", Pattern.DOTALL).matcher(Files.readString(keyAsset));
		key = m.find() ? m.group(1) : null;
		locations = read("locations.tsv");
		facilities = read("facilities.tsv");
		embassies = read("embassies.tsv");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	List<Map<String, String>> read(String file) throws IOException {
		List<String> lines = Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8);
		String[] names = lines.get(0).split("\t", -1);
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty()) continue;
			String[] values = line.split("\t", -1);
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < names.length; i++) row.put(names[i], i < values.length ? values[i] : "");
			rows.add(row);
		}
		return rows;
	}

	public void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
		String path = uri.getPath();
		Map<String, String> params = parse(uri.getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		requests.add(path);
		int status = 200;
		String body;
		if (host.equals("api.example") && path.startsWith("/EngAPI/")) {
			body = api(path.substring("/EngAPI/".length()), params);
		} else if (host.equals("web.example") && path.equals("/mdbs/p/link_kbm_01_new.jsp")) {
			body = kbm(params);
		} else if (path.equals("/main.do")) {
			sessions.put(host, "JSESSIONID=" + java.util.UUID.randomUUID());
			exchange.getResponseHeaders().add("Set-Cookie", sessions.get(host) + "; Path=/");
			body = "";
		} else {
			body = null;
		}
		if (body == null) {
			status = 404;
			body = "";
		} else if (body.equals("304")) {
			status = 304;
			body = "";
		}
		if (log) System.out.println(exchange.getRequestMethod() + " " + host + path + " " + params + " -> " + status + " " + body);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, status == 304 || bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** the parameters of a query string or form body */
	public static Map<String, String> parse(String form) {
		Map<String, String> params = new LinkedHashMap<>();
		if (form == null || form.isEmpty()) return params;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	String api(String endpoint, Map<String, String> p) {
		switch (endpoint) {
			case "getMobileLocationListLatest.do": {
				String lastUpdated = p.get("lastUpdated");
				if (lastUpdated != null && lastUpdated.compareTo(dataUpdated()) >= 0) return "304";
				return rows(locations);
			}
			case "getEngInterestLocationList.do": {
				List<Map<String, String>> rows = new ArrayList<>();
				for (String id : interests.getOrDefault(p.get("uniqueId") + "/" + p.get("interestType"), Set.of())) {
					rows.add(pick(location(id), "location_id", "location_nm", "sido", "gugun"));
				}
				return rows(rows);
			}
			case "createEngInterestLocation.do":
			case "removeEngInterestLocation.do": {
				String id = p.get("locationId");
				if (empty(p.get("uniqueId")) || location(id) == null) return retcode(0);
				Set<String> set = interests.computeIfAbsent(p.get("uniqueId") + "/" + p.get("interestType"), k -> new LinkedHashSet<>());
				return retcode(endpoint.startsWith("create") ? (set.add(id) ? 1 : 0) : (set.remove(id) ? 1 : 0));
			}
			case "createMobile2.do":
				if (empty(p.get("uniqueId"))) return retcode(0);
				devices.put(p.get("uniqueId"), p);
				return retcode(1);
			case "getLocationList.do": {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> l : locations) {
					if (l.get("dong").isEmpty()) rows.add(pick(l, "location_id", "sido", "sido_jp", "gugun", "gugun_jp"));
				}
				return rows(rows);
			}
			case "locationSearch.do": {
				String set = nameSet(p.get("languageCode"));
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> l : locations) {
					if (l.get("location_id").startsWith(p.get("si_cd") + p.get("gu_cd")) && !l.get("dong").isEmpty()) {
						Map<String, String> row = new LinkedHashMap<>();
						row.put("NAME", l.get("dong" + set));
						row.put("CODE", l.get("location_id"));
						rows.add(row);
					}
				}
				return rows(rows);
			}
			case "getAddrCode.do": {
				String address = p.getOrDefault("addressName", "");
				Map<String, String> best = null;
				for (Map<String, String> l : locations) {
					for (String set : NAME_SETS) {
						if (!l.get("gugun" + set).isEmpty() && address.contains(l.get("sido" + set)) && address.contains(l.get("gugun" + set))
								&& (best == null || l.get("location_id").compareTo(best.get("location_id")) < 0)) best = l;
					}
				}
				if (best == null) return rows(List.of());
				String set = nameSet(p.get("languageCode"));
				Map<String, String> row = new LinkedHashMap<>();
				row.put("AREA_CD", best.get("location_id"));
				row.put("AREA_NM", best.get("sido" + set) + " " + best.get("gugun" + set));
				return rows(List.of(row));
			}
			case "embassyList.do": {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> e : embassies) rows.add(pick(e, "CONTINENT", "NATION", "SN"));
				return rows(rows);
			}
			case "embassyDetail.do":
				for (Map<String, String> e : embassies) {
					if (e.get("SN").equals(p.get("sn"))) return rows(List.of(e));
				}
				return rows(List.of());
			default:
				return facility(endpoint, p);
		}
	}

	/** linkXxxListByDong.do (by area), linkXxxList.do (by distance) and linkXxxDetail.do */
	String facility(String endpoint, Map<String, String> p) {
		Matcher m = Pattern.compile("link(Shelter|Facility|FireStation|Police)(ListByDong|List|Detail)\\.do").matcher(endpoint);
		if (!m.matches()) return null;
		String type = Map.of("Shelter", "1", "Facility", "5", "FireStation", "6", "Police", "7").get(m.group(1));
		List<Map<String, String>> rows = new ArrayList<>();
		switch (m.group(2)) {
			case "ListByDong": {
				String dong = p.get("dong_name");
				for (Map<String, String> f : facilities) {
					Map<String, String> area = location(f.get("location_id"));
					if (f.get("type").equals(type) && f.get("location_id").startsWith(p.get("si_cd") + p.get("gu_cd"))
							&& (empty(dong) || names(area, "dong").contains(dong))) {
						rows.add(facilityRow(f, "SISUL_NM", "SISUL_RDDR", "SISUL_ADDR", "WGS84_X", "WGS84_Y"));
					}
				}
				return rows(rows);
			}
			case "List": {
				double x, y, km;
				try {
					x = Double.parseDouble(decrypt(p.get("ctx")));
					y = Double.parseDouble(decrypt(p.get("cty")));
					km = Double.parseDouble(p.get("dtc"));
				} catch (Exception e) {
					return retcode(0);
				}
				for (Map<String, String> f : facilities) {
					if (f.get("type").equals(type) && distanceKm(y, x, Double.parseDouble(f.get("WGS84_Y")), Double.parseDouble(f.get("WGS84_X"))) <= km) {
						rows.add(facilityRow(f, "SISUL_NM", "SISUL_RDDR", "WGS84_X", "WGS84_Y"));
					}
				}
				return rows(rows);
			}
			default:
				for (Map<String, String> f : facilities) {
					if (f.get("type").equals(type) && f.get("id01").equals(p.get("id01")) && f.get("id02").equals(p.get("id02"))) {
						return rows(List.of(pick(f, "SISUL_NM", "SISUL_RDDR", "SISUL_ADDR", "SISUL_SCAL")));
					}
				}
				return retcode(0);
		}
	}

	/** the legacy facility list by area code (lid) and type (sty) */
	String kbm(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> f : facilities) {
			if (f.get("location_id").startsWith(p.getOrDefault("lid", "")) && (empty(p.get("sty")) || f.get("type").equals(p.get("sty")))) {
				rows.add(facilityRow(f, "SISUL_NM", "SISUL_ADDR", "WGS84_X", "WGS84_Y"));
			}
		}
		return rows(rows);
	}

	Map<String, String> facilityRow(Map<String, String> f, String... names) {
		Map<String, String> row = pick(f, names);
		row.put("TYPEID", f.get("type"));
		row.put("ID01", f.get("id01"));
		row.put("ID02", f.get("id02"));
		return row;
	}

	String decrypt(String hex) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	String dataUpdated() {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Files.getLastModifiedTime(dataDir.resolve("locations.tsv")).toMillis()));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	Map<String, String> location(String id) {
		for (Map<String, String> l : locations) {
			if (l.get("location_id").equals(id)) return l;
		}
		return null;
	}

	static List<String> names(Map<String, String> row, String field) {
		List<String> names = new ArrayList<>();
		for (String set : NAME_SETS) names.add(row.get(field + set));
		return names;
	}

	/** languageCode 02 TW, 03 CN, 04 JP; anything else the English set */
	static String nameSet(String languageCode) {
		return "02".equals(languageCode) ? "_chn1" : "03".equals(languageCode) ? "_chn2" : "04".equals(languageCode) ? "_jp" : "";
	}

	static Map<String, String> pick(Map<String, String> row, String... names) {
		Map<String, String> picked = new LinkedHashMap<>();
		for (String name : names) picked.put(name, row.get(name));
		return picked;
	}

	static boolean empty(String value) {
		return value == null || value.isEmpty();
	}

	static String retcode(int code) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><datas><data><retcode>" + code + "</retcode></data></datas>";
	}

	static String rows(List<Map<String, String>> rows) {
		if (rows.isEmpty()) return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><datas/>";
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><datas>");
		for (Map<String, String> row : rows) {
			xml.append("<data>");
			for (Map.Entry<String, String> e : row.entrySet()) {
				xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue())).append("</").append(e.getKey()).append('>');
			}
			xml.append("</data>");
		}
		return xml.append("</datas>").toString();
	}

	static String escape(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** java apiserver.ApiServer [port]: serves until stopped */
	public static void main(String[] args) throws IOException {
		Path here = Paths.get("stubs/server/apiserver");
		ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089, here.resolve("data"), Paths.get("src/main/assets/AESenc"));
		server.log = true;
		System.out.println("API stand-in on 127.0.0.1:" + server.port() + " (use it as http.proxyHost/http.proxyPort)");
	}
}
