/*
 * Copies one named list out of a StandInServer as maps converted by asMap, taking the server's
 * lock while reading, so updates the server makes under that lock cannot interleave with the copy.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the stand-in server was sent and keeps, for the tests to check. */
public final class ServerRecords {
	private ServerRecords() {
	}

	/** The entries of the server's data list {@code key} (reports, shares, comments...). */
	public static List<Map<String, Object>> of(StandInServer server, String key) {
		List<Map<String, Object>> out = new ArrayList<>();
		synchronized (server) {
			for (Object o : server.list(key)) out.add(StandInServer.asMap(o));
		}
		return out;
	}
}
