/*
 * Stand-in, for tests and the start example, for the services the browser names at fixed hosts
 * that can't be reached here: the feed load and feed lookup API (ajax.googleapis.com) and the
 * suggest service (www.google.com/complete). It is one small HTTP proxy on 127.0.0.1, set as the
 * default ProxySelector's proxy for those two hosts alone; every other host is left to the
 * selector that was there before, so a site it does not stand in for is reached, or fails, as
 * without it. It does the real work:
 * feed load fetches the feed and answers its RSS 2.0 or Atom content as the JSON FeedReader
 * reads; feed lookup fetches the page and answers the feed it links to; suggest answers the words
 * of stubs/words.txt that start with the query, as the XML GoogleSuggest reads.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServiceStub implements HttpHandler {

	private static final Pattern LINK_TAG = Pattern.compile("<link\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern FEED_TYPE = Pattern.compile("type\\s*=\\s*[\"']application/(rss|atom)\\+xml[\"']",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	private static final List<String> SERVED_HOSTS = Arrays.asList("ajax.googleapis.com", "www.google.com");

	private final HttpServer server;
	private final ProxySelector previous = ProxySelector.getDefault();

	private ServiceStub(HttpServer server) {
		this.server = server;
	}

	/** Starts the stand-in on a free port of 127.0.0.1 and proxies the served hosts through it. */
	public static ServiceStub start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final ServiceStub stub = new ServiceStub(server);
		server.createContext("/", stub);
		server.start();
		final List<Proxy> proxy = Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return SERVED_HOSTS.contains(uri.getHost()) ? proxy : stub.previous.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		return stub;
	}

	public void stop() {
		ProxySelector.setDefault(previous);
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		Map<String, String> query = parseQuery(uri.getRawQuery());
		String target = uri.getHost() + uri.getPath();
		try {
			if ("ajax.googleapis.com/ajax/services/feed/load".equals(target)) {
				answer(ex, 200, "application/json", feedLoad(query.get("q")).toString());
			} else if ("ajax.googleapis.com/ajax/services/feed/lookup".equals(target)) {
				answer(ex, 200, "application/json", feedLookup(query.get("q")).toString());
			} else if ("www.google.com/complete/search".equals(target)) {
				answer(ex, 200, "text/xml; charset=UTF-8", suggest(query.get("qu")));
			} else {
				answer(ex, 404, "text/plain", "not served here: " + target);
			}
		} catch (Exception e) {
			answer(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static JSONObject feedLoad(String feedUrl) throws Exception {
		JSONObject feed = new JSONObject();
		JSONArray entries = new JSONArray();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(fetch(feedUrl))).getDocumentElement();
			boolean atom = "feed".equals(root.getTagName());
			Element channel = atom ? root : child(root, "channel");
			feed.put("feedUrl", feedUrl);
			feed.put("title", text(channel, "title"));
			feed.put("link", link(channel));
			feed.put("author", atom ? text(child(channel, "author"), "name") : text(channel, "managingEditor"));
			feed.put("description", text(channel, "description", "subtitle"));
			NodeList items = channel.getElementsByTagName(atom ? "entry" : "item");
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String content = text(item, "content:encoded", "content", "description", "summary");
				JSONObject entry = new JSONObject();
				entry.put("title", text(item, "title"));
				entry.put("link", link(item));
				entry.put("author", atom ? text(child(item, "author"), "name") : text(item, "author", "dc:creator"));
				entry.put("publishedDate", date(text(item, "pubDate", "published", "updated", "dc:date")));
				entry.put("contentSnippet", snippet(content));
				entry.put("content", content);
				entries.put(entry);
			}
		} catch (Exception e) {
			return status(null, 400, "Feed could not be loaded.");
		}
		feed.put("entries", entries);
		return status(new JSONObject().put("feed", feed), 200, null);
	}

	private static JSONObject feedLookup(String pageUrl) throws Exception {
		String page = new String(fetch(pageUrl), StandardCharsets.UTF_8);
		Matcher tags = LINK_TAG.matcher(page);
		while (tags.find()) {
			Matcher href = HREF.matcher(tags.group());
			if (FEED_TYPE.matcher(tags.group()).find() && href.find()) {
				String feedUrl = new URL(new URL(pageUrl), href.group(1)).toString();
				return status(new JSONObject().put("query", pageUrl).put("url", feedUrl), 200, null);
			}
		}
		return status(null, 404, "No feed found.");
	}

	private static String suggest(String prefix) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
		for (String word : Files.readAllLines(Paths.get("stubs", "words.txt"), StandardCharsets.UTF_8)) {
			word = word.trim();
			if (prefix != null && word.length() > 0 && word.toLowerCase().startsWith(prefix.trim().toLowerCase())) {
				xml.append("<CompleteSuggestion><suggestion data=\"").append(word.replace("&", "&amp;")
						.replace("\"", "&quot;").replace("<", "&lt;")).append("\"/></CompleteSuggestion>");
			}
		}
		return xml.append("</toplevel>").toString();
	}

	private static JSONObject status(JSONObject data, int status, String details) throws Exception {
		return new JSONObject().put("responseData", data == null ? JSONObject.NULL : data)
				.put("responseDetails", details == null ? JSONObject.NULL : details).put("responseStatus", status);
	}

	private static byte[] fetch(String url) throws IOException {
		InputStream in = new URL(url).openConnection(Proxy.NO_PROXY).getInputStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(((Element) n).getTagName())) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The text of the first child with one of the names, or "". */
	private static String text(Element parent, String... names) {
		for (String name : names) {
			Element e = child(parent, name);
			if (e != null) {
				return e.getTextContent().trim();
			}
		}
		return "";
	}

	/** An RSS link's text, or an Atom link's href (the alternate one when there are several). */
	private static String link(Element parent) {
		String href = "";
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "link".equals(((Element) n).getTagName())) {
				Element e = (Element) n;
				if (!e.hasAttribute("href")) {
					return e.getTextContent().trim();
				}
				if (href.length() == 0 || "alternate".equals(e.getAttribute("rel"))) {
					href = e.getAttribute("href");
				}
			}
		}
		return href;
	}

	/** RFC 822 and ISO 8601 dates, given again in the GMT form that java.util.Date parses. */
	private static String date(String value) {
		ZonedDateTime d;
		try {
			d = ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME);
		} catch (Exception e) {
			try {
				d = OffsetDateTime.parse(value).toZonedDateTime();
			} catch (Exception e2) {
				return value;
			}
		}
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(d.withZoneSameInstant(ZoneOffset.UTC));
	}

	private static String snippet(String html) {
		String plain = html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		return plain.length() > 120 ? plain.substring(0, 120) + "..." : plain;
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
