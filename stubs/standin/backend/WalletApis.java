// Backend stand-in: wallet and payment handlers (backend-api.md 3.5). Money is integer cents.
// Per user: "_account" (finance account map, "_payPwd" inside), "_trades", "_cards". Pay orders live in
// Backend.orders; other handler files create them with order(...) and move money with move(...).
package standin.backend;

import static standin.backend.Backend.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers wallet handlers on Backend that keep each user's account, trade list and card list
 * inside the user map, creating them on first use in acct, trades and cards. Pay orders sit in
 * Backend.orders: paying by balance checks the pay password, moves cents through move, marks the
 * order paid and then runs its stored onPaid callback. Withdrawals move cents to a null payee, so
 * the user's balance drops and no account is credited.
 */
final class WalletApis {
	private WalletApis() {
	}

	static void register(Backend b) {
		b.on("finance.acccount.query", r -> acct(b.userOf(r)));
		b.on("finance.trade.page", r -> pageOf(trades(who(b, r)), r));
		b.on("finance.acccount.pwd.set", r -> {
			Map<String, Object> a = acct(who(b, r));
			a.put("_payPwd", r.str("password"));
			a.put("pwdStatus", true);
			return true;
		});
		b.on("finance.acccount.pwd.verify", r -> {
			checkPayPwd(acct(who(b, r)), r.str("password"));
			return true;
		});
		b.on("finance.acccount.pwd.check", r -> String.valueOf(who(b, r).get("_pwd")).equalsIgnoreCase(r.str("password")));
		b.on("finance.acccount.pwd.update", r -> {
			Map<String, Object> a = acct(who(b, r));
			checkPayPwd(a, r.str("oldPwd"));
			a.put("_payPwd", r.str("newPwd"));
			return true;
		});
		b.on("finance.acccount.pwd.find", r -> {
			Map<String, Object> u = who(b, r);
			if (!String.valueOf(u.get("_pwd")).equalsIgnoreCase(r.str("loginPwd"))) throw new Fail("5002", "登录密码错误");
			String mobile = r.has("mobilePhone") ? r.str("mobilePhone") : (String) u.get("mobile");
			AccountApis.checkCode(b, mobile, "MQ-PAY-FINDPWD", r.str("verCode"));
			return UUID.randomUUID().toString().replace("-", "");
		});
		b.on("finance.pay.balance", r -> {
			Map<String, Object> u = who(b, r);
			Map<String, Object> o = b.orders.get(r.str("id"));
			if (o == null) throw new Fail("5001", "订单不存在");
			if (Integer.valueOf(1).equals(o.get("is_pay"))) throw new Fail("5010", "订单已支付");
			checkPayPwd(acct(u), r.str("pwd"));
			long money = ((Number) o.get("money")).longValue();
			move(b, (String) u.get("accountId"), (String) o.get("payee"), money, (String) o.get("title"));
			o.put("payer", u.get("accountId"));
			o.put("is_pay", 1);
			o.put("paidAt", System.currentTimeMillis());
			Object done = o.get("_onPaid");
			if (done instanceof Runnable) ((Runnable) done).run();
			return true;
		});
		b.on("finance.pay.thirdparty", r -> {
			Map<String, Object> o = b.orders.get(r.str("id"));
			if (o == null) throw new Fail("5001", "订单不存在");
			if (Integer.valueOf(1).equals(o.get("is_pay"))) throw new Fail("5010", "订单已支付");
			String no = (String) o.get("orderNumber");
			if (r.num("payWay") == 1)
				return map("credentia", map("order_info", "out_trade_no=\"" + no + "\"&total_fee=\"" + o.get("money") + "\""));
			// The credential is built locally: prepayid is "wx" plus the order number and sign is
			// the hex of its String hashCode, unlike WeChat Pay, whose prepayid comes from its
			// servers and whose sign is computed with the merchant key.
			return map("credentia", map("partnerid", "standin", "prepayid", "wx" + no, "package_value", "Sign=WXPay",
					"noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp",
					String.valueOf(System.currentTimeMillis() / 1000), "sign", Integer.toHexString(no.hashCode())));
		});
		b.on("finance.third.account.page", r -> pageOf(cards(who(b, r)), r));
		b.on("finance.third.account.add", r -> {
			String id = b.newId();
			cards(who(b, r)).add(0, map("id", id, "account", r.str("account"), "accountName", r.str("accountName"),
					"accountType", (int) r.num("accountType"), "bankName", r.has("bankName") ? r.str("bankName") : ""));
			return id;
		});
		b.on("finance.third.account.del", r -> {
			if (!cards(who(b, r)).removeIf(c -> c.get("id").equals(r.str("id")))) throw new Fail("5004", "账户不存在");
			return true;
		});
		b.on("finance.withdraw.fast", r -> {
			Map<String, Object> u = who(b, r);
			Map<String, Object> card = null;
			for (Map<String, Object> c : cards(u))
				if (c.get("id").equals(r.str("thirdAccountId"))) card = c;
			if (card == null) throw new Fail("5004", "提现账户不存在");
			withdraw(b, u, r.num("amount"), card);
			return true;
		});
		// Legacy calls without a user id: the last logged-in user (Backend.userOf).
		b.on("/pay/bankcard/list", r -> cards(b.userOf(r)));
		b.on("/pay/transaction/withdraw_smscode", r -> {
			AccountApis.sendCode(b, r.str("mobile_phone"), "WITHDRAW");
			return true;
		});
		b.on("/pay/transaction/withdraw", r -> {
			Map<String, Object> u = b.userOf(r);
			AccountApis.checkCode(b, r.str("mobile_phone"), "WITHDRAW", r.str("sms_code"));
			Map<String, Object> card = Backend.asObj(r.f.get("pay_bank_card_vo"));
			withdraw(b, u, Math.round(Double.parseDouble(r.str("amount"))), card);
			return true;
		});
	}

