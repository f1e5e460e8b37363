package standin;

/** Stand-in server endpoints of the chat platform's tools and org membership. */
final class CcpToolEndpoints {
	private CcpToolEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
