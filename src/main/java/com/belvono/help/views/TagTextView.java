/*
 * Renders a list of tags as one line of colored text after a tag icon, where each tag name is a
 * clickable span that opens the label list screen for that tag. setTags builds the text and the
 * spans. Each span keeps its tag and only a weak reference to the context.
 */
package com.belvono.help.views;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.belvono.help.R;
import com.belvono.help.beans.LabelTag;
import com.belvono.help.module.article.special.activity.LabelListActivity;
import com.belvono.help.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class TagTextView extends HandyTextView
{
	private int startOffset;
	private int tagColor;
	/**
	 * Three spaces go between tags, and span offsets advance by this length.
	 */
	private static String separator = "   ";
	private static String singleSpace = " ";
	private StringBuilder textBuilder;

	public TagTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initTagStyle();
	}

	public TagTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initTagStyle();
	}

	public TagTextView(Context context)
	{
		super(context);
		initTagStyle();
	}

	private void initTagStyle()
	{
		tagColor = getResources().getColor(R.color.color_tip_tag);
		setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tip_tag, 0, 0, 0);
	}

	public void setTags(List<LabelTag> tags)
	{
		if (tags == null || tags.isEmpty()) // no tags: the separator cut below needs at least one
		{
			setText("");
		} else
		{
			int textLen;
			int offset;
			textBuilder = new StringBuilder();
			for (LabelTag tag : tags)
			{
				// Keeps only what follows the first '#' and writes it back into the caller's tag
				// object, so "#travel" becomes "travel" and "a#b" becomes "b".
				int index = tag.name.indexOf("#");
				if(index != -1)tag.name = tag.name.substring(index + 1);
				textBuilder.append(tag.name).append(separator);
			}
			textBuilder.substring(0, textBuilder.length() - separator.length());
			SpannableStringBuilder style = new SpannableStringBuilder(textBuilder.toString());
			style.setSpan(new ForegroundColorSpan(tagColor), 0, style.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			LabelTag tag;
			offset = startOffset;
			// Spans must match the built text exactly. With names "a" and "bc" the text is "a   bc
			// " and startOffset is 0, so the spans cover 0 to 1 and 4 to 6.
			for (int i = 0; i < tags.size(); i++)
			{
				tag = tags.get(i);
				textLen = tag.name.length() + offset;
				style.setSpan(new TagClickSpan(getContext(), tag), offset, textLen,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				LogUtils.logDebug(offset + "        " + textLen);
				// 下一个标签紧跟在分隔符之后
				offset = textLen + separator.length();
			}
			setHighlightColor(0x00000000);
			// LinkMovementMethod is what routes taps to the ClickableSpans.
			setMovementMethod(LinkMovementMethod.getInstance());
			setText(style);
		}
	}

	private static class TagClickSpan extends ClickableSpan
	{
		/**
		 * Weak, so a span held by the text does not keep the Context alive. Once the reference is
		 * cleared, the span keeps the default link color and ignores taps.
		 */
		private WeakReference<Context> contextRef;
		private LabelTag tag;

		public TagClickSpan(Context context, LabelTag tag)
		{
			contextRef = new WeakReference<Context>(context);
			this.tag = tag;
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			super.updateDrawState(ds);
			if (contextRef.get() != null) ds.setColor(contextRef.get().getResources().getColor(R.color.color_tip_tag));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget)
		{
			Context context = contextRef.get();
			if (context != null)
			{
				Intent intent = new Intent(context, LabelListActivity.class);
				intent.putExtra("com.way.jihuiduo.EXTRA_INFO1", tag);
				context.startActivity(intent);
			}
		}
	}

}
