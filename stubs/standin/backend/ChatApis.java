// Backend stand-in: the chat server behind the Hyphenate stand-in (stubs/com/hyphenate). Chat users are the
// names the app logs in with (accountIds). /chat/send (POST, bizParam = the message as JSON, image bytes in
// "image" as base64) queues the message for its receiver; /chat/fetch?user= hands over and clears that
// user's queue, the user's queued notices (MiscApis.notice) added as CMD messages from "admin" whose attributes
// are the notice's fields; /chat/file/<id> serves the stored images. /chat/login?user= starts a new session of that chat user
// (one device at a time): a fetch with an older session then fails with code 206 (logged in on another device).
package standin.backend;

import static standin.backend.Backend.map;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class ChatApis {
	private ChatApis() {
	}

	static void register(Backend b) {
		Map<String, List<Map<String, Object>>> inbox = new HashMap<String, List<Map<String, Object>>>();
		Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
		Map<String, String> sessions = new ConcurrentHashMap<String, String>();
		b.on("/chat/login", r -> {
			if (!r.has("user")) throw new Fail("400", "user is needed");
			String s = b.newId();
			sessions.put(r.str("user"), s);
			return map("session", s);
		});
		b.on("/chat/send", r -> {
			String from = r.str("from"), to = r.str("to");
			if (!r.has("from") || !r.has("to")) throw new Fail("400", "from and to are needed");
			Map<String, Object> m = map("msgId", r.has("msgId") ? r.str("msgId") : b.newId(), "from", from, "to", to,
					"type", r.has("type") ? r.str("type") : "TXT", "chatType", r.has("chatType") ? r.str("chatType") : "Chat",
					"text", r.str("text"), "attrs", r.f.get("attrs"), "time", System.currentTimeMillis());
			if ("IMAGE".equals(m.get("type"))) {
				if (!r.has("image")) throw new Fail("400", "image bytes are needed");
				String id = b.newId();
				files.put(id, Base64.getDecoder().decode(r.str("image")));
				m.put("name", r.has("name") ? r.str("name") : id + ".jpg");
				m.put("url", "http://127.0.0.1:" + b.port() + "/chat/file/" + id);
				m.put("secret", UUID.randomUUID().toString().replace("-", ""));
			}
			synchronized (inbox) {
				List<Map<String, Object>> q = inbox.get(to);
				if (q == null) inbox.put(to, q = new ArrayList<Map<String, Object>>());
				q.add(m);
			}
			return map("msgId", m.get("msgId"), "time", m.get("time"), "url", m.get("url"), "secret", m.get("secret"));
		});
		b.on("/chat/fetch", r -> {
			if (!r.has("user")) throw new Fail("400", "user is needed");
			if (r.has("session") && !r.str("session").equals(sessions.get(r.str("user"))))
				throw new Fail("206", "logged in on another device");
			List<Map<String, Object>> q;
			synchronized (inbox) {
				q = inbox.remove(r.str("user"));
			}
			if (q == null) q = new ArrayList<Map<String, Object>>();
			Map<String, Object> u = b.users.get(r.str("user"));
			for (Map<String, Object> n : u == null ? new ArrayList<Map<String, Object>>() : MiscApis.take(u)) {
				Map<String, Object> attrs = new HashMap<String, Object>();
				n.forEach((k, v) -> { if (v != null) attrs.put(k, String.valueOf(v)); });
				q.add(map("msgId", n.get("messageId"), "from", "admin", "to", r.str("user"), "type", "CMD", "chatType", "Chat",
						"text", "notice", "attrs", attrs, "time", n.get("createTime")));
			}
			return q;
		});
		b.raw("/chat/file/", ex -> {
			byte[] f = files.get(ex.getRequestURI().getPath().substring("/chat/file/".length()));
			Backend.send(ex, f == null ? 404 : 200, "application/octet-stream", f == null ? new byte[0] : f);
		});
	}
}
