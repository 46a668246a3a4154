package com.belvono.help.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

/** The other user's phone: a second client of the chat stand-in (standin.backend.ChatApis), over HTTP. */
final class Peer {
    private Peer() {
    }

    /** Sends text (or, with image bytes, a picture) from one chat user to another. */
    static void send(String from, String to, String text, byte[] image) throws Exception {
        JSONObject m = new JSONObject().put("from", from).put("to", to).put("type", image == null ? "TXT" : "IMAGE")
                .put("text", text).put("attrs", new JSONObject().put("accountId", from).put("nick", "B" + from));
        if (image != null) m.put("image", Base64.getEncoder().encodeToString(image));
        call("POST", "/chat/send", "bizParam=" + URLEncoder.encode(m.toString(), "UTF-8"));
    }

    /** The user's new messages (as the SDK fetches them). */
    static JSONArray fetch(String user) throws Exception {
        return new JSONObject(new String(call("GET", "/chat/fetch?user=" + user, null), "UTF-8")).getJSONArray("data");
    }

    /** Logs the chat user in on this phone: any older log-in elsewhere is ended. */
    static void login(String user) throws Exception {
        call("POST", "/chat/login?user=" + user, "");
    }

    static byte[] call(String method, String path, String form) throws Exception {
        String base = path.startsWith("http") ? "" : System.getProperty("belvono.server");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toByteArray();
        }
    }
}
