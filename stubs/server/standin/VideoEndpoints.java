package standin;

/** Stand-in server endpoints of the video player and recorder, and image-text stories. */
final class VideoEndpoints {
	private VideoEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