	/** Creates a pay order (payee null = held by the platform); onPaid runs once it is paid. */
	static String order(Backend b, String payer, String payee, long money, String title, String target, Runnable onPaid) {
		String no = b.newId();
		b.orders.put(no, map("orderNumber", no, "payer", payer, "payee", payee, "money", money, "title", title,
				"target", target, "is_pay", 0, "createdAt", System.currentTimeMillis(), "_onPaid", onPaid));
		return no;
	}

	/** Moves cents from one user to another (null = platform) and writes both trades; 60008 if short. */
	static void move(Backend b, String from, String to, long cents, String title) throws Fail {
		if (cents < 0) throw new Fail("5003", "金额错误");
		Map<String, Object> f = from == null ? null : b.users.get(from), t = to == null ? null : b.users.get(to);
		if (f != null) {
			Map<String, Object> a = acct(f);
			long bal = ((Number) a.get("balance")).longValue();
			if (bal < cents) throw new Fail("60008", "余额不足");
			a.put("balance", bal - cents);
			trade(b, f, title, cents, false);
		}
		if (t != null) {
			Map<String, Object> a = acct(t);
			a.put("balance", ((Number) a.get("balance")).longValue() + cents);
			trade(b, t, title, cents, true);
		}
	}

	static void withdraw(Backend b, Map<String, Object> u, long cents, Map<String, Object> card) throws Fail {
		if (cents <= 0) throw new Fail("5003", "金额错误");
		move(b, (String) u.get("accountId"), null, cents,
				"提现到" + (card == null ? "" : card.get("account")));
	}

	static void trade(Backend b, Map<String, Object> u, String title, long cents, boolean in) {
		trades(u).add(0, map("id", b.newId(), "title", title, "amount", cents, "inorout", in, "createdAt",
				System.currentTimeMillis()));
	}

	static Map<String, Object> acct(Map<String, Object> u) {
		@SuppressWarnings("unchecked")
		Map<String, Object> a = (Map<String, Object>) u.get("_account");
		if (a == null) u.put("_account", a = map("id", u.get("accountId"), "accountId", u.get("accountId"), "balance", 0L,
				"freezeAmount", 0L, "pwdStatus", false, "mobilePhone", u.get("mobile"), "authStatus", 0, "createdAt",
				System.currentTimeMillis(), "account_name", "", "identity_card", ""));
		return a;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> trades(Map<String, Object> u) {
		return (List<Map<String, Object>>) u.computeIfAbsent("_trades", k -> new ArrayList<Map<String, Object>>());
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> cards(Map<String, Object> u) {
		return (List<Map<String, Object>>) u.computeIfAbsent("_cards", k -> new ArrayList<Map<String, Object>>());
	}

	private static void checkPayPwd(Map<String, Object> a, String pwd) throws Fail {
		if (a.get("_payPwd") == null) throw new Fail("5005", "未设置支付密码");
		if (!String.valueOf(a.get("_payPwd")).equalsIgnoreCase(pwd)) throw new Fail("5002", "支付密码错误");
	}

	/** The acting user: accountId of the request or of its "condition" block. */
	private static Map<String, Object> who(Backend b, Req r) throws Fail {
		Map<String, Object> c = Backend.asObj(r.f.get("condition"));
		if (c != null && c.get("accountId") != null && !r.has("accountId")) r.f.put("accountId", c.get("accountId"));
		return b.userOf(r);
	}

	/** Page block {pageCount, resultCount, data} of a list, currentPage 1-based. */
	private static Map<String, Object> pageOf(List<Map<String, Object>> all, Req r) {
		int size = r.has("pageSize") ? (int) Math.max(1, r.num("pageSize")) : 20;
		int cur = r.has("currentPage") ? (int) Math.max(1, r.num("currentPage")) : 1;
		int from = Math.min(all.size(), (cur - 1) * size);
		return map("pageCount", (all.size() + size - 1) / size, "resultCount", all.size(), "currentPage", cur, "data",
				new ArrayList<Map<String, Object>>(all.subList(from, Math.min(all.size(), from + size))));
	}
}
