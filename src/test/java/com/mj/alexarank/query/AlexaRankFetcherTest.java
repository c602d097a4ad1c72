package com.mj.alexarank.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mj.alexarank.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class AlexaRankFetcherTest {
	@Test
	public void failedFetchesGiveNoReport() throws Exception {
		// A site whose pages carry no hint, or a hint without its three parts.
		HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/", exchange -> {
			// Both pages answer 200, so any null comes from the missing or short hint, not from
			// the status.
			String hint = exchange.getRequestURI().getQuery().contains("two") ? "showHint('two.example,1')" : "";
			byte[] page = ("<html>" + hint + "</html>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		site.start();
		// The fetcher keeps its own URLs; the JVM proxy setting routes them to this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		try {
			assertNull(AlexaRankFetcher.fetchReport("nohint.example"));
			assertNull(AlexaRankFetcher.fetchReport("two.example"));
		} finally {
			site.stop(0);
		}
		// The site unreachable: the page fetch gives no report, and a POST gives "" rather than null.
		assertNull(AlexaRankFetcher.fetchReport("example.com"));
		assertEquals("", HttpUtil.post("example.com", "http://www.alexa.cn/inc.php", "url=example.com"));
	}
}
