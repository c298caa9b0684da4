/*
 * Part of the stand-in for the vendor's server (see StandInServer): the station's own info, its
 * workers (list "workers": id, uid, station, mark, job, num, timeSpan, weekday, taxRadio,
 * scoreAll, scoreNum, status; a missing status is 1, 5 is removed) and WeChat receivers.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class HrRoutes {
	private HrRoutes() {
	}

	static void register(StandInServer s) {
		s.route("/cour/get_cour", req -> {
			JsonObject station = s.find("stations", "id", req.num("cid", 0));
			return station == null ? StandInServer.fail(2, "配送站不存在") : StandInServer.ok(station.deepCopy());
		});
		s.route("/cm/set_cour", req -> {
			JsonObject station = s.find("stations", "id", req.num("id", 0));
			String name = req.str("name");
			String tel = req.str("tel") == null ? "" : req.str("tel");
			if (station == null || name == null || name.trim().isEmpty()) {
				return StandInServer.fail(2, "名称不能为空");
			}
			station.addProperty("name", name);
			station.addProperty("tel", tel);
			return StandInServer.ok(null);
		});
		s.route("/cm/get_worker_list", req -> {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.list("workers")) {
				JsonObject w = e.getAsJsonObject();
				if (w.get("station").getAsLong() == req.num("fk", 0) && status(w) != 5) {
					data.add(withUser(s, w));
				}
			}
			return StandInServer.ok(data);
		});
		s.route("/cm/check_username", req -> {
			long station = req.num("fk", 0);
			JsonObject user = s.find("users", "account", req.str("username"));
			if (user == null) {
				return StandInServer.fail(680, "账号未注册");
			}
			if (user.has("station") && user.get("station").getAsLong() == station) {
				return StandInServer.answer(0, 665, "该账号是本站的站长账号，不能添加为员工", null);
			}
			JsonObject worker = activeWorker(s, user.get("uid").getAsLong(), station);
			if (worker != null) {
				JsonObject data = new JsonObject();
				data.add("name", user.get("name"));
				data.addProperty("mark", worker.get("mark").getAsString());
				data.add("job", worker.get("job"));
				return StandInServer.answer(1, 664, "已是本站员工", data);
			}
			JsonObject data = new JsonObject();
			data.add("id", user.get("uid"));
			data.add("name", user.get("name"));
			data.add("tel", user.get("tel"));
			return StandInServer.answer(1, 125, "账号可以添加", data);
		});
		// A new account (account, name, tel) or an existing one (uid) joins the station.
		s.route("/cm/add_worker", req -> {
			long station = req.num("fk", 0);
			JsonObject user;
			if (req.has("uid")) {
				user = s.find("users", "uid", req.num("uid", 0));
				if (user == null) {
					return StandInServer.fail(680, "账号不存在");
				}
				if (activeWorker(s, user.get("uid").getAsLong(), station) != null) {
					return StandInServer.fail(664, "该账号已是本站员工");
				}
			} else {
				String account = req.str("account");
				if (account == null || account.isEmpty() || !req.has("name") || !req.has("tel")) {
					return StandInServer.fail(2, "账号、姓名和电话不能为空");
				}
				if (s.find("users", "account", account) != null) {
					return StandInServer.fail(727, "该账号已被注册");
				}
				user = new JsonObject();
				user.addProperty("uid", s.nextId("users", "uid"));
				user.addProperty("udid", s.nextId("users", "udid"));
				user.addProperty("account", account);
				user.addProperty("passwd", "123456");
				user.addProperty("name", req.str("name"));
				user.addProperty("tel", req.str("tel"));
				user.addProperty("job", 2);
				user.addProperty("perm", 0);
				s.list("users").add(user);
			}
			long mark = 0;
			for (JsonElement e : s.list("workers")) {
				JsonObject w = e.getAsJsonObject();
				if (w.get("station").getAsLong() == station) {
					mark = Math.max(mark, w.get("mark").getAsLong());
				}
			}
			JsonObject worker = new JsonObject();
			worker.addProperty("id", s.nextId("workers", "id"));
			worker.add("uid", user.get("uid"));
			worker.addProperty("station", station);
			worker.addProperty("mark", mark + 1);
			worker.addProperty("scoreAll", 0);
			worker.addProperty("scoreNum", 0);
			worker.addProperty("status", 1);
			setInfo(worker, req);
			s.list("workers").add(worker);
			JsonObject data = new JsonObject();
			for (String key : new String[] {"id", "uid", "mark"}) {
				data.add(key, worker.get(key));
			}
			return StandInServer.ok(data);
		});
		s.route("/cm/set_worker_status", req -> {
			JsonObject worker = s.find("workers", "id", req.num("id", 0));
			if (worker == null) {
				return StandInServer.fail(2, "员工不存在");
			}
			int status = (int) req.num("status", 1);
			worker.addProperty("status", status);
			return StandInServer.answer(1, status == 5 ? 123 : 1, "操作成功", null);
		});
		s.route("/cm/getWorker", req -> {
			JsonObject worker = s.find("workers", "id", req.num("id", 0));
			return worker == null ? StandInServer.fail(2, "员工不存在") : StandInServer.ok(withUser(s, worker));
		});
		s.route("/cm/set_worker", req -> {
			JsonObject worker = s.find("workers", "id", req.num("id", 0));
			if (worker == null) {
				return StandInServer.fail(2, "员工不存在");
			}
			setInfo(worker, req);
			return StandInServer.ok(null);
		});
		s.route("/cm/reset_passwd", req -> {
			JsonObject worker = s.find("workers", "id", req.num("id", 0));
			JsonObject user = worker == null ? null : s.find("users", "uid", worker.get("uid").getAsLong());
			if (user == null) {
				return StandInServer.fail(2, "员工不存在");
			}
			user.addProperty("passwd", "123456");
			return StandInServer.ok(null);
		});
		s.route("/cm/get_wx_receiver", req -> {
			JsonObject receiver = s.find("wxReceivers", "uid", req.num("uid", 0));
			return receiver == null ? StandInServer.fail(2, "未绑定微信") : StandInServer.ok(receiver.deepCopy());
		});
	}

	private static int status(JsonObject worker) {
		return worker.has("status") ? worker.get("status").getAsInt() : 1;
	}

	private static JsonObject activeWorker(StandInServer s, long uid, long station) {
		for (JsonElement e : s.list("workers")) {
			JsonObject w = e.getAsJsonObject();
			if (w.get("uid").getAsLong() == uid && w.get("station").getAsLong() == station && status(w) != 5) {
				return w;
			}
		}
		return null;
	}

	/** The worker with its account's account, name and tel. */
	private static JsonObject withUser(StandInServer s, JsonObject worker) {
		JsonObject data = worker.deepCopy();
		JsonObject user = s.find("users", "uid", worker.get("uid").getAsLong());
		for (String key : new String[] {"account", "name", "tel"}) {
			data.add(key, user.get(key));
		}
		return data;
	}

	/** Job, weekdays and share; count and time span only when sent (else no limit). */
	private static void setInfo(JsonObject worker, Req req) {
		worker.addProperty("job", req.num("job", 2));
		worker.addProperty("weekday", req.num("weekday", 0));
		worker.addProperty("taxRadio", Double.parseDouble(req.has("taxRadio") ? req.str("taxRadio") : "1"));
		worker.remove("num");
		worker.remove("timeSpan");
		if (req.has("num")) {
			worker.addProperty("num", req.num("num", 0));
			worker.addProperty("timeSpan", req.num("timeSpan", 0));
		}
	}
}
