/*
 * Holds the callback that LoginPresenter reports results to and the requests it has sent.
 * addRequest skips a request that the list already contains, judged by equals, so sending the same
 * request object twice records it once.
 */
package com.belvono.help.module.login_register.presenter;

import com.belvono.help.http.AbstractHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class RequestTracker {
	public LoginResultCallback callback;
	public List<AbstractHttpRequest> requests = new ArrayList<AbstractHttpRequest>();

	public RequestTracker(LoginResultCallback callback) {
		this.callback = callback;
	}

	public void addRequest(AbstractHttpRequest request) {
		if (!requests.contains(request)) {
			requests.add(request);
		}
	}
}
