/*
 * Part of the stand-in for the vendor's server (see StandInServer): the station's delivery zones
 * (list "zones": fk is the station, father the parent zone or 0, sn the order in its level, fid
 * the zone's own freight template, lat/lng its location), its freight templates (list
 * "freights"), the per-zone template of each partner (list "pafs": pid is the partner's id, aid
 * the zone) and the multi-template bit 8192 of the station's tag.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class ZoneRoutes {
	static final int TAG_MULTI = 8192;

	private ZoneRoutes() {
	}

	static void register(StandInServer s) {
		// The zone tree of station id: top zones in order, each with its children in listChild.
		s.route("/cm/get_addr_list", req -> StandInServer.ok(tree(s, req.num("id", 0), 0)));
		s.route("/cm/add_addr", req -> {
			String name = req.str("name");
			if (name == null || name.trim().isEmpty()) {
				return StandInServer.fail(2, "区域名称不能为空");
			}
			long fk = req.num("fk", 0);
			long father = req.num("father", 0);
			List<JsonObject> level = level(s, fk, father);
			JsonObject zone = new JsonObject();
			zone.addProperty("id", s.nextId("zones", "id"));
			zone.addProperty("fk", fk);
			zone.addProperty("father", father);
			zone.addProperty("name", name.trim());
			zone.addProperty("status", 1);
			zone.addProperty("sn", level.isEmpty() ? 0 : level.get(level.size() - 1).get("sn").getAsLong() + 1);
			place(zone, req);
			s.list("zones").add(zone);
			return StandInServer.ok(zone.get("id"));
		});
		s.route("/cm/set_addr", req -> {
			JsonObject zone = s.find("zones", "id", req.num("id", 0));
			String name = req.str("name");
			if (zone == null || name == null || name.trim().isEmpty()) {
				return StandInServer.fail(2, "区域不存在或名称为空");
			}
			zone.addProperty("name", name.trim());
			place(zone, req);
			return StandInServer.ok(null);
		});
		// Rest (2) or resume (1).
		s.route("/cm/set_addr_status", req -> {
			JsonObject zone = s.find("zones", "id", req.num("id", 0));
			long status = req.num("status", 0);
			if (zone == null || (status != 1 && status != 2)) {
				return StandInServer.fail(2, "区域不存在或状态无效");
			}
			zone.addProperty("status", status);
			return StandInServer.ok(null);
		});
		// Moves the zone at position from of a level to position to; fk is the parent zone, or the
		// station for the top level (zone ids don't overlap station ids).
		s.route("/cm/set_addr_sn", req -> {
			long fk = req.num("fk", 0);
			JsonObject parent = s.find("zones", "id", fk);
			List<JsonObject> level = parent != null ? level(s, parent.get("fk").getAsLong(), fk) : level(s, fk, 0);
			int from = (int) req.num("from", -1);
			int to = (int) req.num("to", -1);
			if (from < 0 || to < 0 || from >= level.size() || to >= level.size()) {
				return StandInServer.fail(2, "顺序无效");
			}
			level.add(to, level.remove(from));
			for (int i = 0; i < level.size(); i++) {
				level.get(i).addProperty("sn", i);
			}
			return StandInServer.ok(null);
		});
		// Deletes the zone with its children.
		s.route("/cm/del_addr", req -> {
			JsonObject zone = s.find("zones", "id", req.num("id", 0));
			if (zone == null) {
				return StandInServer.fail(2, "区域不存在");
			}
			delete(s, zone);
			return StandInServer.ok(null);
		});
		// The partners' own templates of one zone (aid), or of one partner (pid) in every zone.
		s.route("/cm/get_paf_list", req -> {
			String key = req.has("aid") ? "aid" : "pid";
			long value = req.num(key, 0);
			JsonArray data = new JsonArray();
			for (JsonElement e : s.list("pafs")) {
				if (e.getAsJsonObject().get(key).getAsLong() == value) {
					data.add(e);
				}
			}
			return StandInServer.ok(data);
		});
		// Sets the partner's template in a zone, or without fid returns it to the inherited one.
		s.route("/cm/set_paf", req -> {
			long pid = req.num("pid", 0);
			long aid = req.num("aid", 0);
			if (s.find("partners", "id", pid) == null || s.find("zones", "id", aid) == null
					|| (req.has("fid") && s.find("freights", "id", req.num("fid", 0)) == null)) {
				return StandInServer.fail(2, "合作商、区域或运费模板不存在");
			}
			for (Iterator<JsonElement> it = s.list("pafs").iterator(); it.hasNext();) {
				JsonObject paf = it.next().getAsJsonObject();
				if (paf.get("pid").getAsLong() == pid && paf.get("aid").getAsLong() == aid) {
					it.remove();
				}
			}
			if (req.has("fid")) {
				JsonObject paf = new JsonObject();
				paf.addProperty("pid", pid);
				paf.addProperty("aid", aid);
				paf.addProperty("fid", req.num("fid", 0));
				s.list("pafs").add(paf);
			}
			return StandInServer.ok(null);
		});
		// The station's templates, the default first.
		s.route("/cm/get_freight_list", req -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonElement e : s.list("freights")) {
				if (e.getAsJsonObject().get("fk").getAsLong() == req.num("id", 0)) {
					list.add(e.getAsJsonObject());
				}
			}
			list.sort(Comparator.comparing(f -> !f.get("def").getAsBoolean()));
			JsonArray data = new JsonArray();
			list.forEach(data::add);
			return StandInServer.ok(data);
		});
		// The station's first template is its default.
		s.route("/cm/add_freight", req -> {
			JsonObject cour = req.data().getAsJsonObject("cour");
			long fk = cour.get("fk").getAsLong();
			JsonObject freight = new JsonObject();
			freight.addProperty("id", s.nextId("freights", "id"));
			freight.addProperty("fk", fk);
			freight.addProperty("def", s.find("freights", "fk", fk) == null);
			tax(freight, cour);
			s.list("freights").add(freight);
			return StandInServer.ok(freight.get("id"));
		});
		s.route("/cm/set_freight", req -> {
			JsonObject cour = req.data().getAsJsonObject("cour");
			JsonObject freight = s.find("freights", "id", cour.get("id").getAsLong());
			if (freight == null) {
				return StandInServer.fail(2, "运费模板不存在");
			}
			tax(freight, cour);
			return StandInServer.ok(null);
		});
		// Refused while zones use the template: data.addrList names them as a tree.
		s.route("/cm/del_freight", req -> {
			JsonObject freight = s.find("freights", "id", req.num("id", 0));
			if (freight == null) {
				return StandInServer.fail(2, "运费模板不存在");
			}
			JsonArray users = users(s, freight.get("fk").getAsLong(), 0, freight.get("id").getAsLong());
			if (users.size() > 0) {
				JsonObject data = new JsonObject();
				data.add("addrList", users);
				return StandInServer.answer(0, 3, "运费模板正在被区域使用", data);
			}
			s.list("freights").remove(freight);
			return StandInServer.ok(null);
		});
		s.route("/cm/set_freight_def", req -> {
			JsonObject freight = s.find("freights", "id", req.num("id", 0));
			if (freight == null) {
				return StandInServer.fail(2, "运费模板不存在");
			}
			for (JsonElement e : s.list("freights")) {
				JsonObject f = e.getAsJsonObject();
				if (f.get("fk").getAsLong() == freight.get("fk").getAsLong()) {
					f.addProperty("def", f == freight);
				}
			}
			return StandInServer.ok(null);
		});
		// Opens or closes a function bit of the station's tag; data is the new tag. Templates per
		// zone can't be closed while zones still use their own template.
		s.route("/cm/opt_function", req -> {
			JsonObject station = s.find("stations", "id", req.num("fk", 0));
			if (station == null) {
				return StandInServer.fail(2, "配送站不存在");
			}
			long bit = req.num("tag", 0);
			boolean open = Boolean.parseBoolean(req.str("open"));
			if (!open && bit == TAG_MULTI && users(s, station.get("id").getAsLong(), 0, -1).size() > 0) {
				return StandInServer.fail(3, "还有区域在使用自己的运费模板，不能关闭分区域运费");
			}
			long tag = station.get("tag").getAsLong();
			tag = open ? tag | bit : tag & ~bit;
			station.addProperty("tag", tag);
			return StandInServer.answer(1, 1, open ? "已开启" : "已关闭", new JsonPrimitive(tag));
		});
	}

	/** One level of a station's zone tree, in order. */
	private static List<JsonObject> level(StandInServer s, long fk, long father) {
		List<JsonObject> level = new ArrayList<>();
		for (JsonElement e : s.list("zones")) {
			JsonObject zone = e.getAsJsonObject();
			if (zone.get("fk").getAsLong() == fk && zone.get("father").getAsLong() == father) {
				level.add(zone);
			}
		}
		level.sort(Comparator.comparingLong(zone -> zone.get("sn").getAsLong()));
		return level;
	}

	private static JsonArray tree(StandInServer s, long fk, long father) {
		JsonArray tree = new JsonArray();
		for (JsonObject zone : level(s, fk, father)) {
			JsonObject copy = zone.deepCopy();
			copy.add("listChild", tree(s, fk, zone.get("id").getAsLong()));
			tree.add(copy);
		}
		return tree;
	}

	/** The zones under father using template fid (any own template for -1), as addrList entries. */
	private static JsonArray users(StandInServer s, long fk, long father, long fid) {
		JsonArray users = new JsonArray();
		for (JsonObject zone : level(s, fk, father)) {
			JsonArray children = users(s, fk, zone.get("id").getAsLong(), fid);
			if (zone.has("fid") && (fid == -1 || zone.get("fid").getAsLong() == fid)) {
				users.add(addr(zone, new JsonArray()));
			}
			if (children.size() > 0) {
				users.add(addr(zone, children));
			}
		}
		return users;
	}

	private static JsonObject addr(JsonObject zone, JsonArray children) {
		JsonObject addr = new JsonObject();
		addr.add("addr", zone.get("name"));
		addr.add("addrList", children);
		return addr;
	}

	private static void delete(StandInServer s, JsonObject zone) {
		for (JsonObject child : level(s, zone.get("fk").getAsLong(), zone.get("id").getAsLong())) {
			delete(s, child);
		}
		s.list("zones").remove(zone);
	}

	/** A zone's location and own template as sent; what is not sent is cleared. */
	private static void place(JsonObject zone, Req req) {
		for (String key : new String[] {"lat", "lng", "fid"}) {
			zone.remove(key);
			JsonElement value = req.data().get(key);
			if (value != null && !value.isJsonNull()) {
				zone.add(key, value);
			}
		}
	}

	/** A template's name and tax fields as sent; a null field is unset. */
	private static void tax(JsonObject freight, JsonObject cour) {
		for (String key : new String[] {"name", "taxBase", "taxRadio", "taxMin", "taxMax"}) {
			freight.remove(key);
			JsonElement value = cour.get(key);
			if (value != null && !value.isJsonNull()) {
				freight.add(key, value);
			}
		}
	}
}
