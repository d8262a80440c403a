package com.daltetra.mcmsdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK vendor's servers (tracking, exception reports, push registration,
 * advertising configuration and campaign log, the *.sdkvendor.example hosts of RequestMCM) and for
 * the ad networks' hosts that the provider processes call: one small server on 127.0.0.1, http on
 * port 80 and https on 443, whose names stubs/hosts gives and whose certificate (stubs/sdkvendor.p12,
 * self-signed for those hosts) surefire's argLine trusts. It records every request it gets. It
 * answers the advertising configuration (/apps/config/) with the XML built from CONFIG, loaded from
 * stubs/sdk_config.properties, and every other request with a plain 200 (ad services are not
 * rebuilt).
 */
public final class SdkServers {

	private static final String KEYSTORE = "stubs/sdkvendor.p12", PASSWORD = "sdkvendor";

	/** A request as it arrived: the host without port, the path and query as sent, and whether over https. */
	public static final class Request {
		public final String method, host, path, body;
		public final boolean https;

		Request(String method, String host, String path, String body, boolean https) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.body = body;
			this.https = https;
		}

		@Override
		public String toString() {
			return method + (https ? " https://" : " http://") + host + path + (body.isEmpty() ? "" : " [" + body + "]");
		}
	}

	/** The configuration's values; a run may change them before the tracker asks for it. */
	public static final Properties CONFIG = new Properties();
	private static final List<Request> REQUESTS = new CopyOnWriteArrayList<Request>();
	private static boolean started;

	/** Starts the servers, once for the whole process. */
	public static synchronized void start() throws Exception {
		if (started)
			return;
		reset();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory key_managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		key_managers.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(key_managers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer server : new HttpServer[] { HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https }) {
			server.createContext("/", SdkServers::answer);
			server.setExecutor(Executors.newCachedThreadPool(task -> {
				Thread thread = new Thread(task, "SdkServers");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
		started = true;
	}

	/** The requests received so far, oldest first. */
	public static List<Request> requests() {
		return REQUESTS;
	}

	/** Forgets the requests received and takes the configuration back from the data file. */
	public static void reset() throws IOException {
		REQUESTS.clear();
		CONFIG.clear();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/sdk_config.properties"), StandardCharsets.UTF_8)) {
			CONFIG.load(in);
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		String path = exchange.getRequestURI().toString();
		REQUESTS.add(new Request(exchange.getRequestMethod(), host == null ? "" : host.replaceFirst(":\\d+$", ""), path,
				new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), exchange instanceof HttpsExchange));
		// Every path but /apps/config/ gets a 200 with the body OK here, whatever the vendor's or
		// the networks' hosts would answer.
		byte[] answer = (path.startsWith("/apps/config/") ? configuration() : "OK").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	/** The advertising configuration, laid out as AdvertisingSAXParser reads it. */
	static String configuration() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<app>\n");
		xml.append(element("appId", CONFIG.getProperty("appId"))).append(element("configApp", CONFIG.getProperty("configApp")));
		xml.append("<alert>\n");
		for (String field : new String[] { "activeAlert", "appVersion", "messageAlert", "activeButtonContinue", "activeButtonUpdate", "urlUpdate" })
			xml.append(element(field, CONFIG.getProperty("alert." + field)));
		xml.append("</alert>\n<advTracking>\n").append(element("active", CONFIG.getProperty("advTracking.active"))).append("<providers>\n");
		for (int id = 1; CONFIG.containsKey("provider." + id); id++) {
			String[] values = CONFIG.getProperty("provider." + id).trim().split("\\s+");
			xml.append("<provider>\n").append(element("id", "" + id)).append(element("active", values[0]));
			for (int i = 1; i < values.length; i++) {
				String[] param = values[i].split("=", 2);
				xml.append("<param name=\"" + text(param[0]) + "\">" + text(param[1]) + "</param>\n");
			}
			xml.append("</provider>\n");
		}
		return xml.append("</providers>\n</advTracking>\n</app>\n").toString();
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + text(value) + "</" + name + ">\n";
	}

	private static String text(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
