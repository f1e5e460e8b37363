package standin;

/** Stand-in server endpoints of the story platform's core. */
final class StoryEndpoints {
	private StoryEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
