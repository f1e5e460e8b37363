package standin;

/** Stand-in server endpoints of accounts and the chat platform's core: register, login, passwords. */
final class AccountEndpoints {
	private AccountEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
