package standin;

/** Stand-in server endpoints of the wallet (it pays nothing out). */
final class WalletEndpoints {
	private WalletEndpoints() {
	}

	static void register(StandInServer server) {
	}
}
