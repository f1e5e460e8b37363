package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in server endpoints of the shell: share links, web page, org-member check. */
final class ShellEndpoints {
	private ShellEndpoints() {
	}

	static void register(StandInServer server) {
		// The mall's pages for the in-app web page: they ask the app for the user and session.
		server.rawRoute("Mobile/Index", ex -> page(ex, "商城",
				"<p id='user'></p><script>document.getElementById('user').innerText="
						+ "window.getUserIdAndSessionId ? getUserIdAndSessionId.getUserIdAndSessionId() : '';</script>"));
		server.rawRoute("Mobile/Payment", ex -> page(ex, "支付", "<p>待支付订单</p>"));
	}

	private static void page(HttpExchange ex, String title, String body) throws IOException {
		byte[] bytes = ("<html><head><meta charset='utf-8'><title>" + title + "</title></head><body>" + body
				+ "</body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
