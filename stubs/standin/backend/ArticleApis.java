// Backend stand-in: article handlers (backend-api.md 3.3, articles-person.md 1.0). Articles, tips and
// favourites live in TaskApis' tables ("article", "tip", "fav"); comments, praise and favourite toggles
// are TaskApis' handlers. Categories and tags are the server's own dictionaries ("category", "tag"),
// seeded here. An article's categories are those of its tags; state 1 live, 0 deleted.
package standin.backend;

import static standin.backend.Backend.map;
import static standin.backend.TaskApis.base;
import static standin.backend.TaskApis.num;
import static standin.backend.TaskApis.pg;
import static standin.backend.TaskApis.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ArticleApis {
	private ArticleApis() {
	}

	static void register(Backend b) {
		Map<String, Map<String, Object>> arts = table(b, "article"), cats = table(b, "category"), tags = table(b, "tag");
		String[][] seed = { { "问答生活", "问答", "求助" }, { "体验生活", "旅行", "美食", "运动" }, { "居家生活", "收纳", "装修" },
				{ "潮生活", "穿搭", "数码" }, { "DIY生活", "手工", "改造" } };
		for (int i = 0; i < seed.length; i++) {
			String cid = String.valueOf(i + 1);
			List<Object> ct = new ArrayList<>();
			for (int j = 1; j < seed[i].length; j++) {
				String tid = cid + "0" + j;
				Map<String, Object> t = map("id", tid, "tagId", tid, "name", seed[i][j], "_cat", cid);
				tags.put(tid, t);
				ct.add(t);
			}
			cats.put(cid, map("id", cid, "name", seed[i][0], "content", "", "urlID", 0, "categoryId", cid, "displayOrder", i + 1,
					"apply_status", 1, "tags", ct, "children", new ArrayList<Object>()));
		}

		b.on("reward.article.insertArticleInfo", r -> {
			Map<String, Object> u = b.userOf(r);
			if (!r.has("title")) throw new Fail("6001", "请输入标题");
			List<Object> body = new ArrayList<>(), imgs = new ArrayList<>(), tagIds = new ArrayList<>(), tl = new ArrayList<>();
			StringBuilder text = new StringBuilder();
			for (Object o : list(r.f.get("contentCommandDTO"))) {
				Map<String, Object> c = Backend.asObj(o);
				if (c == null) continue;
				Map<String, Object> item = map("type", num(c, "type"), "content", c.get("content"), "imageDesc", c.get("imageDesc"));
				body.add(item);
				if (num(c, "type") == 1) imgs.add(c.get("content"));
				else if (c.get("content") != null) text.append(c.get("content")).append('\n');
			}
			if (body.isEmpty()) throw new Fail("6015", "内容不能为空");
			for (Object t : list(r.f.get("tagId")))
				if (tags.containsKey(String.valueOf(t))) {
					tagIds.add(String.valueOf(t));
					tl.add(tags.get(String.valueOf(t)));
				}
			String id = b.newId();
			long now = System.currentTimeMillis();
			Map<String, Object> a = map("id", id, "articleId", id, "accountId", u.get("accountId"), "createdAccount",
					u.get("accountId"), "title", r.str("title"), "content", text.toString().trim(), "contentCommandDTO", body,
					"images", imgs, "tagId", tagIds, "tags", tl, "money", 0L, "reward", "", "praiseCount", 0, "readCount", 0,
					"commentCount", 0, "state", 1, "top", 0, "filterStatus", 0, "filterWords", "", "complain_status", 0,
					"createdAt", now, "updatedAt", now, "updatedAccount", u.get("accountId"), "remark", "", "reserve", "");
			arts.put(id, a);
			u.put("_articleCount", num(u, "_articleCount") + 1);
			AccountApis.dynamic(b, u, base(b, u.get("accountId")), 7, r.str("title"), 55, TaskApis.info(a, 55));
			return view(b, a, (String) u.get("accountId"));
		});
		b.on("reward.article.deleteArticleInfo", r -> {
			Map<String, Object> u = b.userOf(r), a = article(b, r.str("articleId"));
			if (!u.get("accountId").equals(a.get("createdAccount"))) throw new Fail("6014", "不是你的文章");
			a.put("state", 0);
			u.put("_articleCount", Math.max(0, num(u, "_articleCount") - 1));
			return true;
		});
		b.on("mq.article.queryArticleDetail", r -> {
			Map<String, Object> a = article(b, r.str("articleId"));
			if (num(a, "state") == 1) a.put("readCount", num(a, "readCount") + 1);
			return view(b, a, r.str("accountId"));
		});
		b.on("mq.article.queryMyArticle", r -> articles(b, r, (String) b.userOf(r).get("accountId"), null, null));
		b.on("reward.article.queryRecommendArticle", r -> articles(b, r, null, null, null));
		b.on("reward.article.queryArticleByCategory", r -> {
			if (!cats.containsKey(r.str("categoryId"))) throw new Fail("6016", "专题不存在");
			return articles(b, r, null, r.str("categoryId"), null);
		});
		b.on("reward.article.queryArticleByTag", r -> {
			List<Object> t = list(r.f.get("tagIds"));
			return articles(b, r, null, null, t.isEmpty() ? r.str("tagId") : String.valueOf(t.get(0)));
		});
		b.on("reward.article.queryDiscoveryBannerDetail", r -> {
			Map<String, Object> c = cats.get(r.str("categoryId"));
			if (c == null) throw new Fail("6016", "专题不存在");
			return c;
		});
		b.on("reward.article.queryArticleDicTag", r -> map("tags", new ArrayList<Object>(tags.values()), "children",
				new ArrayList<Object>(cats.values())));
		b.on("reward.article.queryArticleAndReward", r -> search(b, r, r.str("accountId"), null));
		b.on("reward.article.discoverySearch", r -> search(b, r, null, r.has("query") ? r.str("query").trim() : ""));
		b.on("reward.article.articlePay", r -> {
			Map<String, Object> u = b.userOf(r), a = article(b, r.str("articleId"));
			long money = r.num("money");
			if (num(a, "state") != 1) throw new Fail("6017", "该文章已被删除");
			if (u.get("accountId").equals(a.get("createdAccount"))) throw new Fail("6018", "不能打赏自己的文章");
			if (money <= 0) throw new Fail("5003", "金额错误");
			String no = WalletApis.order(b, (String) u.get("accountId"), (String) a.get("createdAccount"), money,
					"打赏文章：" + a.get("title"), (String) a.get("articleId"), () -> {
						String id = b.newId();
						a.put("money", ((Number) a.get("money")).longValue() + money);
						table(b, "tip").put(id, map("id", id, "recordId", id, "articleId", a.get("articleId"), "title", a.get("title"),
								"money", money, "createdAt", System.currentTimeMillis(), "_payer", u.get("accountId"), "_to",
								a.get("createdAccount")));
					});
			return map("orderNumber", no, "articleId", a.get("articleId"));
		});
		b.on("reward.article.queryMyArticlePraiseRecord", r -> {
			String me = (String) b.userOf(r).get("accountId");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> t : table(b, "tip").values())
				if (me.equals(t.get("_to"))) l.add(t);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> t : pg(l, r)) {
				Map<String, Object> v = new LinkedHashMap<>(t);
				v.put("accountInfoDTO", base(b, t.get("_payer")));
				out.add(v);
			}
			return out;
		});
		b.on("mq.article.queryMaster", r -> {
			String me = r.str("accountId");
			Map<String, Map<String, Object>> ms = new LinkedHashMap<>();
			for (Map<String, Object> a : arts.values()) {
				String who = (String) a.get("createdAccount");
				if (num(a, "state") != 1 || b.users.get(who) == null) continue;
				Map<String, Object> m = ms.computeIfAbsent(who, k -> map("id", k, "createdAccountId", k, "create_user", base(b, k),
						"fansCount", AccountApis.fans(b, k).size(), "praiseCount", 0, "relation", AccountApis.relation(b, me, k),
						"tags", new ArrayList<Object>(), "_n", 0));
				m.put("praiseCount", num(m, "praiseCount") + num(a, "praiseCount"));
				m.put("_n", num(m, "_n") + 1);
				@SuppressWarnings("unchecked")
				List<Object> mt = (List<Object>) m.get("tags");
				for (Object t : list(a.get("tags")))
					if (!mt.contains(t)) mt.add(t);
			}
			String key = r.num("type") == 3 ? "fansCount" : r.num("type") == 2 ? "_n" : "praiseCount";
			List<Map<String, Object>> l = new ArrayList<>(ms.values());
			l.sort((x, y) -> num(y, key) != num(x, key) ? num(y, key) - num(x, key) : num(y, "_n") - num(x, "_n"));
			int from = 0;
			for (int i = 0; i < l.size(); i++)
				if (l.get(i).get("id").equals(r.str("lastInfoId"))) from = i + 1;
			int size = r.has("pageSize") ? (int) Math.max(1, r.num("pageSize")) : 20;
			return new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
		});
		b.on("mq.user.favorite.page", r -> {
			String me = (String) b.userOf(r).get("accountId");
			List<Map<String, Object>> l = new ArrayList<>();
			for (Map<String, Object> f : table(b, "fav").values())
				if (me.equals(f.get("_who"))) l.add(f);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> f : pg(l, r)) {
				Map<String, Object> it = TaskApis.find(b, num(f, "_type"), (String) f.get("_info"));
				out.add(map("id", f.get("id"), "createdAt", f.get("createdAt"), "info", it == null ? null
						: TaskApis.info(it, num(f, "_type")), "account", base(b, it == null ? null : TaskApis.owner(it))));
			}
			return out;
		});
	}

	private static Map<String, Object> article(Backend b, String id) throws Fail {
		Map<String, Object> a = id == null ? null : table(b, "article").get(id);
		if (a == null) throw new Fail("6002", "文章不存在");
		return a;
	}

	/** ArticleInfo as viewer sees it. */
	private static Map<String, Object> view(Backend b, Map<String, Object> a, String viewer) {
		Map<String, Object> v = new LinkedHashMap<>(a);
		Object who = a.get("createdAccount"), id = a.get("articleId");
		v.put("createdAccountInfo", base(b, who));
		v.put("accountInfoDTO", base(b, who));
		v.put("commentNum", a.get("commentCount"));
		v.put("isPraise", TaskApis.praised(b, viewer, 55, id) ? 1 : 0);
		v.put("isFavorite", TaskApis.fav(b, viewer, 55, id) != null ? 1 : 0);
		boolean rep = false;
		for (Map<String, Object> x : table(b, "report").values())
			rep |= String.valueOf(id).equals(String.valueOf(x.get("infoId"))) && String.valueOf(x.get("fromAid")).equals(viewer);
		v.put("isReport", rep ? 1 : 0);
		v.put("relation", AccountApis.relation(b, viewer, (String) who));
		return v;
	}

	/** Live articles (of an author / in a category / with a tag), paged. */
	private static List<Object> articles(Backend b, Req r, String author, String cat, String tag) {
		String q = r.has("query") ? r.str("query").trim() : "";
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> a : table(b, "article").values()) {
			boolean ok = num(a, "state") == 1 && (author == null || author.equals(a.get("createdAccount")))
					&& (tag == null || list(a.get("tagId")).contains(tag)) && String.valueOf(a.get("title")).contains(q);
			if (ok && cat != null) {
				ok = false;
				for (Object t : list(a.get("tagId"))) {
					Map<String, Object> tm = table(b, "tag").get(String.valueOf(t));
					ok |= tm != null && cat.equals(tm.get("_cat"));
				}
			}
			if (ok) l.add(a);
		}
		String me = r.str("accountId");
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> a : pg(l, r))
			out.add(view(b, a, me));
		return out;
	}

	/** SearchInfo rows (type 0 article, 1 reward) of one author or whose title holds query. */
	private static List<Object> search(Backend b, Req r, String author, String query) {
		String me = author == null ? r.str("accountId") : b.lastLogin;
		List<Map<String, Object>> l = new ArrayList<>();
		for (Map<String, Object> a : table(b, "article").values())
			if (num(a, "state") == 1 && match(a, author, query))
				l.add(map("id", a.get("articleId"), "type", 0, "searchId", a.get("articleId"), "articleInfoDTO", view(b, a, me)));
		for (Map<String, Object> w : table(b, "reward").values())
			if (num(w, "rewardStatus") != 0 && num(w, "is_delete") == 0 && match(w, author, query))
				l.add(map("id", w.get("rewardId"), "type", 1, "searchId", w.get("rewardId"), "rewardInfoDTO",
						TaskApis.reward(b, w, me)));
		return new ArrayList<Object>(pg(l, r));
	}

	private static boolean match(Map<String, Object> m, String author, String query) {
		return author != null ? author.equals(m.get("createdAccount"))
				: String.valueOf(m.get("title")).toLowerCase().contains(query.toLowerCase());
	}

	private static List<Object> list(Object o) {
		return o instanceof Collection ? new ArrayList<Object>((Collection<?>) o) : new ArrayList<Object>();
	}
}
