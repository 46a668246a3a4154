// Backend stand-in: file storage behind the Aliyun OSS stand-in (stubs/com/alibaba/sdk/android/oss).
// file.appToken issues an STS-like token, the endpoint (this server's /oss) and an object key;
// PUT /oss/<bucket>/<key> stores the bytes (token checked) and answers as the app server's upload
// callback would: {code:"200", success:true, data:{fileName:<url>, ...}}; GET of the same URL serves
// the file. POST /file/upload (old IM, multipart part "image") answers {code:0, url}.
package standin.backend;

import static standin.backend.Backend.map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class FileApis {
	private FileApis() {
	}

	static void register(Backend b) {
		Set<String> tokens = ConcurrentHashMap.newKeySet();
		Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>(); // "<bucket>/<key>" -> bytes
		b.on("file.appToken", r -> {
			String name = r.has("fileName") ? r.str("fileName") : "";
			String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "");
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			String base = "http://127.0.0.1:" + b.port();
			return map("accessKeyId", "standin", "accessKeySecret", "standin", "securityToken", token,
					"expiration", Instant.now().plusSeconds(3600).toString(), "endpoint", base + "/oss", "bucket", "files",
					"objectKey", r.num("businessId") + "/" + b.newId() + ext, "fileType", r.num("fileType"),
					"businessId", r.num("businessId"), "appId", r.str("appId"),
					"callBack", map("callbackUrl", base + "/oss/callback",
							"callbackBody", "bucket=${bucket}&object=${object}&size=${size}&mimeType=${mimeType}"
									+ "&businessId=${x:businessId}&fileType=${x:fileType}"),
					"params", map("x:businessId", String.valueOf(r.num("businessId")), "x:fileType", String.valueOf(r.num("fileType"))));
		});
		b.raw("/oss/", ex -> {
			String key = ex.getRequestURI().getPath().substring("/oss/".length());
			if (!"PUT".equals(ex.getRequestMethod())) {
				// A missing key gets a plain-text 404 here, and a refused PUT gets a plain-text
				// 403, where OSS answers with an XML error document.
				serve(ex, files.get(key));
				return;
			}
			String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
			// Only the security token is checked here, and a token stays valid after the
			// expiration that file.appToken reports; OSS would also verify the request signature
			// made with the access key pair and refuse an expired token.
			if (token == null || !tokens.contains(token) || key.indexOf('/') <= 0) {
				Backend.send(ex, 403, "text/plain", "AccessDenied".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] bytes = Backend.readAll(ex.getRequestBody());
			files.put(key, bytes);
			String cb = ex.getRequestHeaders().getFirst("x-oss-callback");
			if (cb == null) {
				Backend.send(ex, 200, "text/plain", new byte[0]);
				return;
			}
			// The callback body template filled as OSS fills it; this server is also the app server,
			// so it answers the callback itself.
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/oss/" + key;
			String body = decode(cb).getString("callbackBody");
			String vars = ex.getRequestHeaders().getFirst("x-oss-callback-var");
			if (vars != null) for (Map.Entry<String, Object> v : decode(vars).entrySet())
				body = body.replace("${" + v.getKey() + "}", String.valueOf(v.getValue()));
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			body = body.replace("${bucket}", key.substring(0, key.indexOf('/'))).replace("${object}", key.substring(key.indexOf('/') + 1))
					.replace("${size}", String.valueOf(bytes.length)).replace("${mimeType}", type == null ? "" : type);
			Map<String, String> form = new java.util.LinkedHashMap<String, String>();
			Backend.parseForm(body, form);
			Map<String, Object> data = map("fileName", url);
			data.putAll(form);
			Backend.send(ex, 200, "application/json;charset=UTF-8", Backend.json(map("code", "200", "success", true,
					"msg", "", "data", data)).getBytes(StandardCharsets.UTF_8));
		});
		b.raw("/file/upload", ex -> {
			byte[] img = part(Backend.readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"), "image");
			if (img == null) {
				Backend.send(ex, 200, "application/json", Backend.json(map("code", 1, "msg", "no image")).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String key = "im/" + b.newId();
			files.put(key, img);
			String url = "http://" + ex.getRequestHeaders().getFirst("Host") + "/oss/" + key;
			Backend.send(ex, 200, "application/json", Backend.json(map("code", 0, "url", url)).getBytes(StandardCharsets.UTF_8));
		});
	}

	private static JSONObject decode(String base64Json) {
		return JSON.parseObject(new String(Base64.getDecoder().decode(base64Json.trim()), StandardCharsets.UTF_8));
	}

	private static void serve(HttpExchange ex, byte[] f) throws IOException {
		String type = URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath());
		if (f == null) Backend.send(ex, 404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
		else Backend.send(ex, 200, type == null ? "application/octet-stream" : type, f);
	}

	/** The bytes of the multipart/form-data part with the given name, or null. */
	static byte[] part(byte[] body, String contentType, String name) {
		if (contentType == null || !contentType.contains("boundary=")) return null;
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		for (String p : s.split(java.util.regex.Pattern.quote(boundary))) {
			int head = p.indexOf("\r\n\r\n");
			if (head < 0 || !p.substring(0, head).contains("name=\"" + name + "\"")) continue;
			String content = p.substring(head + 4);
			if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
			return content.getBytes(StandardCharsets.ISO_8859_1);
		}
		return null;
	}
}
