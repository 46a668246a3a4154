// Backend stand-in: one decoded router request (backend-api.md 2.3).
package standin.backend;

import java.util.Map;

public final class Req {
	public final String api;
	public final Map<String, Object> f;
	public final String sign;
	public byte[] body;
	public String method;

	public Req(String api, Map<String, Object> f, String sign) {
		this.api = api;
		this.f = f;
		this.sign = sign;
	}

	public String str(String k) {
		Object v = f.get(k);
		return v == null ? null : String.valueOf(v);
	}

	public long num(String k) {
		Object v = f.get(k);
		if (v instanceof Number) return ((Number) v).longValue();
		String s = v == null ? "" : v.toString().trim();
		if (s.isEmpty() || s.equals("null")) return 0;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return (long) Double.parseDouble(s);
		}
	}

	public boolean has(String k) {
		Object v = f.get(k);
		return v != null && !"".equals(v) && !"null".equals(v);
	}
}
