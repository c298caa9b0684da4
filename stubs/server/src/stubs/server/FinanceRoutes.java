/*
 * Part of the stand-in for the vendor's server (see StandInServer).
 */
package stubs.server;

final class FinanceRoutes {
	private FinanceRoutes() {
	}

	static void register(StandInServer s) {
	}
}
