package standin;

/** Stand-in server endpoints of news. */
final class NewsEndpoints {
	private NewsEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
