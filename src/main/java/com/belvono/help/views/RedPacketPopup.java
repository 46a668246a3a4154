/*
 * Red packet dialog built in code. show() displays it and sends a query request, and the open
 * button sends an open request for the same id. Both replies go to a ReplyCallback that writes the
 * server's msg into the message view, and only the open reply decides whether the button stays.
 * Dismissing the dialog passes the id to the listener.
 */
package com.belvono.help.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvono.help.http.HttpCallback;
import com.belvono.help.http.request.OpenRedPacketRequest;
import com.belvono.help.http.request.QueryRedPacketRequest;
import com.belvono.help.utils.CommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Red packet dialog: on show it looks the packet up, 拆红包 opens it, and the server's message is
 * shown. Closing it tells the listener which packet it was, so the queue can show the next one.
 */
public class RedPacketPopup extends Dialog {

	public interface OnDismissListener {
		void onDismiss(String id);
	}

	private final String redPacketId;
	private final TextView messageView;
	private final Button openButton;

	public RedPacketPopup(Context context, final OnDismissListener listener, final String id) {
		super(context);
		this.redPacketId = id;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = CommonUtils.dpToPx(context, 20);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setBackgroundColor(0xFFD94B3A);
		content.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(context);
		title.setText("红包");
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		content.addView(title);
		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setPadding(0, padding, 0, padding);
		content.addView(messageView);
		openButton = new Button(context);
		openButton.setText("拆红包");
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until a reply arrives, so a second tap cannot send a
				// second open request; both reply paths enable it again.
				openButton.setEnabled(false);
				OpenRedPacketRequest request = new OpenRedPacketRequest(new ReplyCallback(true), redPacketId);
				request.send(request.method);
			}
		});
		content.addView(openButton);
		setContentView(content);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The listener may be null; closing then only ends the dialog.
				if (listener != null) {
					listener.onDismiss(id);
				}
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Each call to show sends a fresh query, so showing the same dialog again asks the server
		// again.
		QueryRedPacketRequest request = new QueryRedPacketRequest(new ReplyCallback(false), redPacketId);
		request.send(request.method);
	}

	/** Shows the reply's msg; after a successful open the open button goes away. */
	private class ReplyCallback implements HttpCallback {
		private final boolean opening;

		ReplyCallback(boolean opening) {
			this.opening = opening;
		}

		@Override
		public void onStart3() {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			try {
				// A reply without msg keeps the current text. On an open reply, success true hides
				// the button; a missing or false success leaves it visible and usable again.
				JSONObject reply = new JSONObject(response.result);
				String msg = reply.optString("msg");
				if (!TextUtils.isEmpty(msg)) {
					messageView.setText(msg);
				}
				if (opening) {
					openButton.setVisibility(reply.optBoolean("success") ? View.GONE : View.VISIBLE);
					openButton.setEnabled(true);
				}
			} catch (Exception e) {
				onFailure(null, e.getMessage());
			}
		}

		@Override
		public void onFailure(HttpException error, String message) {
			messageView.setText(message);
			openButton.setEnabled(true);
		}
	}
}
