// Backend stand-in: push settings, offline notices, feedback, banners, share info, app version
// (backend-api.md 3.2 banners, 3.6, 3.7) and the web pages and images of section 4. Nothing in the app
// writes banners, notices or versions: POST a JSON object to /admin/banner, /admin/notice (accountId
// absent = every user), /admin/version or /admin/black ({accountId, black} or {accountId, mute}) to add them.
package standin.backend;

import static standin.backend.Backend.map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class MiscApis {
	private MiscApis() {
	}

	static void register(Backend b) {
		Map<String, Map<String, Object>> banners = new LinkedHashMap<String, Map<String, Object>>();
		List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
		Map<String, Object> version = new LinkedHashMap<String, Object>();

		b.on("push.subscriptionConfigfacade.queryConfig", r -> {
			Object m = b.userOf(r).get("_notify");
			return m == null ? 7 : m;
		});
		b.on("push.subscriptionConfigfacade.config", r -> {
			b.userOf(r).put("_notify", (int) (r.num("subscriptions") & 7));
			return true;
		});
		b.on("mq.messageOffline.query", r -> take(b.userOf(r)));
		b.on("feedback.add", r -> {
			Map<String, Object> u = b.userOf(r);
			if (!r.has("content")) throw new Fail("7001", "内容不能为空");
			feedback.add(map("id", b.newId(), "accountId", u.get("accountId"), "content", r.str("content"), "createdAt",
					System.currentTimeMillis()));
			return true;
		});
		b.on("advertisement.banner.selectBannerByChannel", r -> {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> bn : banners.values())
				if (!r.has("bannerType") || String.valueOf(bn.get("bannerType")).equals(r.str("bannerType"))) l.add(bn);
			return l;
		});
		b.on("advertisement.banner.reportStatistics", r -> {
			Map<String, Object> bn = banners.get(r.str("infoId"));
			if (bn == null) throw new Fail("7002", "广告不存在");
			bn.put("_clicks", ((Number) bn.getOrDefault("_clicks", 0)).intValue() + 1);
			return true;
		});
		b.on("community.share.query", r -> {
			Map<String, Object> bn = banners.get(r.str("infoId"));
			if (bn == null) throw new Fail("7002", "广告不存在");
			Object url = bn.get("url") != null && !"".equals(bn.get("url")) ? bn.get("url") : "http://127.0.0.1:" + b.port() + "/share/download";
			return map("title", bn.get("title"), "description", bn.getOrDefault("description", bn.get("title")),
					"titleForFriends", bn.get("title"), "url", url); // umImage: the client reads an SDK object, not a URL
		});
		b.on("device.appVersion.queryUpdateVersion", r -> {
			String latest = (String) version.get("versionName");
			int upd = latest != null && newer(latest, r.str("versionName"))
					? (Boolean.TRUE.equals(version.get("force")) ? 2 : 1) : 0;
			return map("isUpdate", upd, "title", version.get("title"), "versionDescription",
					version.get("versionDescription"), "btnDescription", version.get("btnDescription"), "downloadUrl",
					version.get("downloadUrl"));
		});

		b.raw("/admin/", ex -> {
			JSONObject o = Backend.parseObj(new String(Backend.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			String what = ex.getRequestURI().getPath().substring("/admin/".length());
			Object data = null;
			String err = o == null ? "body must be a JSON object" : null;
			if (o == null) {
				// err set
			} else if (what.equals("banner")) {
				String id = b.newId();
				Map<String, Object> bn = map("bannerId", Integer.parseInt(id), "type", 1, "url", "", "bangId", "",
						"pictureUrl", "", "title", "", "bannerType", 1);
				bn.putAll(o);
				banners.put(id, bn);
				data = bn;
			} else if (what.equals("notice")) {
				for (Map<String, Object> u : b.users.values())
					if (o.get("accountId") == null || o.getString("accountId").equals(u.get("accountId"))) notice(b, u, o);
				data = true;
			} else if (what.equals("version")) {
				version.putAll(o);
				data = version;
			} else if (what.equals("black") && b.users.containsKey(o.getString("accountId"))) {
				String k = o.containsKey("mute") ? "mute" : "black"; // {accountId, black} or {accountId, mute}
				b.users.get(o.getString("accountId")).put("_" + k, !Boolean.FALSE.equals(o.getBoolean(k)));
				data = true;
			} else {
				err = "unknown admin item or user: " + what;
			}
			Backend.send(ex, 200, "application/json;charset=UTF-8", Backend.json(map("code", err == null ? "200" : "400",
					"success", err == null, "msg", err == null ? "" : err, "data", data, "seq", null))
					.getBytes(StandardCharsets.UTF_8));
		});
		b.raw("/share/", MiscApis::page);
		b.raw("/app/", ex -> { // default avatar and logo pictures
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 96; y++)
				for (int x = 0; x < 96; x++)
					img.setRGB(x, y, (x - 48) * (x - 48) + (y - 40) * (y - 40) < 400 || (y > 66 && Math.abs(x - 48) < y - 50)
							? 0xffffff : 0xc8c8c8);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(img, "png", o);
			Backend.send(ex, 200, "image/png", o.toByteArray());
		});
	}

	/** Queues a notice (NotifyMessage fields) for u; mq.messageOffline.query or the chat (ChatApis) hands it over once. */
	static void notice(Backend b, Map<String, Object> u, Map<String, Object> fields) {
		String id = b.newId();
		Map<String, Object> m = map("messageId", id, "push_messageId", id, "accountId", u.get("accountId"), "type", "1",
				"notifyType", "1", "targetType", "1", "createTime", System.currentTimeMillis());
		m.putAll(fields);
		List<Map<String, Object>> q = offline(u);
		synchronized (q) {
			q.add(m);
		}
	}

	/** Hands over and clears u's queued notices. */
	static List<Map<String, Object>> take(Map<String, Object> u) {
		List<Map<String, Object>> q = offline(u);
		synchronized (q) {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(q);
			q.clear();
			return out;
		}
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> offline(Map<String, Object> u) {
		return (List<Map<String, Object>>) u.computeIfAbsent("_offline", k -> new ArrayList<Map<String, Object>>());
	}

	/** True when version a is above b (dotted numbers). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return p > q;
		}
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Share and download pages: /share/download, /share/article?articleId=, /share/reward?rewardId=, /share/master?accountId=. */
	private static void page(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
		Map<String, String> p = new LinkedHashMap<String, String>();
		Backend.parseForm(q, p);
		String title, body;
		if (path.endsWith("/download")) {
			title = "下载应用";
			body = "<p>扫码或点击下载安卓客户端。</p>";
		} else if (path.endsWith("/article")) {
			title = "文章分享";
			body = "<p>文章 " + esc(p.get("articleId")) + "，请在客户端中查看全文。</p>";
		} else if (path.endsWith("/reward")) {
			title = "悬赏分享";
			body = "<p>悬赏 " + esc(p.get("rewardId")) + "，请在客户端中查看详情。</p>";
		} else if (path.endsWith("/master")) {
			title = "达人分享";
			body = "<p>用户 " + esc(p.get("accountId")) + "，请在客户端中关注。</p>";
		} else {
			Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ "<meta name=\"description\" content=\"" + title + "\"></head><body><h1>" + title + "</h1>" + body
				+ "</body></html>";
		Backend.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
