package standin;

/** Stand-in server endpoints of story categories, lists and search. */
final class CategoryEndpoints {
	private CategoryEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
