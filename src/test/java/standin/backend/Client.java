package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvono.help.utils.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** For tests: a second user of the stand-in server (router calls as another phone makes them) and the SMS codes it printed. */
public final class Client {
    private final Backend backend;

    public Client(Backend backend) {
        this.backend = backend;
    }

    /** The verification code the server "sent" by SMS to mobile for domain (MQ-REG, ...). */
    public String code(String mobile, String domain) {
        return backend.codes.get(mobile + "|" + domain);
    }

    /** One router call with a flat bizParam of key/value pairs; returns the reply envelope. */
    public JSONObject call(String api, Object... kv) {
        Map<String, Object> biz = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            biz.put((String) kv[i], kv[i + 1]);
        }
        String sys = JSON.toJSONString(Backend.map("apiName", api, "timestamp", String.valueOf(System.currentTimeMillis()),
                "session", "1", "sign", "test"));
        return JSON.parseObject(post("/router", "application/x-www-form-urlencoded", "sysParam=" + encode(sys)
                + "&bizParam=" + encode(JSON.toJSONString(biz))));
    }

    /** Writes one item of the operators' console (/admin/banner, notice, version, black) as a JSON object. */
    public void admin(String item, String json) {
        post("/admin/" + item, "application/json", json);
    }

    public void admin(String item, Object... kv) {
        admin(item, Backend.json(Backend.map(kv)));
    }

    private String post(String path, String type, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + backend.port() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new IllegalStateException(path + ": " + c.getResponseCode());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                in.transferTo(b);
                return b.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Registers mobile with password as the app does (SMS code, MD5 password); returns the new accountId. */
    public String register(String mobile, String password) {
        call("mq.sms.sendVerCode", "mobile", mobile, "domain", "MQ-REG");
        JSONObject r = call("mq.user.register", "account", mobile, "password", MD5Util.calc(password),
                "verCode", code(mobile, "MQ-REG"), "origin", "MQ-Android");
        return r.getString("data");
    }

    /** Logs mobile in as another phone does; returns the login reply's data (user, accessToken, imToken). */
    public JSONObject login(String mobile, String password) {
        return call("mq.user.login", "account", mobile, "password", MD5Util.calc(password)).getJSONObject("data");
    }

    /** Credits (or, below 0, debits) mobile's balance in cents as an admin would; the move is a trade. */
    public void credit(String mobile, long cents) {
        for (Map<String, Object> u : backend.users.values()) {
            if (mobile.equals(u.get("mobile"))) {
                try {
                    String id = (String) u.get("accountId");
                    WalletApis.move(backend, cents < 0 ? id : null, cents < 0 ? null : id, Math.abs(cents),
                            cents < 0 ? "扣款" : "充值");
                } catch (Fail e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
