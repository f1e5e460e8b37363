package standin;

/** Stand-in server endpoints of chat, sessions and contacts. */
final class ChatEndpoints {
	private ChatEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
