/*
 * Part of the stand-in for the vendor's server (see StandInServer).
 */
package stubs.server;

final class OrderRoutes {
	private OrderRoutes() {
	}

	static void register(StandInServer s) {
	}
}
