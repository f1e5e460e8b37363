package standin;

/** Stand-in server endpoints of publishing. */
final class PublishEndpoints {
	private PublishEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
