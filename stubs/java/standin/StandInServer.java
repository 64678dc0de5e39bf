// Stand-in for the servers that every URL of the app names: an HTTP proxy on 127.0.0.1 that answers
// them all itself. The app's JVM reaches it through -Dhttp(s).proxyHost/Port and trusts its CA through
// -Djavax.net.ssl.trustStore=<stateDir>/truststore.p12 (password "standin", PKCS12). It answers
// "GET http://host/path" directly and "CONNECT host:443" with 200, then serves the HTTP/1.1 requests
// inside a TLS socket whose certificate it issues for that host. No connection ever goes out.
// Routes go by path and query only; links it hands out are built from the host it was asked for
// ("{host}" in a data file; "{host:video}" is that host with its first label made "video").
// Answers are computed from the data folder (stubs/data) and the request; what it lacks is a 404.
// State (push registrations, Parse objects, CA and keys) is kept in stateDir.
// Run: java -cp target/classes standin.StandInServer <port> <dataDir> <stateDir>
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Each accepted socket gets its own daemon thread running connection, which reads request lines
 * and headers, switches the same socket to TLS on CONNECT with a per-host SSLContext cached in
 * contexts, and passes method, host, target and body to route, which picks a handler by path
 * suffix or substring and returns a Response. Certificates come from running the JDK keytool
 * inside stateDir, one run at a time because keytool is synchronized. certificates() has to run
 * before any context call, because it sets leafRequest, leafKey and caCert. JSON goes through the
 * small parse/value/write methods, and data files pass through hosts before they are parsed.
 */
public class StandInServer {

