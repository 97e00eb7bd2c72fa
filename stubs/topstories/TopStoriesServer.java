// Stand-in for the NYT Top Stories API (api.nytimes.com/svc/topstories/v1/home.json) and the story pages it links to:
// an HTTP server on 127.0.0.1 that serves the story pages in stubs/topstories (*.html), builds the top-stories JSON from
// them at each request (title, url of its copy here, created_date from the page's age-hours, multimedia from its image)
// and serves each story's image as a PNG of one colour. Any other path answers 404.
package topstories;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class TopStoriesServer {

	public static final String HOME = "/svc/topstories/v1/home.json";
	private final File dir;
	private final HttpServer server;

	public TopStoriesServer(File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private static String year() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File page = new File(dir, path.replaceFirst("^/pages/", ""));
		byte[] body = null;
		String type = "text/html; charset=utf-8";
		if (path.equals(HOME)) {
			body = topStories().getBytes(StandardCharsets.UTF_8);
			type = "application/json";
		} else if (path.matches("/pages/\\w+\\.html") && page.isFile()) {
			body = page(page).getBytes(StandardCharsets.UTF_8);
		} else if (path.matches("/images/" + year() + "/\\w+\\.png")) {
			body = png(path.hashCode() | 0x404040);
			type = "image/png";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private String page(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", url("")).replace("{year}", year());
	}

	private String topStories() throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		JsonArray results = new JsonArray();
		File[] files = dir.listFiles((d, name) -> name.endsWith(".html"));
		Arrays.sort(files);
		for (File f : files) {
			Document doc = Jsoup.parse(page(f));
			JsonObject story = new JsonObject();
			story.addProperty("section", "home");
			story.addProperty("title", doc.title());
			story.addProperty("url", url("/pages/" + f.getName()));
			long hours = Long.parseLong(doc.select("meta[name=age-hours]").attr("content"));
			story.addProperty("created_date", format.format(new Date(System.currentTimeMillis() - hours * 3600000L)));
			Element img = doc.selectFirst("img");
			if (img == null) {
				story.addProperty("multimedia", "");
			} else {
				JsonObject media = new JsonObject();
				media.addProperty("url", img.attr("src"));
				media.addProperty("format", "Normal");
				JsonArray multimedia = new JsonArray();
				multimedia.add(media);
				story.add("multimedia", multimedia);
			}
			results.add(story);
		}
		JsonObject json = new JsonObject();
		json.addProperty("status", "OK");
		json.addProperty("num_results", results.size());
		json.add("results", results);
		return json.toString();
	}

	// A 160x100 RGB PNG of one colour
	private static byte[] png(int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < 100; y++) {
				z.write(0);
				for (int x = 0; x < 160; x++) {
					z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) 160, 0, 0, 0, 100, 8, 2, 0, 0, 0});
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
