/*
 * Part of the stand-in for the vendor's server (see StandInServer).
 */
package stubs.server;

final class ZoneRoutes {
	private ZoneRoutes() {
	}

	static void register(StandInServer s) {
	}
}
