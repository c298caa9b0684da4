/*
 * Part of the stand-in for the vendor's server (see StandInServer): the station's wallet account
 * (list "finance", one object per account: parseId, station, payment passwd, can, fee per draw,
 * its cards, its income entries and its draws). The balance is the income entries less the draws;
 * a draw of status 0 or 1 is pending, status 8 is paid out and ends a period.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class FinanceRoutes {
	private FinanceRoutes() {
	}

	static void register(StandInServer s) {
		// The station's accounts with balance and what can be drawn (id is the station).
		s.route("/cm/get_income", req -> {
			JsonArray data = new JsonArray();
			JsonObject account = s.find("finance", "station", req.num("id", 0));
			if (account != null) {
				JsonObject jo = new JsonObject();
				jo.add("parseId", account.get("parseId"));
				jo.addProperty("num", balance(account));
				jo.add("can", account.get("can"));
				data.add(jo);
			}
			return StandInServer.ok(data);
		});
		// The account of the station (uid is the station) with its period and its pending draw.
		s.route("/cm/get_parse", req -> {
			JsonObject account = s.find("finance", "station", req.num("uid", 0));
			if (account == null) {
				return StandInServer.fail(37, "没有钱包账户");
			}
			JsonObject data = new JsonObject();
			data.add("parseId", account.get("parseId"));
			data.addProperty("num", balance(account));
			data.add("can", account.get("can"));
			long timeBegin = 0;
			JsonObject pending = null;
			for (JsonElement e : account.getAsJsonArray("draws")) {
				JsonObject d = e.getAsJsonObject();
				if (d.get("status").getAsInt() == 8) {
					timeBegin = Math.max(timeBegin, d.get("time").getAsLong());
				} else if (d.get("status").getAsInt() < 2) {
					pending = d;
				}
			}
			data.addProperty("timeBegin", timeBegin);
			data.addProperty("status", pending == null ? 8 : pending.get("status").getAsInt());
			if (pending != null) {
				data.add("timeEnd", pending.get("time"));
				data.add("pdid", pending.get("pdid"));
				data.add("drawNum", pending.get("num"));
				data.add("fee", pending.get("fee"));
				data.addProperty("drawCard", cardText(card(account, pending.get("card").getAsLong())));
			}
			return StandInServer.answer(1, 36, "操作成功", data);
		});
		// The account's default card; no data when it has none.
		s.route("/cm/get_card_def", req -> {
			JsonObject account = s.find("finance", "parseId", req.num("account", 0));
			if (account == null) {
				return StandInServer.fail(795, "没有钱包账户");
			}
			JsonObject def = null;
			for (JsonElement e : account.getAsJsonArray("cards")) {
				if (e.getAsJsonObject().get("def").getAsInt() == 1) {
					def = cardOut(e.getAsJsonObject());
				}
			}
			return StandInServer.answer(1, 794, "操作成功", def);
		});
		s.route("/cm/get_card_list", req -> {
			JsonObject account = s.find("finance", "parseId", req.num("account", 0));
			if (account == null) {
				return StandInServer.fail(795, "没有钱包账户");
			}
			JsonArray data = new JsonArray();
			for (JsonElement e : account.getAsJsonArray("cards")) {
				data.add(cardOut(e.getAsJsonObject()));
			}
			return StandInServer.ok(data);
		});
		// Income entries (+) and draws (-) of the account after timeBegin up to timeEnd, by time:
		// a period begins after the payout that ended the one before.
		s.route("/cm/get_bill_list", req -> {
			JsonObject account = s.find("finance", "parseId", req.num("account", 0));
			if (account == null) {
				return StandInServer.fail(795, "没有钱包账户");
			}
			long begin = req.num("timeBegin", 0);
			long end = req.num("timeEnd", Long.MAX_VALUE);
			List<JsonObject> bills = new ArrayList<>();
			for (JsonElement e : account.getAsJsonArray("entries")) {
				bills.add(e.getAsJsonObject().deepCopy());
			}
			for (JsonElement e : account.getAsJsonArray("draws")) {
				JsonObject d = e.getAsJsonObject();
				JsonObject bill = new JsonObject();
				bill.add("time", d.get("time"));
				bill.addProperty("num", -d.get("num").getAsInt());
				bill.addProperty("remark", "提现");
				bills.add(bill);
			}
			bills.removeIf(b -> b.get("time").getAsLong() <= begin || b.get("time").getAsLong() > end);
			bills.sort(Comparator.comparingLong(b -> b.get("time").getAsLong()));
			JsonArray data = new JsonArray();
			bills.forEach(data::add);
			return StandInServer.ok(data);
		});
		// A withdrawal: params4 card, params payment password, params1 amount, params2 the user.
		s.route("/cm/draw_apply", req -> {
			JsonObject user = s.find("users", "uid", req.num("params2", 0));
			JsonObject account = user == null || !user.has("station") ? null
					: s.find("finance", "station", user.get("station").getAsLong());
			if (account == null) {
				return StandInServer.fail(787, "没有钱包账户");
			}
			if (!account.get("passwd").getAsString().equals(req.str("params"))) {
				return StandInServer.fail(788, "支付密码错误");
			}
			JsonObject card = card(account, req.num("params4", -1));
			if (card == null) {
				return StandInServer.fail(789, "请选择银行卡");
			}
			int num = (int) req.num("params1", 0);
			int can = account.get("can").getAsInt();
			if (num <= 0 || num > can) {
				return StandInServer.fail(790, "提现金额不能超过可提现余额");
			}
			JsonArray draws = account.getAsJsonArray("draws");
			for (JsonElement e : draws) {
				if (e.getAsJsonObject().get("status").getAsInt() < 2) {
					return StandInServer.fail(791, "本期已申请提现，请勿重复申请");
				}
			}
			JsonObject draw = new JsonObject();
			draw.addProperty("pdid", nextPdid(s));
			draw.addProperty("status", 1);
			draw.addProperty("num", num);
			draw.add("fee", account.get("fee"));
			draw.add("card", card.get("id"));
			draw.addProperty("time", System.currentTimeMillis());
			draws.add(draw);
			account.addProperty("can", can - num);
			return StandInServer.answer(1, 786, "提现申请已提交", account.get("fee"));
		});
		// Sets a draw's status (the station confirms the period's bill).
		s.route("/cm/set_draw_status", req -> {
			for (JsonElement a : s.list("finance")) {
				for (JsonElement e : a.getAsJsonObject().getAsJsonArray("draws")) {
					JsonObject d = e.getAsJsonObject();
					if (d.get("pdid").getAsLong() == req.num("pdid", 0)) {
						d.addProperty("status", req.num("status", 0));
						d.addProperty("editor", req.num("editor", 0));
						return StandInServer.answer(1, 615, "已确认", null);
					}
				}
			}
			return StandInServer.fail(616, "没有该提现");
		});
	}

	/** Income entries less the draws. */
	private static long balance(JsonObject account) {
		long num = 0;
		for (JsonElement e : account.getAsJsonArray("entries")) {
			num += e.getAsJsonObject().get("num").getAsLong();
		}
		for (JsonElement e : account.getAsJsonArray("draws")) {
			num -= e.getAsJsonObject().get("num").getAsLong();
		}
		return num;
	}

	private static long nextPdid(StandInServer s) {
		long max = 0;
		for (JsonElement a : s.list("finance")) {
			for (JsonElement e : a.getAsJsonObject().getAsJsonArray("draws")) {
				max = Math.max(max, e.getAsJsonObject().get("pdid").getAsLong());
			}
		}
		return max + 1;
	}

	private static JsonObject card(JsonObject account, long id) {
		for (JsonElement e : account.getAsJsonArray("cards")) {
			if (e.getAsJsonObject().get("id").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject cardOut(JsonObject card) {
		JsonObject jo = new JsonObject();
		for (String key : new String[] {"id", "no", "company"}) {
			jo.add(key, card.get(key));
		}
		return jo;
	}

	/** As the app shows a card: the number, then the company on a second line. */
	private static String cardText(JsonObject card) {
		return card.get("no").getAsString() + "\n" + card.get("company").getAsString();
	}
}
