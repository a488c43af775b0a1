// Stand-in for the app's deals server, whose hosts can't be had here: a small HTTP server that
// works out each answer from a JSON data file (stubs/deals.json, or another given at start) and
// the request. start() points the JVM's http proxy at it, so the app's URLs stay as written.
package dealserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealsServer {
	private static final int PAGE = 30;

	public static HttpServer start(String dataFile) throws IOException, JSONException {
		final JSONObject db = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				answer(db, exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "text/plain", new byte[0]);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void answer(JSONObject db, HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		JSONArray deals = db.getJSONArray("deals");
		JSONObject body = new JSONObject();
		if (path.endsWith(".jpg")) {
			send(exchange, 200, "image/jpeg", picture(path));
			return;
		} else if (path.equals("/jinrijiukuaijiu/view/get.php")) {
			body.put("today_items", select(deals, "today", null, 0, "detail_url"));
			body.put("tomorrow_items", select(deals, "tomorrow", null, 0, "url"));
		} else if (path.equals("/jkjby/view/tmzk_menu_api.php")) {
			body = db.getJSONObject("categories");
		} else if (path.equals("/jkjby/view/tmzk_api.php")) {
			String query = exchange.getRequestURI().getQuery();
			body.put("list", select(deals, null, param(query, "cid"),
					Integer.parseInt(param(query, "start")), "item_id"));
		} else if (path.equals("/jkjby/view/tomorrow_api.php")) {
			body.put("list", select(deals, "tomorrow", null, 0, "detail_url"));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The deals of the given day or category, from offset start, a page at most, each with the
	 * fields of the answer that its link field names.
	 */
	private static JSONArray select(JSONArray deals, String day, String cid, int start, String link)
			throws JSONException {
		JSONArray list = new JSONArray();
		int seen = 0;
		for (int i = 0; i < deals.length() && list.length() < PAGE; i++) {
			JSONObject deal = deals.getJSONObject(i);
			if ((day != null && !day.equals(deal.getString("day")))
					|| (cid != null && !cid.equals(deal.getString("cid"))) || seen++ < start) {
				continue;
			}
			String discount = String.format(Locale.US, "%.1f",
					deal.getDouble("now_price") / deal.getDouble("origin_price") * 10);
			JSONObject item = new JSONObject().put("title", deal.getString("title"));
			if (link.equals("item_id")) {
				item.put("item_id", deal.getString("num_iid")).put("pic_path", deal.getString("pic_url"))
						.put("price_with_rate", deal.getString("now_price"))
						.put("price", deal.getString("origin_price"))
						.put("sold", deal.getString("soldQuantity")).put("discount", discount);
			} else {
				for (String key : new String[] { "num_iid", "pic_url", "origin_price", "now_price",
						"currentQuantity", "city", "soldQuantity" }) {
					item.put(key, deal.getString(key));
				}
				item.put("state", deal.getString("day")).put(link, deal.getString("link"))
						.put("is_onsale", deal.getString("day").equals("today") ? "1" : "0")
						.put("start_discount", discount);
			}
			list.put(item);
		}
		return list;
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	/** A small picture of one colour, which follows from the path. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int colour = (path.hashCode() & 0x7f7f7f) | 0x404040;
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
