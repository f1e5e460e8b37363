package standin;

/** Stand-in server endpoints of the chat platform's notices. */
final class NoticeEndpoints {
	private NoticeEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
