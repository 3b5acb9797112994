/*
 * Replacement of the font server, which can't be had here: a small HTTP server on this machine
 * (port 8642, the app's server_url setting) answering what the app asks, from the request:
 *   /pic?fontId=N&type=T or /pic?fontName=X   a PNG that shows the font's name
 *   /recommend                                the recommendation list (12 apps) as JSON
 *   /settings                                 the app settings: adSwitch, this server's own setting
 *   /font/NAME.apk                            a font apk: a zip of assets/fonts/NAME.ttf and
 *                                             assets/font-en/NAME.ttf, copies of a DejaVu font,
 *                                             answering a byte range so that a download resumes
 * Font names come from the app's bundled catalogue (src/main/assets/category_preferences1).
 * Start: mvn -q compile exec:java -Dexec.mainClass=fontserver.FontServer [-DadSwitch=1]
 */
package fontserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class FontServer {
	static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	/** The app settings' adSwitch that this server answers. */
	public static volatile int adSwitch = Integer.getInteger("adSwitch", 0);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		start(port);
		System.out.println("font server on http://localhost:" + port + "/");
	}

	public static HttpServer start(int port) throws IOException {
		final Map<String, String> names = catalogue();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				if (path.equals("/pic")) {
					String name = query.containsKey("fontId") ? names.get(query.get("fontId")) : query.get("fontName");
					if (name == null) {
						send(exchange, 404, "text/plain", "no such font".getBytes());
					} else {
						send(exchange, 200, "image/png", picture(name, "1".equals(query.get("type"))));
					}
				} else if (path.equals("/recommend")) {
					JsonArray apps = new JsonArray();
					for (int i = 1; i <= 12; i++) {
						JsonObject app = new JsonObject();
						app.addProperty("name", "热门应用" + i);
						app.addProperty("link", "market://search?q=" + i);
						apps.add(app);
					}
					send(exchange, 200, "application/json", apps.toString().getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/settings")) {
					send(exchange, 200, "application/json", ("{\"adSwitch\":" + adSwitch + "}").getBytes());
				} else if (path.startsWith("/font/") && path.endsWith(".apk")) {
					sendRange(exchange, apk(path.substring(6, path.length() - 4)));
				} else {
					send(exchange, 404, "text/plain", "not found".getBytes());
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
			}
		});
		server.start();
		return server;
	}

	/** Font id to name, from the catalogue's languages. */
	static Map<String, String> catalogue() throws IOException {
		Map<String, String> names = new HashMap<>();
		String json = new String(Files.readAllBytes(Paths.get("src/main/assets/category_preferences1")), StandardCharsets.UTF_8);
		for (JsonElement language : JsonParser.parseString(json).getAsJsonArray()) {
			for (JsonElement font : language.getAsJsonObject().getAsJsonArray("languageChildList")) {
				names.put(font.getAsJsonObject().get("id").getAsString(), font.getAsJsonObject().get("fontName").getAsString());
			}
		}
		return names;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	/** The font's name drawn in the font: a wide preview, or a thumbnail. */
	static byte[] picture(String name, boolean preview) throws Exception {
		int w = preview ? 600 : 300, h = preview ? 120 : 200;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(0x222222));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File(FONT)).deriveFont(preview ? 56f : 36f));
		g.drawString(name, 10, h / 2 + 15);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The same bytes for the same name, so that a resumed download fits its first part. */
	public static byte[] apk(String name) throws IOException {
		byte[] font = Files.readAllBytes(Paths.get(FONT));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (String folder : new String[] { "assets/fonts/", "assets/font-en/" }) {
				ZipEntry entry = new ZipEntry(folder + name + ".ttf");
				entry.setTime(0);
				zip.putNextEntry(entry);
				zip.write(font);
			}
		}
		return out.toByteArray();
	}

	/** Answers "Range: bytes=N-" with the bytes from N on (206), else the whole (200). */
	static void sendRange(HttpExchange exchange, byte[] body) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		if (from <= 0 || from >= body.length) {
			send(exchange, 200, "application/vnd.android.package-archive", body);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		byte[] rest = new byte[body.length - from];
		System.arraycopy(body, from, rest, 0, rest.length);
		send(exchange, 206, "application/vnd.android.package-archive", rest);
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
