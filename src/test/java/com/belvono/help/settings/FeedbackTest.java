/*
 * Sends feedback from the settings screen and checks both what the server read and the chat
 * message that follows it. The static block wraps the backend's feedback handler so every content
 * value it receives is recorded in a list shared by both tests. The first test checks how input is
 * filtered and that the text reaches user 9999's chat; the second checks the empty message and the
 * length cap.
 */
package com.belvono.help.settings;

import android.app.Activity;
import android.widget.EditText;

import com.belvono.help.AppRun;
import com.belvono.help.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.backend.Api;
import standin.backend.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Feedback from the settings screen; feedback.add, then the same text as a chat message to '9999'. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Filled by the wrapped handler across both tests; the checks use contains, so test order and
     * entries from the other test do not matter.
     */
    static final List<String> received = new ArrayList<>();

    static {
        AppRun.backend();
        // The original handler is read out of the backend's private map before on() replaces it,
        // so the wrapper can still delegate to it.
        Map<String, Api> apis = ReflectionHelpers.getField(AppRun.backend(), "apis");
        Api add = apis.get("feedback.add");
        AppRun.backend().on("feedback.add", r -> {
            received.add(r.str("content")); // what the server read from the twice-encoded bizParam
            // Delegating keeps the real feedback behaviour, including the chat forward, after
            // recording the content.
            return add.call(r);
        });
    }

    static Activity feedback(String mobile) {
        // Opens settings from the me tab and then the feedback screen from settings.
        return AppRun.open(AppRun.open(AppRun.meTab(mobile), R.id.set_layout), R.id.feedback_frame);
    }

    @Test
    public void feedbackSentAndForwardedToChat() {
        Activity fb = feedback("13700000201");
        EditText text = (EditText) fb.findViewById(R.id.feedback_edittext);
        text.setText("App is 50% slow & \"odd\"");
        // The '%' is dropped while typing.
        assertEquals("App is 50 slow & \"odd\"", text.getText().toString());
        fb.findViewById(R.id.submit_btn).performClick();
        AppRun.until(fb::isFinishing);
        assertEquals("感谢你的反馈", AppRun.toast());
        assertTrue(received.contains("App is 50 slow & \"odd\""));
        Client c = new Client(AppRun.backend());
        List<Object> chat = new ArrayList<>();
        // Chat polling may take several tries, so replies are collected until at least one message
        // arrives.
        AppRun.until(() -> {
            chat.addAll(c.call("/chat/fetch", "user", "9999").getJSONArray("data"));
            return !chat.isEmpty();
        });
        assertEquals("App is 50 slow & \"odd\"", ((Map<?, ?>) chat.get(0)).get("text"));
    }

    @Test
    public void emptyAndOverlongFeedback() {
        Activity fb = feedback("13700000202");
        fb.findViewById(R.id.submit_btn).performClick();
        assertEquals("请写下你的意见", AppRun.toast());
        // After the empty-input toast the screen stays open for half a second.
        AppRun.idle(500);
        assertFalse(fb.isFinishing());

        EditText text = (EditText) fb.findViewById(R.id.feedback_edittext);
        StringBuilder s = new StringBuilder();
        while (s.length() < 1200) s.append("slow app ");
        text.setText(s);
        // The field keeps only the first 1000 characters, and those are what the server receives.
        assertEquals(1000, text.getText().length());
        fb.findViewById(R.id.submit_btn).performClick();
        AppRun.until(fb::isFinishing);
        assertTrue(received.contains(s.substring(0, 1000)));
    }
}
