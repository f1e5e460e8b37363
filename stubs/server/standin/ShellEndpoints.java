package standin;

/** Stand-in server endpoints of the shell: share links, web page, org-member check. */
final class ShellEndpoints {
	private ShellEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
