/*
 * Stand-in for the ranking site www.alexa.cn, which can't be reached here: a small server on the
 * JDK's com.sun.net.httpserver that answers index.php, api0523.php and inc.php from the domains in
 * stubs/site/domains.txt. The app's URLs stay as they are; the JVM reaches this server through the
 * standard proxy setting (http.proxyHost / http.proxyPort), which start() sets.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class RankSite {
	/** domain → its line's fields: domain, regions (NAME=RANK,...), eight rank fields, the facts */
	private final Map<String, String[]> domains = new HashMap<>();
	/** Keeps the keys this server issues from being derived without it. */
	private final long secret = new SecureRandom().nextLong();
	private final HttpServer server;

	private RankSite(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/site/domains.txt"))) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] fields = line.split("\t");
				domains.put(fields[0], fields);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/index.php", this::index);
		server.createContext("/api0523.php", this::ranks);
		server.createContext("/inc.php", this::facts);
		server.start();
	}

	/** Starts the server on the given port (0 for any free one) and points this JVM's HTTP at it. */
	public static RankSite start(int port) throws IOException {
		RankSite site = new RankSite(port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
		return site;
	}

	public void stop() {
		server.stop(0);
	}

	/** The domain's page: the hint with a time value and its key, and the region ranks. */
	private void index(HttpExchange exchange) throws IOException {
		String domain = params(exchange.getRequestURI().getRawQuery()).get("url");
		String[] entry = domains.get(domain);
		if (entry == null) {
			reply(exchange, 404, "<html><body>no such domain</body></html>");
			return;
		}
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		StringBuilder page = new StringBuilder("<html><body>\n<script>showHint('").append(domain)
				.append(',').append(time).append(',').append(key(domain, time)).append("');</script>\n")
				.append("<div class=\"biaoge\" style=\"height:75px; overflow:hidden\">\n<ul>\n");
		for (String region : entry[1].split(",")) {
			String[] nameAndRank = region.split("=");
			page.append("<li><font>").append(nameAndRank[0]).append("</font><br />")
					.append(nameAndRank[1]).append("</li>\n");
		}
		reply(exchange, 200, page.append("</ul>\n</div>\n</body></html>").toString());
	}

	/** The eight rank fields, only for a keyt that this server issued for the url and sig. */
	private void ranks(HttpExchange exchange) throws IOException {
		Map<String, String> form = params(body(exchange));
		String[] entry = domains.get(form.get("url"));
		boolean issued = key(form.get("url"), form.get("sig")).equals(form.get("keyt"));
		reply(exchange, 200, entry != null && issued ? entry[2] : "");
	}

	/** The server facts, as the domain's line gives them (six, or more to try extra fields). */
	private void facts(HttpExchange exchange) throws IOException {
		String[] entry = domains.get(params(body(exchange)).get("url"));
		reply(exchange, 200, entry != null ? entry[3] : "");
	}

	private String key(String domain, String time) {
		return Integer.toHexString(Objects.hash(secret, domain, time));
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
