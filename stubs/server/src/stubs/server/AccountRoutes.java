/*
 * Part of the stand-in for the vendor's server (see StandInServer): sign-in and registration.
 */
package stubs.server;

import com.google.gson.JsonObject;

final class AccountRoutes {
	private AccountRoutes() {
	}

	static void register(StandInServer s) {
		// The captain signs in with account and password; data is the station with its captain.
		s.route("/cour/capLogin", req -> {
			String account = req.str("account");
			JsonObject user = s.find("users", "account", account);
			if (user == null || !user.get("passwd").getAsString().equals(req.str("passwd"))) {
				return StandInServer.fail(2, "账号或密码错误");
			}
			JsonObject station = user.has("station") ? s.find("stations", "id", user.get("station").getAsLong()) : null;
			if (station == null) {
				return StandInServer.fail(3, "该账号还不是配送站站长");
			}
			JsonObject data = station.deepCopy();
			for (String key : new String[] {"uid", "udid", "tel", "job", "perm"}) {
				data.add(key, user.get(key));
			}
			return StandInServer.ok(data);
		});
		// Step one: a new account (code 728 when it exists with the same password, so the second
		// step can be taken again).
		s.route("/cm/user_regist", req -> {
			String account = req.str("username");
			String passwd = req.str("passwd");
			if (account == null || account.isEmpty() || passwd == null || passwd.isEmpty()) {
				return StandInServer.fail(2, "账号和密码不能为空");
			}
			if (!passwd.equals(req.str("confirmPwd"))) {
				return StandInServer.fail(3, "两次输入的密码不一致");
			}
			JsonObject user = s.find("users", "account", account);
			if (user != null) {
				return user.get("passwd").getAsString().equals(passwd)
						? StandInServer.answer(1, 728, "账号已注册", null)
						: StandInServer.fail(727, "该账号已被注册");
			}
			user = new JsonObject();
			user.addProperty("uid", s.nextId("users", "uid"));
			user.addProperty("udid", s.nextId("users", "udid"));
			user.addProperty("account", account);
			user.addProperty("passwd", passwd);
			user.addProperty("job", 0);
			user.addProperty("perm", 0);
			s.list("users").add(user);
			return StandInServer.answer(1, 1, "注册成功", null);
		});
		// Step two: the courier's application with name, phone and the marketer who brought it.
		s.route("/cm/cour_regist", req -> {
			String name = req.str("name");
			String tel = req.str("tel");
			if (name == null || name.isEmpty() || tel == null || tel.isEmpty()) {
				return StandInServer.fail(757, "姓名和电话不能为空");
			}
			JsonObject cour = new JsonObject();
			cour.addProperty("id", s.nextId("couriers", "id"));
			cour.addProperty("uid", req.num("uid", 0));
			cour.addProperty("name", name);
			cour.addProperty("tel", tel);
			cour.addProperty("marketterId", req.num("marketterId", 0));
			s.list("couriers").add(cour);
			return StandInServer.answer(1, 758, "申请已提交，请等待审核", null);
		});
	}
}
