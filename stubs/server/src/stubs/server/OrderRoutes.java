/*
 * Part of the stand-in for the vendor's server (see StandInServer): the station's orders, their
 * detail, and the base info of the shops and workers the orders name.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class OrderRoutes {
	/** Orders per page of a list; "start" is the number the app already shows. */
	static final int PAGE = 5;

	private OrderRoutes() {
	}

	static void register(StandInServer s) {
		// One page of the station's orders of one status.
		s.route("/order/getListCour", req -> {
			long station = req.num("id", 0);
			long status = req.num("status", 0);
			long start = req.num("start", 0);
			if (s.find("stations", "id", station) == null) {
				return StandInServer.fail(2, "配送站不存在");
			}
			JsonArray data = new JsonArray();
			int n = 0;
			for (JsonElement e : s.list("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("station").getAsLong() == station && o.get("status").getAsLong() == status
						&& n++ >= start && data.size() < PAGE) {
					JsonObject item = new JsonObject();
					for (String key : new String[] {"id", "sn", "addr", "name", "tel", "status", "orderTime",
							"timeExpe", "sid", "fee", "type", "cwid", "payMethod", "tag"}) {
						if (o.has(key)) {
							item.add(key, o.get(key));
						}
					}
					data.add(item);
				}
			}
			return StandInServer.ok(data);
		});
		// An order's goods, total, remark and worker.
		s.route("/order/getDetailCour", req -> {
			JsonObject o = s.find("orders", "id", req.num("id", 0));
			if (o == null || o.get("type").getAsLong() != req.num("type", -1)) {
				return StandInServer.fail(2, "订单不存在");
			}
			JsonObject data = new JsonObject();
			for (String key : new String[] {"uid", "total", "remark", "timeLast", "ogs"}) {
				data.add(key, o.get(key));
			}
			JsonObject worker = o.has("cwid") ? s.find("users", "uid", o.get("cwid").getAsLong()) : null;
			if (worker != null) {
				data.add("wName", worker.get("name"));
				data.add("wTel", worker.get("tel"));
			}
			return StandInServer.ok(data);
		});
		// A shop's name, address, phone and place, by its pid.
		s.route("/cm/getShopBaseInfo", req -> {
			JsonObject p = s.find("partners", "pid", req.num("sid", 0));
			if (p == null) {
				return StandInServer.fail(2, "商家不存在");
			}
			JsonObject data = new JsonObject();
			data.add("name", p.get("pname"));
			for (String key : new String[] {"addr", "tel", "lng", "lat"}) {
				data.add(key, p.get(key));
			}
			return StandInServer.ok(data);
		});
		// A user's name and phone, by uid.
		s.route("/cm/getUserBaseInfo", req -> {
			JsonObject u = s.find("users", "uid", req.num("uid", 0));
			if (u == null) {
				return StandInServer.fail(2, "用户不存在");
			}
			JsonObject data = new JsonObject();
			data.add("name", u.get("name"));
			data.add("tel", u.get("tel"));
			return StandInServer.ok(data);
		});
	}
}
