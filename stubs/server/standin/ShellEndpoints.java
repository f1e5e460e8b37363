package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in server endpoints of the shell: share links, web page, org-member check. */
final class ShellEndpoints {
	private ShellEndpoints() {
	}

	static void register(StandInServer server) {
		// The placer main screen's carousel: the app's pictures, with the file server's address.
		server.route("AppManagerBP.svc/GetCarouselFigures", req -> {
			List<Object> out = new ArrayList<>();
			for (Object o : server.list("carouselFigures")) {
				Map<String, Object> picture = new LinkedHashMap<>(StandInServer.asMap(o));
				if (!String.valueOf(picture.get("AppId")).equals(req.str("appId"))) continue;
				picture.put("hotSpotPhoto", StandInServer.fileUrl(req, (String) picture.get("hotSpotPhoto")));
				out.add(picture);
			}
			return out;
		});
		// The mall's pages for the in-app web page: they ask the app for the user and session.
		server.rawRoute("Mobile/Index", ex -> page(ex, "商城",
				"<p id='user'></p><script>document.getElementById('user').innerText="
						+ "window.getUserIdAndSessionId ? getUserIdAndSessionId.getUserIdAndSessionId() : '';</script>"));
		server.rawRoute("Mobile/Payment", ex -> page(ex, "支付", "<p>待支付订单</p>"));
		// Shares: an uploaded share ({"param":{Url,..}}) or a long link ({"longUrl":..}) gets a
		// short link that leads back to its page; the long link S?link=<base64> leads there too.
		server.rawRoute("ShareSV.svc/UploadShareInfo", ex -> {
			Map<String, Object> param = StandInServer.asMap(body(ex).get("param"));
			String shortUrl = shorten(server, ex, param.get("Url"), param);
			send(ex, "application/json; charset=utf-8", StandInServer.Json.write(Map.of("Code", "0", "Content", shortUrl)));
		});
		server.rawRoute("ShareSV.svc/GetShortUrl", ex -> {
			String shortUrl = shorten(server, ex, body(ex).get("longUrl"), null);
			send(ex, "application/json; charset=utf-8", StandInServer.Json.write(shortUrl));
		});
		server.rawRoute("ShareSV.svc/S", ex -> {
			String id = ex.getRequestURI().getQuery().replace("id=", "");
			List<Object> shares = server.list("shares");
			redirect(ex, String.valueOf(StandInServer.asMap(shares.get(Integer.parseInt(id) - 1)).get("Url")));
		});
		server.rawRoute("/S", ex -> {
			String link = URLDecoder.decode(ex.getRequestURI().getRawQuery().replace("link=", ""), "UTF-8");
			redirect(ex, new String(Base64.getDecoder().decode(link), StandardCharsets.UTF_8));
		});
	}

	private static synchronized String shorten(StandInServer server, HttpExchange ex, Object url, Map<String, Object> info) {
		Map<String, Object> share = new LinkedHashMap<>();
		if (info != null) share.putAll(info);
		share.put("Url", url);
		List<Object> shares = server.list("shares");
		shares.add(share);
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/ShareSV.svc/S?id=" + shares.size();
	}

	private static Map<String, Object> body(HttpExchange ex) throws IOException {
		return StandInServer.asMap(StandInServer.Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	private static void page(HttpExchange ex, String title, String body) throws IOException {
		send(ex, "text/html; charset=utf-8", "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body>"
				+ body + "</body></html>");
	}

	private static void send(HttpExchange ex, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
