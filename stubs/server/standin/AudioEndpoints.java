package standin;

/** Stand-in server endpoints of the audio player and recorder. */
final class AudioEndpoints {
	private AudioEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
