// Stand-in for FairuzEN's catalogue server, which can't be had here. It serves one folder of
// audio files: getCategory.php?ins=N&type=audio lists them as category N, in name order, each
// with its title (the file's name without extension) and the address it is served under on the
// host that was asked; /songs/NAME answers that file's bytes. Point the app at it with the JVM's
// http.proxyHost and http.proxyPort set to 127.0.0.1 and port().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongServer implements HttpHandler {

	private final File folder;
	private final HttpServer server;

	public SongServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String query = uri.getQuery() == null ? "" : uri.getQuery();
			if (uri.getPath().endsWith("/getCategory.php") && query.contains("type=audio")) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				send(exchange, catalogue(parameter(query, "ins"), host).getBytes(StandardCharsets.UTF_8));
			} else if (uri.getPath().startsWith("/songs/")) {
				File file = new File(folder, uri.getPath().substring("/songs/".length()));
				if (file.isFile() && file.getParentFile().equals(folder))
					send(exchange, Files.readAllBytes(file.toPath()));
				else
					exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (JSONException | URISyntaxException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private String catalogue(String id, String host) throws JSONException, URISyntaxException {
		String[] names = folder.list();
		Arrays.sort(names);
		JSONArray files = new JSONArray();
		for (String name : names) {
			if (!new File(folder, name).isFile())
				continue;
			int dot = name.lastIndexOf('.');
			files.put(new JSONObject()
					.put("name_en", dot > 0 ? name.substring(0, dot) : name)
					.put("path", new URI("http", host, "/songs/" + name, null).toASCIIString()));
		}
		return new JSONArray().put(new JSONObject().put("id", id).put("files", files)).toString();
	}

	private static String parameter(String query, String name) {
		for (String pair : query.split("&"))
			if (pair.startsWith(name + "="))
				return pair.substring(name.length() + 1);
		return "";
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}
}
