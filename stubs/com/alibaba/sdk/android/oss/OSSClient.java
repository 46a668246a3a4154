// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss): uploads go to the backend stand-in.
// PUT <endpoint>/<bucket>/<objectKey> (path style) with the file bytes, the STS token in
// x-oss-security-token and the callback settings base64-JSON in x-oss-callback / x-oss-callback-var;
// the reply body is the server callback's answer. I/O errors are retried maxErrorRetry times.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;

public class OSSClient implements OSS {
	private final String endpoint;
	private final OSSCredentialProvider credentials;
	private final ClientConfiguration conf;
	/** Shared daemon workers, so clients made per upload leave no threads behind. */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "oss-upload");
			t.setDaemon(true);
			return t;
		}
	});
	private final Semaphore slots;

	public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
		this.endpoint = endpoint.contains("://") ? endpoint : "http://" + endpoint;
		this.credentials = credentialProvider;
		this.conf = conf == null ? new ClientConfiguration() : conf;
		slots = new Semaphore(Math.max(1, this.conf.maxConcurrentRequest));
	}

	/**
	 * Returns nothing in this stub, while the SDK's asyncPutObject returns an OSSAsyncTask that
	 * can be cancelled or waited on.
	 */
	@Override
	public void asyncPutObject(final PutObjectRequest request,
			final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
		POOL.execute(new Runnable() {
			public void run() {
				slots.acquireUninterruptibly();
				PutObjectResult result = null;
				ClientException ce = null;
				ServiceException se = null;
				for (int attempt = 0; result == null && se == null && attempt <= conf.maxErrorRetry; attempt++) {
					try {
						ce = null;
						result = put(request);
					} catch (ServiceException e) {
						se = e;
					} catch (Exception e) {
						ce = new ClientException(e);
					}
				}
				slots.release();
				if (callback == null) return;
				if (result != null) callback.onSuccess(request, result);
				else callback.onFailure(request, ce, se);
			}
		});
	}

	private PutObjectResult put(PutObjectRequest r) throws IOException, ServiceException {
		File file = new File(r.getUploadFilePath());
		long total = file.length();
		// Builds a path-style URL with the bucket as the first path segment, whereas the SDK by
		// default addresses the bucket as a subdomain of the endpoint host.
		String url = endpoint.replaceAll("/+$", "") + "/" + r.getBucketName() + "/" + r.getObjectKey();
		OSSLog.logD("put " + file + " -> " + url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(conf.connectionTimeout);
		c.setReadTimeout(conf.socketTimeout);
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.setFixedLengthStreamingMode(total);
		String type = URLConnection.guessContentTypeFromName(file.getName());
		c.setRequestProperty("Content-Type", type == null ? "application/octet-stream" : type);
		if (credentials instanceof OSSFederationCredentialProvider) {
			OSSFederationToken t = ((OSSFederationCredentialProvider) credentials).getFederationToken();
			c.setRequestProperty("x-oss-security-token", t.getSecurityToken());
			// Sends only the temporary access key id, with no request signature; the SDK signs
			// each request with the temporary secret key and puts that signature into
			// Authorization.
			c.setRequestProperty("Authorization", "OSS " + t.getTempAK());
		}
		header(c, "x-oss-callback", r.getCallbackParam());
		header(c, "x-oss-callback-var", r.getCallbackVars());
		OSSProgressCallback<PutObjectRequest> progress = r.getProgressCallback();
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = c.getOutputStream();
			byte[] buf = new byte[8192];
			long sent = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				sent += n;
				if (progress != null) progress.onProgress(r, sent, total);
			}
			out.close();
		} finally {
			in.close();
		}
		int code = c.getResponseCode();
		String body = read(code < 400 ? c.getInputStream() : c.getErrorStream());
		c.disconnect();
		if (code >= 300) throw new ServiceException(code, body);
		return new PutObjectResult(code, r.getCallbackParam() == null || r.getCallbackParam().isEmpty() ? null : body);
	}

	private static void header(HttpURLConnection c, String name, Map<String, String> m) {
		if (m != null && !m.isEmpty())
			c.setRequestProperty(name, Base64.encodeToString(new JSONObject(m).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP));
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) return "";
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		in.close();
		return b.toString("UTF-8");
	}
}
