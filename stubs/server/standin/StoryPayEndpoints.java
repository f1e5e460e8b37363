package standin;

/** Stand-in server endpoints of story pay, category rights, download, upload and list ads (billing answers unpaid). */
final class StoryPayEndpoints {
	private StoryPayEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
