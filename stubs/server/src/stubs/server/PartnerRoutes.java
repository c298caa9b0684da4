/*
 * Part of the stand-in for the vendor's server (see StandInServer): the station's partner shops
 * (list "partners": cid is the station, pid the shop, status 0 applying, 1 partner, 16 ended; tag
 * bit 1 a freight of its own, fid then its one template, or none for a template per zone).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
		// An application (0) can be agreed (1); a partnership not ended yet can be ended (16).
		s.route("/cm/set_partner_status", req -> {
			JsonObject partner = s.find("partners", "id", req.num("id", 0));
			long status = req.num("status", -1);
			long now = partner == null ? -1 : partner.get("status").getAsLong();
			if (!(status == 1 && now == 0) && !(status == 16 && now != -1 && now != 16)) {
				return StandInServer.fail(2, "合作状态不能这样修改");
			}
			partner.addProperty("status", status);
			return StandInServer.answer(1, 1, status == 1 ? "已同意合作" : "已结束合作", null);
		});
		// The shop of a partner (pid) of the station (cid), with its captain.
		s.route("/cm/get_shop", req -> {
			for (JsonElement e : s.list("partners")) {
				JsonObject partner = e.getAsJsonObject();
				if (partner.get("pid").getAsLong() == req.num("pid", 0) && partner.get("cid").getAsLong() == req.num("cid", 0)) {
					JsonObject shop = new JsonObject();
					shop.add("name", partner.get("pname"));
					for (String key : new String[] {"addr", "tel", "lng", "lat", "cap"}) {
						shop.add(key, partner.get(key));
					}
					return StandInServer.ok(shop);
				}
			}
			return StandInServer.fail(2, "没有这个合作商");
		});
		// A partner's freight: tag bit 1 with fid for one template, without fid for a template per
		// zone; only for a partner in partnership (status 1).
		s.route("/cm/set_partner", req -> {
			JsonObject partner = s.find("partners", "id", req.num("id", 0));
			if (partner == null || partner.get("status").getAsLong() != 1
					|| (req.has("fid") && s.find("freights", "id", req.num("fid", 0)) == null)) {
				return StandInServer.fail(2, "只能设置合作中的合作商的运费");
			}
			partner.addProperty("tag", req.num("tag", 0));
			partner.remove("fid");
			if (req.has("fid")) {
				partner.addProperty("fid", req.num("fid", 0));
			}
			return StandInServer.ok(null);
		});
	}
}
