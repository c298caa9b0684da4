/*
 * Part of the stand-in for the vendor's server (see StandInServer).
 */
package stubs.server;

final class HrRoutes {
	private HrRoutes() {
	}

	static void register(StandInServer s) {
	}
}
