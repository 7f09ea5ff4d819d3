// Stand-in for the vRealize Automation server (none can be had here): a plain HTTPS server on localhost
// that serves the calls the plug-in makes, for one account, from a JSON file of resources.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VraServer {
	private static final String RESOURCES = "/catalog-service/api/consumer/resources";

	// arguments: port user password tenant data-file
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args[1], args[2], args[3], Path.of(args[4]));
		System.out.println("vRA stand-in listening on https://localhost:" + args[0]);
	}

	public static HttpsServer start(int port, String user, String password, String tenant, Path data)
			throws Exception {
		JsonArray resources = JsonParser.parseString(Files.readString(data)).getAsJsonArray();
		Set<String> tokens = ConcurrentHashMap.newKeySet();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));

		server.createContext("/identity/api/tokens", exchange -> {
			JsonObject login = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), UTF_8))
					.getAsJsonObject();
			if (!user.equals(text(login, "username")) || !password.equals(text(login, "password"))
					|| !tenant.equals(text(login, "tenant"))) {
				reply(exchange, 401, null);
				return;
			}
			// Tokens never expire in this stub, and the reply holds only id, unlike vRA, which
			// also returns the token's expiry and tenant.
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			reply(exchange, 200, object("id", new JsonPrimitive(token)));
		});

		server.createContext(RESOURCES, exchange -> {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
				reply(exchange, 401, null);
				return;
			}
			String path = exchange.getRequestURI().getPath();
			if (path.equals(RESOURCES)) {
				// Each listed resource carries only id and name, with no links or paging metadata,
				// unlike vRA's paged consumer resources reply.
				reply(exchange, 200, object("content", list(resources, exchange.getRequestURI().getRawQuery())));
				return;
			}
			for (JsonElement resource : resources) {
				if (path.equals(RESOURCES + "/" + text((JsonObject) resource, "id"))) {
					reply(exchange, 200, document((JsonObject) resource));
					return;
				}
			}
			reply(exchange, 404, null);
		});
		server.start();
		return server;
	}

	// ?limit=N&$filter=resourceType/id eq '...' [and startswith(name,'...')], with + for spaces
	private static JsonArray list(JsonArray resources, String rawQuery) {
		String query = rawQuery == null ? "" : URLDecoder.decode(rawQuery, UTF_8);
		String type = find(query, "resourceType/id eq '([^']*)'");
		String prefix = find(query, "startswith\\(name,'([^']*)'\\)");
		// Only limit, resourceType/id eq and startswith(name,...) are honoured; other $filter
		// terms and page are ignored, unlike vRA, which applies full OData filters.
		String limit = find(query, "(?:^|&)limit=(\\d+)");

		JsonArray content = new JsonArray();
		for (JsonElement element : resources) {
			JsonObject resource = (JsonObject) element;
			if ((limit == null || content.size() < Integer.parseInt(limit))
					&& (type == null || type.equals(text(resource, "type")))
					&& (prefix == null || text(resource, "name").startsWith(prefix))) {
				JsonObject item = object("id", resource.get("id"));
				item.add("name", resource.get("name"));
				content.add(item);
			}
		}
		return content;
	}

	// name and resourceData.entries[NETWORK_LIST].value.items[].values.entries[NETWORK_ADDRESS].value.value
	private static JsonObject document(JsonObject resource) {
		JsonArray items = new JsonArray();
		for (JsonElement address : resource.getAsJsonArray("addresses")) {
			items.add(object("values", entries("NETWORK_ADDRESS", object("value", address))));
		}
		// The document holds only name and the NETWORK_LIST entry, unlike vRA, whose resourceData
		// holds many more entries.
		JsonObject document = object("name", resource.get("name"));
		document.add("resourceData", entries("NETWORK_LIST", object("items", items)));
		return document;
	}

	private static JsonObject entries(String key, JsonElement value) {
		JsonObject entry = object("value", value);
		entry.addProperty("key", key);
		JsonArray entries = new JsonArray();
		entries.add(entry);
		return object("entries", entries);
	}

	private static JsonObject object(String key, JsonElement value) {
		JsonObject object = new JsonObject();
		object.add(key, value);
		return object;
	}

	private static String text(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	// a self-signed certificate for localhost, made once by the JDK's keytool
	private static SSLContext sslContext() throws Exception {
		Path store = Path.of(System.getProperty("java.io.tmpdir"), "vra-stand-in.p12");
		char[] storePassword = "changeit".toCharArray();
		if (Files.notExists(store)) {
			Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "vra", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "3650",
					"-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "changeit").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed to make " + store);
			}
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(KeyStore.getInstance(store.toFile(), storePassword), storePassword);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);
		return sslContext;
	}
}
