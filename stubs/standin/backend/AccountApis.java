// Backend stand-in: account, user, follow, device and clock handlers (backend-api.md 3.1, 3.7, 4).
// Server-side user keys start with "_" (never sent): _pwd (MD5 hex), _black, _mute, _avatarSet, _imToken,
// _account (finance account map, see WalletApis), _follows (destId -> follow edge), _dyn (dynamics).
package standin.backend;

import static standin.backend.Backend.map;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class AccountApis {
	private static final Random RND = new Random();
	private AccountApis() {
	}

	static void register(Backend b) {
		Map<String, Map<String, Object>> devices = new LinkedHashMap<String, Map<String, Object>>();
		b.on("mq.sms.sendVerCode", r -> {
			sendCode(b, r.str("mobile"), r.str("domain"));
			return true;
		});
		b.on("mq.user.register", r -> {
			String account = r.str("account");
			checkCode(b, account, "MQ-REG", r.str("verCode"));
			if (byLogin(b, account) != null) throw new Fail("1002", "该手机号已注册");
			String id = b.newId();
			long now = System.currentTimeMillis();
			Map<String, Object> u = map("accountId", id, "nick", "用户" + tail(account), "avatar", "", "userDesc", "",
					"login_name", account, "mobile", account, "gender", 0, "birthday", 0L, "age", 0, "domicile", "",
					"createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)),
					"device_uid", r.str("deviceUid"), "_pwd", r.str("password"), "_origin", r.str("origin"));
			WalletApis.acct(u);
			b.users.put(id, u);
			return id;
		});
		b.on("mq.user.login", r -> {
			Map<String, Object> u = byLogin(b, r.str("account"));
			if (u == null || !String.valueOf(u.get("_pwd")).equalsIgnoreCase(r.str("password")))
				throw new Fail("1001", "账号或密码错误");
			if (Boolean.TRUE.equals(u.get("_black")))
				throw new Fail("12000001", "账号已被拉黑", map("user", u));
			String token = UUID.randomUUID().toString().replace("-", "");
			b.tokens.put(token, (String) u.get("accountId"));
			u.put("_imToken", UUID.randomUUID().toString().replace("-", ""));
			if (r.has("deviceUid")) u.put("device_uid", r.str("deviceUid"));
			b.lastLogin = (String) u.get("accountId");
			return map("user", u, "accessToken", token, "imToken", u.get("_imToken"), "accountInfo", WalletApis.acct(u));
		});
		b.on("mq.user.logout", r -> {
			b.tokens.remove(r.str("accessToken"));
			return true;
		});
		b.on("mq.user.accessToken.refresh", r -> {
			String id = b.tokens.get(r.str("accessToken"));
			Map<String, Object> u = id == null ? null : b.users.get(id);
			if (u != null && Boolean.TRUE.equals(u.get("_black"))) throw new Fail("12000001", "账号已被拉黑");
			return u != null;
		});
		b.on("mq.user.password.find", r -> {
			Map<String, Object> u = byLogin(b, r.str("account"));
			if (u == null) throw new Fail("1003", "该手机号未注册");
			checkCode(b, r.str("account"), "MQ-FINDPWD", r.str("verCode"));
			u.put("_pwd", r.str("password"));
			return true;
		});
		b.on("mq.user.password.update", r -> {
			Map<String, Object> u = b.userOf(r);
			if (!String.valueOf(u.get("_pwd")).equalsIgnoreCase(r.str("oldPassword"))) throw new Fail("1004", "原密码错误");
			u.put("_pwd", r.str("newPassword"));
			return true;
		});
		b.on("mq.user.default.avatar", r -> !Boolean.TRUE.equals(b.userOf(r).get("_avatarSet")));
		b.on("mq.user.update", r -> {
			Map<String, Object> u = b.userOf(r);
			for (String k : new String[] { "nick", "domicile", "userDesc" })
				if (r.f.containsKey(k)) u.put(k, r.str(k));
			if (r.has("avatar") && !r.str("avatar").equals(u.get("avatar"))) {
				u.put("avatar", r.str("avatar"));
				u.put("_avatarSet", true);
			}
			if (r.has("gender")) u.put("gender", (int) r.num("gender"));
			if (r.has("birthday")) {
				long bd = r.num("birthday");
				u.put("birthday", bd);
				Calendar now = Calendar.getInstance(), c = Calendar.getInstance();
				c.setTimeInMillis(bd);
				int age = now.get(Calendar.YEAR) - c.get(Calendar.YEAR);
				if (now.get(Calendar.DAY_OF_YEAR) < c.get(Calendar.DAY_OF_YEAR)) age--;
				u.put("age", bd == 0 ? 0 : Math.max(0, age));
			}
			return u;
		});
		b.on("mq.user.detail.query", r -> {
			Map<String, Object> d = user(b, r.str("destId"));
			Map<String, Object> u = new LinkedHashMap<String, Object>(d);
			u.put("watched", follows(d).size());
			u.put("followers", fans(b, (String) d.get("accountId")).size());
			u.put("relation", relation(b, r.str("accountId"), (String) d.get("accountId")));
			return u;
		});
		b.on("mq.user.count.get", r -> {
			Map<String, Object> u = b.userOf(r);
			return map("fansCount", fans(b, (String) u.get("accountId")).size(), "followCount", follows(u).size(),
					"favoriteCount", count(u.get("_favoriteCount")), "articleCount", count(u.get("_articleCount")));
		});
		b.on("mq.user.fofa.page", r -> {
			Map<String, Object> d = user(b, r.str("destId"));
			List<Map<String, Object>> edges = new ArrayList<Map<String, Object>>();
			if (r.num("bizType") == 5) {
				edges.addAll(fans(b, (String) d.get("accountId")));
			} else {
				edges.addAll(follows(d).values());
			}
			List<Object> out = new ArrayList<Object>();
			String viewer = r.str("accountId");
			for (Map<String, Object> e : page(edges, r.num("since"), r.has("limit") ? (int) r.num("limit") : 20)) {
				String other = (String) (r.num("bizType") == 5 ? e.get("_from") : e.get("_to"));
				out.add(map("id", e.get("id"), "destAccount", b.users.get(other), "relation", relation(b, viewer, other)));
			}
			return out;
		});
		b.on("community.follow.follow", r -> {
			Map<String, Object> u = b.userOf(r);
			Map<String, Object> d = user(b, r.str("infoId"));
			Map<String, Map<String, Object>> f = follows(u);
			String to = (String) d.get("accountId");
			if (f.remove(to) != null) return false;
			if (to.equals(u.get("accountId"))) throw new Fail("1005", "不能关注自己");
			long now = System.currentTimeMillis();
			f.put(to, map("id", b.newId(), "_from", u.get("accountId"), "_to", to, "createdAt", now));
			dynamic(b, u, d, 4, "", 51, map("infoId", to, "infoType", 51, "title", d.get("nick"), "image", d.get("avatar")));
			MiscApis.notice(b, d, map("notifyType", "2", "nick", u.get("nick"), "avatar", u.get("avatar"), "actionType", "2", "targetType", "5"));
			return true;
		});
		b.on("mq.user.dynamic.page", r -> {
			Map<String, Object> d = user(b, r.str("destId"));
			return page(dyn(d), r.num("since"), r.has("limit") ? (int) r.num("limit") : 10);
		});
		b.on("/user/get_info", r -> user(b, r.str("user_id")));
		b.on("/redpacket/get_show_invite", r -> map("invite_show", 0));
		b.on("device.saveOrUpdate", r -> {
			String uid = r.has("device_uid") ? r.str("device_uid") : UUID.randomUUID().toString();
			Map<String, Object> dv = devices.get(uid);
			if (dv == null) devices.put(uid, dv = new LinkedHashMap<String, Object>());
			dv.putAll(r.f);
			dv.put("device_uid", uid);
			Map<String, Object> u = r.has("accountId") ? b.users.get(r.str("accountId")) : null;
			if (u != null) u.put("device_uid", uid);
			return uid;
		});
		b.raw("/timestamp", ex -> Backend.send(ex, 200, "application/json;charset=UTF-8",
				Backend.json(map("code", "200", "success", true, "msg", "", "data",
						String.valueOf(System.currentTimeMillis()), "seq", null)).getBytes(StandardCharsets.UTF_8)));
	}

	/** Follow relation seen by viewer: 1 none, 2 viewer follows, 3 dest follows viewer, 4 mutual. */
	static int relation(Backend b, String viewer, String dest) {
		Map<String, Object> v = viewer == null ? null : b.users.get(viewer), d = dest == null ? null : b.users.get(dest);
		boolean out = v != null && follows(v).containsKey(dest), in = d != null && follows(d).containsKey(viewer);
		return out && in ? 4 : out ? 2 : in ? 3 : 1;
	}

	/** Adds an entry to the dynamic feed of u (actionType 1..7, infoType 51..55). */
	@SuppressWarnings("unchecked")
	static void dynamic(Backend b, Map<String, Object> u, Map<String, Object> dest, int actionType, String content,
			int infoType, Map<String, Object> info) {
		dyn(u).add(map("id", b.newId(), "account", u, "destAccount", dest,
				"actionType", actionType, "actionContent", content, "infoType", infoType, "info", info, "createdAt",
				System.currentTimeMillis()));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Map<String, Object>> follows(Map<String, Object> u) {
		return (Map<String, Map<String, Object>>) u.computeIfAbsent("_follows", k -> new LinkedHashMap<String, Map<String, Object>>());
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> dyn(Map<String, Object> u) {
		return (List<Map<String, Object>>) u.computeIfAbsent("_dyn", k -> new ArrayList<Map<String, Object>>());
	}

	static List<Map<String, Object>> fans(Backend b, String id) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : b.users.values()) {
			Map<String, Object> e = follows(u).get(id);
			if (e != null) l.add(e);
		}
		return l;
	}

	/** Newest first (ids grow), items with id below the cursor (0 = first page), at most limit. */
	static <T extends Map<String, Object>> List<T> page(List<T> all, long since, int limit) {
		List<T> l = new ArrayList<T>(all);
		l.sort((x, y) -> Long.compare(Long.parseLong(String.valueOf(y.get("id"))), Long.parseLong(String.valueOf(x.get("id")))));
		List<T> out = new ArrayList<T>();
		for (T m : l)
			if ((since <= 0 || Long.parseLong(String.valueOf(m.get("id"))) < since) && out.size() < limit) out.add(m);
		return out;
	}

	static Map<String, Object> user(Backend b, String id) throws Fail {
		Map<String, Object> u = id == null ? null : b.users.get(id);
		if (u == null) throw new Fail("1006", "用户不存在");
		return u;
	}

	static Map<String, Object> byLogin(Backend b, String account) {
		for (Map<String, Object> u : b.users.values())
			if (account != null && (account.equals(u.get("login_name")) || account.equals(u.get("mobile")))) return u;
		return null;
	}

	/** "Sends" a new SMS code: the server's console shows it instead. */
	static void sendCode(Backend b, String mobile, String domain) {
		String code = String.format("%06d", RND.nextInt(1000000));
		b.codes.put(mobile + "|" + domain, code);
		System.out.println("[SMS] to " + mobile + " (" + domain + "): verification code " + code);
	}

	/** Checks and uses up the SMS code sent to mobile for domain. */
	static void checkCode(Backend b, String mobile, String domain, String code) throws Fail {
		String k = mobile + "|" + domain;
		if (code == null || !code.equals(b.codes.get(k))) throw new Fail("1007", "验证码错误");
		b.codes.remove(k);
	}

	private static int count(Object n) {
		return n instanceof Number ? ((Number) n).intValue() : 0;
	}

	private static String tail(String s) {
		return s == null || s.length() < 4 ? String.valueOf(s) : s.substring(s.length() - 4);
	}
}
