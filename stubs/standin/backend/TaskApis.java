// Backend stand-in: help-task (reward) handlers of backend-api.md 3.2 and the comment, report, complaint and
// dictionary handlers of 3.4. State lives in named tables per server (table(b, name), keyed by id) that
// ArticleApis shares: reward, apply, record, comment, article, fav, praise, report, complain, tip, dictionary.
// Reward status: 0 created (unpublished), 2 open, 1 in progress, 3 finished, 4 closed. Apply status:
// 0 applied, 1 chosen, 2 done (applicant), verdicts 3 accepted / 4 ended / 5 not up to the mark
// (publisher), 6 verdict accepted / 7 working on (applicant), 10 appealed. Money paid for a reward is held
// by the platform: verdict 3 pays it to the applicant; closing or an accepted 5 refund it; an accepted 4 pays
// the applicant 80% and refunds the rest. A verdict 4 or 5 leaves the reward in progress until the applicant
// answers. An appeal (complain.add by the publisher or the chosen applicant while the reward is in progress)
// leaves the reward as it is: no client path decides it.
package standin.backend;

import static standin.backend.Backend.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class TaskApis {
	private static final Map<Backend, Map<String, Map<String, Map<String, Object>>>> DB = new WeakHashMap<>();
	private static final String[] STATUS = { "已申请", "已选中", "已完成", "验收通过", "任务终止", "未达要求", "接受结果", "继续完成" };

	private TaskApis() {
	}

	static void register(Backend b) {
		Map<String, Map<String, Object>> rewards = table(b, "reward"), applies = table(b, "apply"),
				comments = table(b, "comment");
		dictionaries(b);
		b.on("reward.queryRewardInfoList", r -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> w : rewards.values())
				if (live(w)) l.add(w);
			return rewards(b, pg(l, r), r.str("accountId"));
		});
		b.on("reward.queryMyReward", r -> {
			Object me = b.userOf(r).get("accountId");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> w : rewards.values())
				if (me.equals(w.get("createdAccount")) && live(w)) l.add(w);
			return rewards(b, pg(l, r), (String) me);
		});
		b.on("rewardFollow.queryFollowList", r -> {
			String me = (String) b.userOf(r).get("accountId");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> w : rewards.values())
				if (fav(b, me, 52, w.get("rewardId")) != null) l.add(w);
			return rewards(b, pg(l, r), me);
		});
		b.on("rewardApply.queryMyApplyList", r -> {
			String me = (String) b.userOf(r).get("accountId");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> a : applies.values())
				if (me.equals(a.get("createdAccount"))) l.add(a);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> a : pg(l, r))
				out.add(task(b, rewards.get(a.get("rewardId")), a, me));
			return out;
		});
		b.on("reward.submitReward", r -> {
			Map<String, Object> u = b.userOf(r);
			if (!r.has("title")) throw new Fail("6001", "请输入标题");
			long money = r.num("money");
			if (money < 0) throw new Fail("5003", "金额错误");
			String id = b.newId();
			long now = System.currentTimeMillis();
			Map<String, Object> w = map("id", Long.parseLong(id), "rewardId", id, "title", r.str("title"), "content",
					r.str("content"), "images", new ArrayList<Object>(), "reward", r.str("reward"), "money", money, "endTime",
					r.num("endTime"), "endAt", r.num("endTime"), "rewardStatus", 0, "publicProject", (int) r.num("publicProject"),
					"commentCount", 0, "applyNum", 0, "orderNumber", null, "is_pay", 0, "top", 0, "createdAccount",
					u.get("accountId"), "createdAt", now, "updatedAt", now, "releaseTime", 0L, "complainStatus", 0,
					"filterStatus", 0, "filterWords", "", "is_delete", 0, "remark", "", "reserve", "");
			if (money > 0) w.put("orderNumber", WalletApis.order(b, (String) u.get("accountId"), null, money,
					"悬赏：" + w.get("title"), id, () -> w.put("is_pay", 1)));
			rewards.put(id, w);
			return map("rewardId", id, "orderNumber", w.get("orderNumber"), "money", money);
		});
		b.on("reward.releaseReward", r -> {
			Map<String, Object> u = b.userOf(r), w = own(b, reward(b, r.str("rewardId")), u);
			if (num(w, "rewardStatus") != 0) throw new Fail("6003", "悬赏已发布");
			if (w.get("orderNumber") != null && num(w, "is_pay") != 1) throw new Fail("6004", "悬赏金未支付");
			Object img = r.f.get("images");
			if (img instanceof Collection) w.put("images", new ArrayList<Object>((Collection<?>) img));
			long now = System.currentTimeMillis();
			w.put("rewardStatus", 2);
			w.put("releaseTime", now);
			w.put("updatedAt", now);
			record(b, w, u, 0, "发布了悬赏");
			AccountApis.dynamic(b, u, base(b, u.get("accountId")), 7, (String) w.get("title"), 52, info(w, 52));
			return true;
		});
		b.on("reward.queryRewardInfoAndApplyList", r -> {
			Map<String, Object> w = reward(b, r.str("rewardId"));
			String me = r.str("accountId");
			List<Object> l = new ArrayList<>();
			Map<String, Object> mine = null;
			for (Map<String, Object> a : applies.values())
				if (a.get("rewardId").equals(w.get("rewardId"))) {
					l.add(apply(b, a, me));
					if (a.get("createdAccount").equals(me)) mine = a;
				}
			boolean f = fav(b, me, 52, w.get("rewardId")) != null;
			return map("rewardInfoDTO", reward(b, w, me), "applyStatusDTO", map("applyStatus",
					mine == null ? -1 : mine.get("applyStatus"), "userId", me, "rewardId", w.get("rewardId")),
					"applyInfoDTOList", l, "followStatusDTO", map("accountId", num(me), "infoId", w.get("id"), "infoType", 52,
							"praiseCount", 0, "praiseStatus", 0, "followStatus", f ? 1 : 0, "favoriteStatus", f ? 1 : 0));
		});
		b.on("reward.closeReward", r -> {
			Map<String, Object> u = b.userOf(r), w = own(b, reward(b, r.str("rewardId")), u);
			int s = num(w, "rewardStatus");
			if (s != 0 && s != 2) throw new Fail("6005", s == 1 ? "悬赏进行中，不能关闭" : "悬赏已结束");
			w.put("rewardStatus", 4);
			refund(b, w);
			record(b, w, u, 4, "关闭了悬赏");
			return true;
		});
		b.on("reward.queryIsPay", r -> {
			Map<String, Object> last = null;
			for (Map<String, Object> o : b.orders.values())
				if (String.valueOf(o.get("target")).equals(r.str("rewardId"))
						&& (!r.has("accountId") || r.str("accountId").equals(o.get("payer")))) last = o;
			if (last == null) throw new Fail("5001", "订单不存在");
			return map("is_pay", last.get("is_pay"), "orderNumber", last.get("orderNumber"), "money", last.get("money"));
		});
		b.on("rewardApply.applyReward", r -> {
			Map<String, Object> u = b.userOf(r), w = reward(b, r.str("rewardId"));
			String me = (String) u.get("accountId");
			if (me.equals(w.get("createdAccount"))) throw new Fail("6006", "不能申请自己的悬赏");
			if (num(w, "rewardStatus") != 2) throw new Fail("6007", "悬赏不在悬赏中");
			if (applyOf(b, w, me) != null) throw new Fail("6008", "已经申请过了");
			String id = b.newId();
			long now = System.currentTimeMillis();
			Map<String, Object> a = map("id", id, "applyId", id, "rewardId", w.get("rewardId"), "content", r.str("message"),
					"applyStatus", 0, "applyStatusDesc", STATUS[0], "is_delete", 0, "praiseCount", 0, "apply_time", now,
					"end_agree_apply_time", 0L, "is_show", 1, "finish_time", 0L, "order_agree_finish_time", 0L, "createdAt", now,
					"createdAccount", me, "updatedAt", now, "updatedAccount", me);
			applies.put(id, a);
			w.put("applyNum", num(w, "applyNum") + 1);
			record(b, w, u, 0, u.get("nick") + " 申请了悬赏");
			AccountApis.dynamic(b, u, base(b, w.get("createdAccount")), 6, r.str("message"), 52, info(w, 52));
			tell(b, w.get("createdAccount"), u, w, 4, null);
			return true;
		});
		b.on("rewardApply.queryApplyList", r -> applyList(b, r.str("rewardId"), r));
		b.on("/bang/page_apply_list", r -> applyList(b, r.str("bang_id"), r));
		b.on("rewardApply.agreeApply", r -> {
			Map<String, Object> u = b.userOf(r), w = own(b, reward(b, r.str("rewardId")), u);
			if (num(w, "rewardStatus") != 2) throw new Fail("6007", "悬赏不在悬赏中");
			Map<String, Object> a = applyOf(b, w, r.str("applyAccount"));
			if (a == null || num(a, "applyStatus") != 0) throw new Fail("6009", "申请不存在");
			status(a, 1);
			a.put("end_agree_apply_time", System.currentTimeMillis());
			w.put("rewardStatus", 1);
			record(b, w, u, 1, "选中了 " + base(b, a.get("createdAccount")).get("nick"));
			return true;
		});
		b.on("rewardApply.applicantOperate", r -> {
			Map<String, Object> u = b.userOf(r), w = reward(b, r.str("rewardId"));
			Map<String, Object> a = applyOf(b, w, (String) u.get("accountId"));
			int type = (int) r.num("type"), s = a == null ? -1 : num(a, "applyStatus");
			if (!(type == 2 && (s == 1 || s == 7) || type == 6 && (s == 4 || s == 5) || type == 7 && s == 5)
					|| num(w, "rewardStatus") != 1)
				throw new Fail("6010", "当前状态不能进行此操作");
			status(a, type);
			if (type == 2) a.put("finish_time", System.currentTimeMillis());
			if (type == 6 && s == 4) {
				long money = ((Number) w.get("money")).longValue(), part = money * 8 / 10;
				w.put("rewardStatus", 3);
				if (num(w, "is_pay") == 1 && money > 0) {
					w.put("_refunded", true);
					WalletApis.move(b, null, (String) a.get("createdAccount"), part, "悬赏酬金：" + w.get("title"));
					WalletApis.move(b, null, (String) w.get("createdAccount"), money - part, "悬赏退款：" + w.get("title"));
				}
			} else if (type == 6) finish(b, w);
			record(b, w, u, type, STATUS[type]);
			return true;
		});
		b.on("rewardApply.releaseOperate", r -> {
			Map<String, Object> u = b.userOf(r), w = own(b, reward(b, r.str("rewardId")), u);
			int type = (int) r.num("type");
			Map<String, Object> a = null;
			for (Map<String, Object> x : applies.values())
				if (x.get("rewardId").equals(w.get("rewardId")) && num(x, "applyStatus") == 2) a = x;
			if (a == null || type < 3 || type > 5 || num(w, "rewardStatus") != 1)
				throw new Fail("6010", "当前状态不能进行此操作");
			status(a, type);
			a.put("order_agree_finish_time", System.currentTimeMillis());
			if (type == 3) {
				w.put("rewardStatus", 3);
				if (num(w, "is_pay") == 1 && ((Number) w.get("money")).longValue() > 0)
					WalletApis.move(b, null, (String) a.get("createdAccount"), ((Number) w.get("money")).longValue(),
							"悬赏酬金：" + w.get("title"));
			}
			record(b, w, u, type, STATUS[type]);
			return true;
		});
		b.on("rewardApply.queryRewardRank", r -> {
			Map<String, Integer> n = new LinkedHashMap<>();
			for (Map<String, Object> a : applies.values())
				n.merge((String) a.get("createdAccount"), 1, Integer::sum);
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map.Entry<String, Integer> e : n.entrySet())
				l.add(map("id", e.getKey(), "userBasicVo", base(b, e.getKey()), "applyCount", e.getValue(), "isDelete", 0,
						"createTime", 0L));
			l.sort(Comparator.comparing((Map<String, Object> m) -> -num(m, "applyCount")));
			return l.subList(0, Math.min(l.size(), 50));
		});
		b.on("rewardTask.queryMyTaskList", r -> {
			String me = (String) b.userOf(r).get("accountId");
			int type = (int) r.num("type");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> w : rewards.values()) {
				int s = num(w, "rewardStatus");
				Map<String, Object> a = applyOf(b, w, me);
				boolean mine = me.equals(w.get("createdAccount"));
				if (!live(w) || !mine && a == null) continue;
				if (type == 1 ? s == 1 && (mine || num(a, "applyStatus") > 0) : type == 2 ? s == 2 : s == 3 || s == 4) l.add(w);
			}
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> w : pg(l, r))
				out.add(task(b, w, applyOf(b, w, me), me));
			return out;
		});
		b.on("rewardTask.queryRewardTaskList", r -> records(b, reward(b, r.str("rewardId"))));
		b.on("community.favorite.favorite", r -> {
			Map<String, Object> u = b.userOf(r);
			int type = (int) r.num("infoType");
			Map<String, Object> it = item(b, type, r.str("infoId"));
			String k = u.get("accountId") + "|" + type + "|" + r.str("infoId");
			boolean on = table(b, "fav").remove(k) == null;
			if (on) {
				table(b, "fav").put(k, map("id", b.newId(), "createdAt", System.currentTimeMillis(), "_who", u.get("accountId"),
						"_type", type, "_info", r.str("infoId")));
				AccountApis.dynamic(b, u, base(b, owner(it)), 3, "", type, info(it, type));
				tell(b, owner(it), u, it, 16, null);
			}
			u.put("_favoriteCount", num(u, "_favoriteCount") + (on ? 1 : -1));
			return on;
		});
		b.on("community.praise.praise", r -> praise(b, b.userOf(r), (int) r.num("infoType"), r.str("infoId")));
		b.on("/praise/addorcancel", r -> praise(b, b.userOf(r), 54, r.str("info_id")) ? 1 : 0);
		b.on("mq.comment.page", r -> {
			String me = r.str("accountId");
			int type = (int) r.num("infoType");
			List<Map<String, Object>> roots = new ArrayList<>();
			for (Map<String, Object> c : comments.values())
				if (num(c, "infoType") == type && c.get("infoId").equals(r.str("infoId")) && c.get("root_id").equals("0"))
					roots.add(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : pg(roots, r)) {
				Map<String, Object> v = comment(b, c, me);
				List<Object> kids = new ArrayList<>();
				for (Map<String, Object> k : comments.values())
					if (k.get("root_id").equals(c.get("id"))) kids.add(comment(b, k, me));
				v.put("child_comments", kids);
				out.add(v);
			}
			return out;
		});
		b.on("community.comment.add", r -> {
			Map<String, Object> u = b.userOf(r);
			return comment(b, addComment(b, u, (int) r.num("infoType"), r.str("infoId"), r.str("parentId"), r.str("toAid"),
					(int) r.num("commentType"), r.str("content")), (String) u.get("accountId"));
		});
		b.on("/comment/add_info", r -> {
			Map<String, Object> c = addComment(b, b.userOf(r), 52, r.str("info_id"), r.str("parent_id"), null,
					(int) r.num("ftype"), r.str("content"));
			return map("id", c.get("id"), "content", c.get("content"), "create_time", c.get("createdAt"), "create_user",
					base(b, c.get("_from")), "dst_user", base(b, c.get("_to")));
		});
		b.on("/comment/my_message/get_list", r -> { // comments to or from the user, grouped per reward
			String me = (String) b.userOf(r).get("accountId");
			Map<String, Map<String, Object>> g = new LinkedHashMap<>();
			for (Map<String, Object> c : comments.values())
				if (num(c, "infoType") == 52 && (me.equals(c.get("_to")) || me.equals(c.get("_from")))) {
					Map<String, Object> w = rewards.get(c.get("infoId")), a = applyOf(b, w, me);
					Map<String, Object> m = g.computeIfAbsent((String) c.get("infoId"), k -> map("id", Integer.parseInt(k),
							"bang_details_info", map("bang_info", reward(b, w, me), "apply", a == null ? null : apply(b, a, me)),
							"user", null, "create_time", 0L, "comments", new ArrayList<>()));
					m.put("user", base(b, c.get("_from")));
					m.put("create_time", c.get("createdAt"));
					@SuppressWarnings("unchecked")
					List<Object> l = (List<Object>) m.get("comments");
					l.add(map("comment_id", c.get("id"), "content", c.get("content"), "create_time", c.get("createdAt"),
							"from_user", base(b, c.get("_from")), "dst_user", base(b, c.get("_to"))));
				}
			return pg(new ArrayList<>(g.values()), r);
		});
		b.on("mq.user.comment.page", r -> {
			String who = (String) AccountApis.user(b, r.str("accountId")).get("accountId");
			boolean mine = "1".equals(r.str("type"));
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> c : comments.values())
				if (mine ? who.equals(c.get("_from")) : who.equals(c.get("_to")) && !who.equals(c.get("_from"))) l.add(c);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : pg(l, r)) {
				Map<String, Object> v = comment(b, c, who), p = comments.get(c.get("parentId"));
				Map<String, Object> it = find(b, num(c, "infoType"), (String) c.get("infoId"));
				v.put("info", it == null ? null : info(it, num(c, "infoType")));
				v.put("parentContent", p == null ? null : p.get("content"));
				out.add(v);
			}
			return out;
		});
		b.on("report.add", r -> {
			Map<String, Object> u = b.userOf(r);
			Map<String, Object> it = r.num("infoType") == 51 ? null : find(b, (int) r.num("infoType"), r.str("infoId"));
			if (it != null) it.put(it.containsKey("articleId") ? "complain_status" : "complainStatus", 1);
			String id = b.newId();
			Map<String, Object> rep = new LinkedHashMap<>(r.f);
			rep.put("id", id);
			rep.put("fromAid", u.get("accountId"));
			rep.put("createdAt", System.currentTimeMillis());
			table(b, "report").put(id, rep);
			return true;
		});
		b.on("complain.add", r -> {
			if (!r.has("content")) throw new Fail("6013", "请输入申诉理由");
			if (r.num("infoType") == 52) {
				Map<String, Object> u = b.userOf(r), w = reward(b, r.str("infoId")), a = chosen(b, w);
				int s = a == null ? -1 : num(a, "applyStatus");
				if (s < 1 || s == 10 || num(w, "rewardStatus") != 1
						|| !u.get("accountId").equals(w.get("createdAccount")) && !u.get("accountId").equals(a.get("createdAccount")))
					throw new Fail("6010", "当前状态不能申诉");
				a.put("applyStatus", 10);
				a.put("applyStatusDesc", "申诉中");
				w.put("complainStatus", 1);
				record(b, w, u, 10, "发起了申诉");
			}
			String id = b.newId();
			Map<String, Object> c = new LinkedHashMap<>(r.f);
			c.put("id", id);
			c.put("createdAt", System.currentTimeMillis());
			table(b, "complain").put(id, c);
			return true;
		});
		b.on("dictionary.queryDictionaryListByTypeAndLevel", r -> {
			List<Object> l = new ArrayList<>();
			for (Map<String, Object> d : table(b, "dictionary").values())
				if (d.get("_type").equals(r.str("type"))) l.add(d);
			return l;
		});
	}

	/** The named table of server b (created empty on first use). */
	static Map<String, Map<String, Object>> table(Backend b, String name) {
		synchronized (DB) {
			return DB.computeIfAbsent(b, k -> new LinkedHashMap<>()).computeIfAbsent(name, k -> new LinkedHashMap<>());
		}
	}

	/** Page of a list, newest first: cursor lastInfoId/since (id, 0 = first), size pageSize/limit/size. */
	static List<Map<String, Object>> pg(List<Map<String, Object>> all, Req r) {
		long since = r.has("lastInfoId") ? r.num("lastInfoId") : r.num("since");
		String s = r.has("pageSize") ? "pageSize" : r.has("limit") ? "limit" : "size";
		return AccountApis.page(all, since, r.has(s) ? (int) Math.max(1, r.num(s)) : 20);
	}

	/** BaseUserInfo of an account (null if unknown). */
	static Map<String, Object> base(Backend b, Object id) {
		Map<String, Object> u = id == null ? null : b.users.get(String.valueOf(id));
		return u == null ? null : map("accountId", u.get("accountId"), "nick", u.get("nick"), "avatar", u.get("avatar"),
				"userDesc", u.get("userDesc"));
	}

	/** An item by infoType: 51 user, 52 reward, 53 comment, 54 apply, 55 article. */
	static Map<String, Object> item(Backend b, int type, String id) throws Fail {
		Map<String, Object> it = find(b, type, id);
		if (it == null) throw new Fail("6002", "内容不存在");
		return it;
	}

	static Map<String, Object> find(Backend b, int type, String id) {
		String t = type == 52 ? "reward" : type == 53 ? "comment" : type == 54 ? "apply" : type == 55 ? "article" : null;
		return id == null ? null : t == null ? b.users.get(id) : table(b, t).get(id);
	}

	/** InfoBean of an item (favourites, dynamics, comments). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> info(Map<String, Object> it, int type) {
		List<Object> img = (List<Object>) it.get("images");
		return map("infoId", String.valueOf(it.get("id")), "infoType", type, "title",
				it.containsKey("title") ? it.get("title") : it.getOrDefault("content", it.get("nick")), "image",
				img != null && !img.isEmpty() ? img.get(0) : it.get("avatar"));
	}

	static String owner(Map<String, Object> it) {
		Object o = it.containsKey("_from") ? it.get("_from") : it.containsKey("createdAccount") ? it.get("createdAccount") : it.get("accountId");
		return o == null ? null : String.valueOf(o);
	}

	static Map<String, Object> fav(Backend b, Object who, int type, Object id) {
		return table(b, "fav").get(who + "|" + type + "|" + id);
	}

	static boolean praised(Backend b, Object who, int type, Object id) {
		return table(b, "praise").containsKey(who + "|" + type + "|" + id);
	}

	/** Queues a user NotifyMessage (notifyType 2) for user to (not for own actions); actionType 1 comment, 4 apply, 16 favourite, 32 like, 128 reply. */
	static void tell(Backend b, Object to, Map<String, Object> from, Map<String, Object> it, int action, String text) {
		Map<String, Object> u = to == null ? null : b.users.get(String.valueOf(to));
		if (u == null || u == from || it == null) return;
		boolean art = it.containsKey("articleId");
		MiscApis.notice(b, u, map("notifyType", "2", "nick", from.get("nick"), "avatar", from.get("avatar"), "actionType", String.valueOf(action),
				"targetType", art ? (action == 32 && text != null ? "7" : "2") : "1", "rewardId", it.get("rewardId"), "rewardTitle", it.get("title"),
				"rewardStatus", it.get("rewardStatus"), "articleId", it.get("articleId"), "articleTitle", it.get("title"),
				"content", text, "commentContent", text));
	}

	static int num(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean praise(Backend b, Map<String, Object> u, int type, String id) throws Fail {
		Map<String, Object> it = item(b, type, id);
		String k = u.get("accountId") + "|" + type + "|" + id;
		boolean on = table(b, "praise").remove(k) == null;
		if (on) table(b, "praise").put(k, map("id", b.newId()));
		it.put("praiseCount", Math.max(0, num(it, "praiseCount") + (on ? 1 : -1)));
		if (on && type != 54) {
			// a comment's like names the article or task that the comment stands on
			Map<String, Object> target = type == 53 ? find(b, num(it, "infoType"), (String) it.get("infoId")) : it;
			Map<String, Object> in = info(target, type == 53 ? num(it, "infoType") : type);
			if (type == 53) in.put("commentContent", it.get("content"));
			AccountApis.dynamic(b, u, base(b, owner(it)), 2, "", type, in);
			tell(b, owner(it), u, target, 32, type == 53 ? (String) it.get("content") : null);
		}
		return on;
	}

	private static boolean live(Map<String, Object> w) {
		return num(w, "rewardStatus") != 0 && num(w, "is_delete") == 0;
	}

	private static Map<String, Object> reward(Backend b, String id) throws Fail {
		Map<String, Object> w = id == null ? null : table(b, "reward").get(id);
		if (w == null) throw new Fail("6002", "悬赏不存在");
		return w;
	}

	private static Map<String, Object> own(Backend b, Map<String, Object> w, Map<String, Object> u) throws Fail {
		if (!u.get("accountId").equals(w.get("createdAccount"))) throw new Fail("6014", "不是你的悬赏");
		return w;
	}

	/** BangInfo as viewer sees it. */
	static Map<String, Object> reward(Backend b, Map<String, Object> w, String viewer) {
		if (w == null) return null;
		Map<String, Object> v = new LinkedHashMap<>(w);
		v.put("createdAccountInfo", base(b, w.get("createdAccount")));
		v.put("state", num(w, "is_delete") == 1 ? 0 : 1); // the app reads state 0 as deleted
		return v;
	}

	private static List<Object> rewards(Backend b, List<Map<String, Object>> l, String viewer) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> w : l)
			out.add(reward(b, w, viewer));
		return out;
	}

	private static Map<String, Object> apply(Backend b, Map<String, Object> a, String viewer) {
		Map<String, Object> v = new LinkedHashMap<>(a);
		v.put("applyAccount", base(b, a.get("createdAccount")));
		v.put("isPraise", praised(b, viewer, 54, a.get("applyId")) ? 1 : 0);
		return v;
	}

	private static List<Object> applyList(Backend b, String rewardId, Req r) throws Fail {
		Map<String, Object> w = reward(b, rewardId);
		String me = r.has("accountId") ? r.str("accountId") : b.lastLogin;
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> a : table(b, "apply").values())
			if (a.get("rewardId").equals(w.get("rewardId"))) l.add(a);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : pg(l, r))
			out.add(apply(b, a, me));
		return out;
	}

	private static Map<String, Object> applyOf(Backend b, Map<String, Object> w, String who) {
		for (Map<String, Object> a : table(b, "apply").values())
			if (a.get("rewardId").equals(w.get("rewardId")) && a.get("createdAccount").equals(who)) return a;
		return null;
	}

	/** The reward's chosen apply (status 1 or later), or null. */
	private static Map<String, Object> chosen(Backend b, Map<String, Object> w) {
		for (Map<String, Object> a : table(b, "apply").values())
			if (a.get("rewardId").equals(w.get("rewardId")) && num(a, "applyStatus") >= 1) return a;
		return null;
	}

	private static void status(Map<String, Object> a, int s) {
		a.put("applyStatus", s);
		a.put("applyStatusDesc", s < STATUS.length ? STATUS[s] : "申诉中");
		a.put("updatedAt", System.currentTimeMillis());
	}

	/** Ends a reward in progress without paying the applicant: status 3, money back to the publisher. */
	private static void finish(Backend b, Map<String, Object> w) throws Fail {
		w.put("rewardStatus", 3);
		refund(b, w);
	}

	private static void refund(Backend b, Map<String, Object> w) throws Fail {
		long money = ((Number) w.get("money")).longValue();
		if (num(w, "is_pay") == 1 && money > 0 && !Boolean.TRUE.equals(w.get("_refunded"))) {
			w.put("_refunded", true);
			WalletApis.move(b, null, (String) w.get("createdAccount"), money, "悬赏退款：" + w.get("title"));
		}
	}

	private static void record(Backend b, Map<String, Object> w, Map<String, Object> u, int type, String remark) {
		String id = b.newId();
		long now = System.currentTimeMillis();
		w.put("updatedAt", now);
		table(b, "record").put(id, map("id", id, "recordId", id, "rewardId", w.get("rewardId"), "type", type, "remark", remark,
				"createdAccount", u.get("accountId"), "createdAt", now, "messageId", id));
	}

	private static List<Map<String, Object>> records(Backend b, Map<String, Object> w) {
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> x : table(b, "record").values())
			if (x.get("rewardId").equals(w.get("rewardId"))) l.add(0, x);
		return l;
	}

	/** BangTask row: reward, the user's apply (else the chosen one), latest record. */
	private static Map<String, Object> task(Backend b, Map<String, Object> w, Map<String, Object> a, String me) {
		if (a == null)
			for (Map<String, Object> x : table(b, "apply").values())
				if (x.get("rewardId").equals(w.get("rewardId")) && num(x, "applyStatus") >= 1) a = x;
		List<Map<String, Object>> rec = records(b, w);
		return map("rewardInfoDTO", reward(b, w, me), "applyInfoDTO", a == null ? null : apply(b, a, me), "recordDTO",
				rec.isEmpty() ? null : rec.get(0), "childList", null, "taskMsg", null);
	}

	/** Stores a comment (parentId "0"/absent = on the item itself); commentCount++, dynamic and notice. */
	private static Map<String, Object> addComment(Backend b, Map<String, Object> u, int type, String infoId, String parentId,
			String toAid, int commentType, String content) throws Fail {
		Map<String, Object> it = item(b, type, infoId);
		if (content == null || content.trim().isEmpty()) throw new Fail("6011", "请输入评论内容");
		boolean root = parentId == null || parentId.isEmpty() || "0".equals(parentId) || "null".equals(parentId);
		Map<String, Object> p = root ? null : table(b, "comment").get(parentId);
		if (!root && p == null) throw new Fail("6012", "评论不存在");
		String id = b.newId();
		Object to = p != null ? p.get("_from") : toAid != null && b.users.containsKey(toAid) ? toAid : owner(it);
		Map<String, Object> c = map("id", id, "infoId", infoId, "infoType", type, "commentType", commentType, "content", content,
				"createdAt", System.currentTimeMillis(), "parentId", p == null ? "0" : p.get("id"), "root_id", p == null ? "0"
						: "0".equals(p.get("root_id")) ? p.get("id") : p.get("root_id"), "praiseCount", 0, "_from",
				u.get("accountId"), "_to", to);
		table(b, "comment").put(id, c);
		it.put("commentCount", num(it, "commentCount") + 1);
		Map<String, Object> in = info(it, type);
		if (p != null) in.put("commentContent", p.get("content"));
		AccountApis.dynamic(b, u, base(b, to), p == null ? 1 : 5, content, type, in);
		tell(b, to, u, it, p == null ? 1 : 128, content);
		return c;
	}

	/** BangComment as viewer sees it. */
	private static Map<String, Object> comment(Backend b, Map<String, Object> c, String viewer) {
		Map<String, Object> v = new LinkedHashMap<>(c);
		v.put("fromAccount", base(b, c.get("_from")));
		v.put("destAccount", base(b, c.get("_to")));
		v.put("isPraise", praised(b, viewer, 53, c.get("id")) ? 1 : 0);
		return v;
	}

	/** The server's report and complaint reasons (nothing in the app writes them). */
	private static void dictionaries(Backend b) {
		String[][] d = { { "report_article", "色情低俗", "广告骚扰", "抄袭侵权", "政治敏感", "其他" },
				{ "report_comment", "色情低俗", "广告骚扰", "人身攻击", "其他" },
				{ "report_user", "头像或昵称违规", "发布广告", "欺诈骗钱", "骚扰他人", "其他" },
				{ "complain", "已按要求完成任务", "发布者恶意拒绝", "要求超出悬赏内容", "其他" } };
		int id = 1;
		for (String[] t : d)
			for (int i = 1; i < t.length; i++, id++)
				table(b, "dictionary").put(String.valueOf(id),
						map("id", id, "name", t[i], "description", t[i], "_type", t[0]));
	}
}
