package standin;

/** Stand-in server endpoints of my stories. */
final class MyStoryEndpoints {
	private MyStoryEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