	static final char[] PASSWORD = "standin".toCharArray();
	static Path data, state;
	static PrivateKey leafKey;
	static Certificate caCert;
	static byte[] leafRequest;
	static final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		data = Paths.get(args[1]);
		state = Paths.get(args[2]);
		Files.createDirectories(state);
		certificates();
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("stand-in listening on 127.0.0.1:" + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			Thread thread = new Thread(() -> connection(socket));
			thread.setDaemon(true);
			thread.start();
		}
	}

	// ---- certificates: a local CA (made once), one leaf key, a certificate per host at its first CONNECT

	static void certificates() throws Exception {
		if (!Files.exists(state.resolve("ca.p12"))) {
			Files.deleteIfExists(state.resolve("truststore.p12"));
			Files.deleteIfExists(state.resolve("leaf.p12"));
			keytool(null, "-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Stand-in CA",
					"-ext", "bc:c", "-validity", "3650", "-keystore", "ca.p12");
		}
		if (!Files.exists(state.resolve("truststore.p12"))) {
			keytool(null, "-exportcert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-file", "ca.pem");
			keytool(null, "-importcert", "-noprompt", "-alias", "ca", "-file", "ca.pem", "-keystore", "truststore.p12");
		}
		if (!Files.exists(state.resolve("leaf.p12")))
			keytool(null, "-genkeypair", "-alias", "leaf", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Stand-in",
					"-validity", "3650", "-keystore", "leaf.p12");
		leafRequest = keytool(null, "-certreq", "-alias", "leaf", "-keystore", "leaf.p12");
		KeyStore leaf = KeyStore.getInstance("PKCS12");
		leaf.load(Files.newInputStream(state.resolve("leaf.p12")), PASSWORD);
		leafKey = (PrivateKey) leaf.getKey("leaf", PASSWORD);
		KeyStore ca = KeyStore.getInstance("PKCS12");
		ca.load(Files.newInputStream(state.resolve("ca.p12")), PASSWORD);
		caCert = ca.getCertificate("ca");
	}

	static SSLContext context(String host) throws Exception {
		SSLContext context = contexts.get(host);
		if (context == null) {
			boolean ip = host.matches("[0-9.]+") || host.contains(":");
			byte[] pem = keytool(leafRequest, "-gencert", "-alias", "ca", "-keystore", "ca.p12", "-rfc", "-validity", "3650",
					"-startdate", "-1d", "-ext", "SAN=" + (ip ? "ip:" : "dns:") + host);
			Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pem));
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(null, null);
			keys.setKeyEntry("leaf", leafKey, PASSWORD, new Certificate[] { cert, caCert });
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, PASSWORD);
			context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			contexts.put(host, context);
		}
		return context;
	}

	static synchronized byte[] keytool(byte[] input, String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString()));
		command.addAll(List.of(args));
		command.addAll(List.of("-storetype", "PKCS12", "-storepass", "standin"));
		Process process = new ProcessBuilder(command).directory(state.toFile()).redirectErrorStream(input == null).start();
		try (OutputStream os = process.getOutputStream()) {
			if (input != null)
				os.write(input);
		}
		byte[] out = process.getInputStream().readAllBytes();
		if (process.waitFor() != 0)
			throw new IOException("keytool " + args[0] + ": " + new String(out));
		return out;
	}

	// ---- HTTP: a kept-alive loop of requests; CONNECT switches the same socket to TLS

	static void connection(Socket socket) {
		try (socket) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String tunnel = null;
			while (true) {
				String line = line(in);
				if (line == null)
					return;
				if (line.isEmpty())
					continue;
				String[] request = line.split(" ");
				Map<String, String> headers = new HashMap<>();
				for (String h = line(in); h != null && !h.isEmpty(); h = line(in))
					headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
				if (request[0].equals("CONNECT")) {
					String host = request[1].substring(0, request[1].lastIndexOf(':')).replace("[", "").replace("]", "");
					System.out.println("CONNECT " + request[1]);
					SSLContext context = context(host);
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
					ssl.setUseClientMode(false);
					in = new BufferedInputStream(ssl.getInputStream());
					out = ssl.getOutputStream();
					tunnel = host;
					continue;
				}
				if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				byte[] body = body(in, headers);
				String target = request[1], host;
				if (target.startsWith("http://") || target.startsWith("https://")) {
					URI uri = URI.create(target);
					host = uri.getHost();
					target = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
				} else
					host = headers.containsKey("host") ? headers.get("host").replaceAll(":\\d+$", "") : tunnel;
				Response response;
				try {
					response = route(request[0], host, target, body);
				} catch (Exception e) {
					e.printStackTrace();
					response = new Response(500, "text/plain", e.toString());
				}
				System.out.println(request[0] + " " + (tunnel != null ? "https://" : "http://") + host + target + " " + response.status);
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				head.write(("HTTP/1.1 " + response.status + " " + Map.of(200, "OK", 201, "Created", 301, "Moved Permanently", 404, "Not Found").getOrDefault(response.status, "Error")
						+ "\r\nContent-Type: " + response.type + "\r\nContent-Length: " + response.body.length
						+ (response.location != null ? "\r\nLocation: " + response.location : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				head.write(response.body);
				out.write(head.toByteArray());
				out.flush();
				if ("close".equalsIgnoreCase(headers.get("connection")))
					return;
			}
		} catch (Exception e) {
			// the client closed the connection
		}
	}

	// one header line, read byte by byte (nothing past it is consumed before the switch to TLS)
	static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c == -1)
				return line.length() > 0 ? line.toString() : null;
			if (c != '\r')
				line.append((char) c);
		}
		return line.toString();
	}

	static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in))
				body.write(in.readNBytes(size));
			while (!line(in).isEmpty()) {
				// trailers
			}
			return body.toByteArray();
		}
		return in.readNBytes(headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0);
	}

	static class Response {
		int status;
		String type;
		byte[] body;
		String location;

		Response(int status, String type, Object body) {
			this.status = status;
			this.type = type;
			this.body = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		}
	}

	static Response json(Object o) {
		return new Response(200, "application/json; charset=utf-8", write(o));
	}

	static Response notFound() {
		return new Response(404, "text/plain", "not found");
	}

	// ---- routes

	static Response route(String method, String host, String target, byte[] body) throws Exception {
		String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
		Map<String, String> query = new HashMap<>();
		if (target.contains("?"))
			for (String pair : target.substring(target.indexOf('?') + 1).split("&"))
				if (!pair.isEmpty())
					query.put(URLDecoder.decode(pair.split("=", 2)[0], "UTF-8"), URLDecoder.decode(pair.contains("=") ? pair.split("=", 2)[1] : "", "UTF-8"));
		if (path.endsWith("/api.php"))
			return api(query, host);
		if (path.matches(".*/(edition|archive)/_deploy/.*"))
			return file(data.resolve("editions").resolve(path.substring(path.indexOf("/_deploy/") + 9)), host);
		if (path.endsWith("/sso/login"))
			return login(body);
		if (path.endsWith("/sso/push"))
			return push(body);
		if (path.contains("/parse/"))
			return parse(method, path.substring(path.indexOf("/parse/") + 7), body);
		if (path.endsWith("/expand"))
			return expand(query.get("shortUrl"), host);
		if (path.endsWith("/fast_search.php"))
			return file(data.resolve("video/" + query.get("id") + ".xml"), host);
		if (path.contains("/rss-feed/"))
			return rss(path.substring(path.lastIndexOf('/') + 1), host);
		Object link = ((Map<?, ?>) read(data.resolve("shortlinks.json"), host)).get(path.substring(1));
		if (link != null) {
			Response response = new Response(301, "text/plain", "");
			response.location = link.toString();
			return response;
		}
		return file(data.resolve("site").resolve(path.substring(1) + (path.endsWith("/") ? "index.html" : "")), host);
	}

	static Response api(Map<String, String> query, String host) throws Exception {
		String act = String.valueOf(query.get("act"));
		Path issue = data.resolve("editions/" + query.get("newspaper") + "/" + query.get("edition") + "/" + query.get("issue"));
		switch (act) {
		case "services":
		case "news":
			return file(data.resolve(act + ".json"), host);
		case "newsstand":
		case "archive":
			List<Object> list = new ArrayList<>();
			for (Object o : (List<?>) read(data.resolve(act + ".json"), host)) {
				Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) o);
				List<Object> editions = new ArrayList<>();
				for (Object code : (List<?>) item.get("editions")) {
					Map<String, Object> edition = edition(code.toString(), act.equals("newsstand"));
					if (edition != null)
						editions.add(edition);
				}
				item.put("editions", editions);
				list.add(item);
			}
			return json(Map.of(act, list));
		case "timone":
			return Files.exists(issue.resolve("issue.json")) && ((Map<?, ?>) read(issue.resolve("issue.json"), host)).containsKey("pages")
					? json(timone(query.get("newspaper"), query.get("edition"), query.get("issue"))) : notFound();
		case "enrichment":
			return file(issue.resolve("enrichments.json"), host);
		default:
			return notFound();
		}
	}

	// an edition with the issues the data folder holds, newest first (the newsstand shows only the newest)
	static Map<String, Object> edition(String code, boolean newest) throws Exception {
		Path folder = data.resolve("editions/" + code);
		if (!Files.exists(folder.resolve("edition.json")))
			return null;
		Map<String, Object> description = (Map<String, Object>) read(folder.resolve("edition.json"), "");
		List<Path> issues;
		try (Stream<Path> s = Files.list(folder)) {
			issues = s.filter(p -> Files.exists(p.resolve("issue.json"))).sorted((a, b) -> b.compareTo(a)).limit(newest ? 1 : Long.MAX_VALUE)
					.collect(Collectors.toList());
		}
		List<Object> list = new ArrayList<>();
		for (Path p : issues) {
			Map<String, Object> meta = (Map<String, Object>) read(p.resolve("issue.json"), "");
			String cover = code + "/" + p.getFileName() + "/cover.jpg";
			Map<String, Object> issue = new LinkedHashMap<>();
			issue.put("issue", p.getFileName().toString());
			issue.put("issue_description", meta.get("description"));
			issue.put("version", meta.get("version"));
			for (String key : new String[] { "cover_low", "cover_low_2x", "cover_high", "cover_high_2x" })
				issue.put(key, cover);
			issue.put("cover_width", meta.get("cover_width"));
			issue.put("cover_height", meta.get("cover_height"));
			issue.put("dttm", meta.get("dttm"));
			issue.put("position", list.size());
			list.add(issue);
		}
		Map<String, Object> edition = new LinkedHashMap<>();
		edition.put("newspaper", code.split("/")[0]);
		edition.put("newspaper_description", description.get("newspaper_description"));
		edition.put("edition", code.split("/")[1]);
		edition.put("edition_description", description.get("edition_description"));
		edition.put("issues", list);
		return edition;
	}

	static Map<String, Object> timone(String newspaper, String code, String issue) throws Exception {
		Path folder = data.resolve("editions/" + newspaper + "/" + code + "/" + issue);
		Map<String, Object> meta = (Map<String, Object>) read(folder.resolve("issue.json"), "");
		Map<String, Object> description = (Map<String, Object>) read(folder.getParent().resolve("edition.json"), "");
		String rel = newspaper + "/" + code + "/" + issue + "/";
		List<Object> pages = new ArrayList<>();
		for (Object o : (List<?>) meta.get("pages")) {
			Map<String, Object> page = new LinkedHashMap<>((Map<String, Object>) o);
			String n = rel + "pages/" + page.get("page");
			page.put("pdf", n + ".pdf");
			page.put("thumb", n + ".jpg");
			page.put("thumb_2x", n + ".jpg");
			page.put("xml", n + ".xml");
			pages.add(page);
		}
		Map<String, Object> timone = new LinkedHashMap<>();
		timone.put("newspaper", Map.of("code", newspaper, "description", description.get("newspaper_description")));
		timone.put("edition", Map.of("code", code, "description", description.get("edition_description")));
		timone.put("issue", Map.of("code", issue, "description", meta.get("description")));
		timone.put("version", meta.get("version"));
		timone.put("sqlite", rel + "issue.sqlite");
		timone.put("cover", Map.of("cover_high", rel + "cover.jpg", "cover_low", rel + "cover.jpg"));
		timone.put("pages", pages);
		return Map.of("timone", timone);
	}

	// sign-in and issue authorisation: never subscribed, no switch to paid
	static Response login(byte[] body) {
		Map<?, ?> request = (Map<?, ?>) parse(new String(body, StandardCharsets.UTF_8));
		Map<String, Object> answer = new LinkedHashMap<>();
		if (request.containsKey("issue_id")) {
			answer.put("issue_id", request.get("issue_id"));
			answer.put("publication_id", request.get("publication_id"));
		} else {
			answer.put("profile", Map.of("hash_id", "", "profile_id", ""));
			answer.put("product_id", "");
			answer.put("promo_id", "");
		}
		answer.put("authorization", false);
		return json(answer);
	}

	static Response push(byte[] body) throws Exception {
		Map<?, ?> request = (Map<?, ?>) parse(new String(body, StandardCharsets.UTF_8));
		Path file = state.resolve("push/" + String.valueOf(request.get("dev_id")).replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
		Files.createDirectories(file.getParent());
		Files.write(file, body);
		return json(Map.of("status", "OK"));
	}

	// Parse SDK: classes/<Class>[/<objectId>] (the method may come as "_method" in the body), events/<name>
	static synchronized Response parse(String method, String path, byte[] body) throws Exception {
		Map<String, Object> fields = body.length > 0 ? new LinkedHashMap<>((Map<String, Object>) parse(new String(body, StandardCharsets.UTF_8)))
				: new LinkedHashMap<>();
		if (fields.containsKey("_method"))
			method = fields.remove("_method").toString();
		String[] parts = path.split("/");
		String now = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(ZonedDateTime.now(ZoneOffset.UTC));
		if (parts[0].equals("events"))
			return json(Map.of());
		if (!parts[0].equals("classes") || parts.length < 2)
			return notFound();
		Path folder = state.resolve("parse/" + parts[1]);
		Files.createDirectories(folder);
		if (parts.length == 2 && method.equals("POST")) {
			String id = id();
			fields.put("objectId", id);
			fields.put("createdAt", now);
			fields.put("updatedAt", now);
			Files.writeString(folder.resolve(id + ".json"), write(fields));
			return new Response(201, "application/json", write(Map.of("objectId", id, "createdAt", now)));
		}
		// Listing returns every stored object of the class, because route never passes the query
		// here and body fields other than _method are not read. Constraints such as where, limit
		// or order are therefore ignored, unlike Parse, which filters, orders and limits the
		// results.
		if (parts.length == 2) {
			List<Object> results = new ArrayList<>();
			try (Stream<Path> s = Files.list(folder)) {
				for (Path p : s.collect(Collectors.toList()))
					results.add(parse(Files.readString(p)));
			}
			return json(Map.of("results", results));
		}
		Path file = folder.resolve(parts[2] + ".json");
		if (!Files.exists(file))
			return new Response(404, "application/json", write(Map.of("code", 101, "error", "object not found")));
		Map<String, Object> stored = (Map<String, Object>) parse(Files.readString(file));
		if (method.equals("GET"))
			return json(stored);
		if (method.equals("DELETE")) {
			Files.delete(file);
			return json(Map.of());
		}
		// Sent fields replace stored ones as they are. An operation object such as
		// {"__op":"Increment","amount":1} is saved as that object, unlike Parse, which applies the
		// operation to the stored value.
		stored.putAll(fields);
		stored.put("updatedAt", now);
		Files.writeString(file, write(stored));
		return json(Map.of("updatedAt", now));
	}

	static String id() {
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder id = new StringBuilder();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 10; i++)
			id.append(letters.charAt(random.nextInt(letters.length())));
		return id.toString();
	}

	// bitly-style expand: the short link's code is looked up in shortlinks.json
	static Response expand(String shortUrl, String host) throws Exception {
		if (shortUrl == null)
			return notFound();
		Object link = ((Map<?, ?>) read(data.resolve("shortlinks.json"), host)).get(shortUrl.substring(shortUrl.lastIndexOf('/') + 1));
		if (link == null)
			return notFound();
		return json(Map.of("status_code", 200, "status_txt", "OK",
				"data", Map.of("expand", List.of(Map.of("short_url", shortUrl, "long_url", link)))));
	}

	// the RSS feed, built from feed/<name>.json
	static Response rss(String name, String host) throws Exception {
		Path file = data.resolve("feed/" + name + ".json");
		if (!Files.exists(file))
			return notFound();
		Map<?, ?> feed = (Map<?, ?>) read(file, host);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>" + xml(feed.get("title"))
				+ "</title><link>https://" + host + "/</link><description>" + xml(feed.get("title")) + "</description>\n");
		for (Object o : (List<?>) feed.get("items")) {
			Map<?, ?> item = (Map<?, ?>) o;
			xml.append("<item><title>" + xml(item.get("title")) + "</title><link>" + xml(item.get("link")) + "</link><guid>" + xml(item.get("link"))
					+ "</guid><category>" + xml(item.get("category")) + "</category><description>" + xml(item.get("description"))
					+ "</description><pubDate>" + xml(item.get("pubDate")) + "</pubDate>"
					+ (item.get("image").toString().isEmpty() ? "" : "<enclosure url=\"" + xml(item.get("image")) + "\" type=\"image/jpeg\"/>") + "</item>\n");
		}
		return new Response(200, "application/rss+xml; charset=utf-8", xml.append("</channel></rss>\n"));
	}

	static String xml(Object s) {
		return s.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// a data file; text files get the host placeholders filled in
	static Response file(Path file, String host) throws Exception {
		if (!Files.isRegularFile(file))
			return notFound();
		String name = file.getFileName().toString();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		String type = Map.of("json", "application/json; charset=utf-8", "xml", "text/xml; charset=utf-8", "html", "text/html; charset=utf-8",
				"jpg", "image/jpeg", "pdf", "application/pdf").getOrDefault(ext, "application/octet-stream");
		return new Response(200, type, type.contains("charset") ? hosts(Files.readString(file), host) : Files.readAllBytes(file));
	}

	static String hosts(String text, String host) {
		String[] labels = host.split("\\.");
		String video = labels.length > 2 ? "video" + host.substring(host.indexOf('.')) : "video." + host;
		return text.replace("{host}", host).replace("{host:video}", video);
	}

	static Object read(Path file, String host) throws IOException {
		return parse(hosts(Files.readString(file), host));
	}

	// ---- a small JSON reader and writer (objects are LinkedHashMap, arrays ArrayList)

	static Object parse(String s) {
		int[] at = { 0 };
		return value(s, at);
	}

	static Object value(String s, int[] at) {
		while (Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
		char c = s.charAt(at[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			at[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(at[0])) || s.charAt(at[0]) == ',')
					at[0]++;
				if (s.charAt(at[0]) == '}' || s.charAt(at[0]) == ']') {
					at[0]++;
					return c == '{' ? map : list;
				}
				if (c == '[') {
					list.add(value(s, at));
					continue;
				}
				String key = (String) value(s, at);
				while (s.charAt(at[0]) != ':')
					at[0]++;
				at[0]++;
				map.put(key, value(s, at));
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
				char d = s.charAt(at[0]);
				if (d == '\\') {
					d = s.charAt(++at[0]);
					if (d == 'u') {
						b.append((char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16));
						at[0] += 4;
					} else
						b.append(d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d);
				} else
					b.append(d);
			}
			at[0]++;
			return b.toString();
		}
		int start = at[0];
		while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0)
			at[0]++;
		String word = s.substring(start, at[0]);
		if (word.equals("true") || word.equals("false"))
			return Boolean.valueOf(word);
		if (word.equals("null"))
			return null;
		return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
	}

	static String write(Object o) {
		if (o instanceof Map)
			return ((Map<?, ?>) o).entrySet().stream().map(e -> write(e.getKey().toString()) + ":" + write(e.getValue()))
					.collect(Collectors.joining(",", "{", "}"));
		if (o instanceof List)
			return ((List<?>) o).stream().map(StandInServer::write).collect(Collectors.joining(",", "[", "]"));
		if (o instanceof String) {
			StringBuilder b = new StringBuilder("\"");
			for (char c : ((String) o).toCharArray())
				b.append(c == '"' ? "\\\"" : c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : c == '\t' ? "\\t"
						: c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			return b.append('"').toString();
		}
		return String.valueOf(o);
	}
}
