/*
 * Part of the stand-in for the vendor's server (see StandInServer): the station's partner shops
 * (list "partners": cid is the station, pid the shop, status 0 applying, 1 partner, 16 ended; tag
 * bit 1 a freight of its own, fid then its one template, or none for a template per zone).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

final class PartnerRoutes {
	private PartnerRoutes() {
	}

	static void register(StandInServer s) {
		s.route("/cm/get_partner_list", req -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.list("partners")) {
				if (e.getAsJsonObject().get("cid").getAsLong() == req.num("cid", 0)) {
					data.add(e);
				}
			}
			return StandInServer.ok(data);
		});
	}
}
