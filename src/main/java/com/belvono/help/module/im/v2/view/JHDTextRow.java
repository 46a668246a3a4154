/*
 * Chat row for text messages. It shows the body text with web links rewritten to open in
 * AdvertisementActivity without underlines, and shows send state for outgoing messages. For
 * incoming single-chat messages that are not yet acked, each bind passes the sender and message ID
 * to NotifyHandler.
 */
package com.belvono.help.module.im.v2.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.belvono.help.JHDApp;
import com.belvono.help.R;
import com.belvono.help.module.im.v2.bean.IMMessage;
import com.belvono.help.module.im.v2.chat.NotifyHandler;
import com.belvono.help.module.tiezi.activity.AdvertisementActivity;
import com.belvono.help.views.NoUnderLineSpan;

public class JHDTextRow extends JHDChatRow {

    private TextView textView;

    public JHDTextRow(Context context, IMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void inflateLayout() {
        inflater.inflate(easeMessage.direct() == EMMessage.Direct.RECEIVE ? R.layout.row_ease_receiver_message : R.layout.row_ease_send_message, this);
    }

    @Override
    protected void findViews() {
        // The auto-link mask turns web URLs into URLSpans when text is set, and linkifyUrls then
        // replaces them; LinkMovementMethod makes those spans respond to taps.
        textView = (TextView) findViewById(R.id.tv_chatcontent);
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextIsSelectable(true);
    }

    /**
     * Copies the text, drops every span, and puts a UrlClickSpan over each former URLSpan range; a
     * NoUnderLineSpan then covers the whole text. Text that is not Spannable is left as it was
     * set.
     */
    private void linkifyUrls(TextView textView) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans drops all spans from the copy, not just the links, so only the new click
            // spans remain.
            style.clearSpans();
            for (URLSpan span : urlSpans) {
                UrlClickSpan myURLSpan = new UrlClickSpan(this.textView.getContext(), span.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(span), sp.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(style);

            NoUnderLineSpan noUnderLineSpan = new NoUnderLineSpan();
            CharSequence new_text = textView.getText();
            if (new_text instanceof Spannable) {
                Spannable spannable = (Spannable) textView.getText();
                // Covers the full length; INCLUSIVE_EXCLUSIVE lets text inserted at the start join
                // the span.
                spannable.setSpan(noUnderLineSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    protected void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindContent() {
        EMTextMessageBody txtBody = (EMTextMessageBody) easeMessage.getBody();
        textView.setText(txtBody.getMessage());
        // Must follow setText, because the URL spans it rewrites are created when the text is set.
        linkifyUrls(textView);
        initViews();
    }

    /**
     * A plain tap on a text bubble does nothing; links react through their own spans.
     */
    @Override
    protected void performBubbleClick() {

    }

    protected void initViews() {
        registerSendCallback();

        // CREATE and FAIL show the status icon, INPROGRESS shows only the progress bar, SUCCESS
        // hides both, and any other state leaves the views as they were.
        if (easeMessage.direct() == EMMessage.Direct.SEND) {
            switch (easeMessage.status()) {
                case CREATE:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // Acked messages and messages of any other chat type are skipped. The check runs on
            // every bind, so rebinding the same unacked message calls the handler again.
            if (!easeMessage.isAcked() && easeMessage.getChatType() == EMMessage.ChatType.Chat) {
                NotifyHandler.getInstance().handleEvent(easeMessage.getFrom(), easeMessage.getMsgId());
            }
        }
    }

    private static class UrlClickSpan extends ClickableSpan {

        private String url;
        private Context context;

        UrlClickSpan(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // Opens the link in AdvertisementActivity with the URL and showTitle set to true.
            Intent intent = new Intent(context, AdvertisementActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("showTitle", true);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link styling but removes the underline and takes the color from a
            // resource read through the application context.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.linkColor = JHDApp.getAppContext().getResources().getColor(R.color.font_color_blue_to_press);
            ds.setColor(ds.linkColor);
        }
    }
}
