/*
 * Holds the expression keys and their bracketed texts, and turns message text into styled text. On
 * first use it builds a text-to-key map through reflection over KEYS. parseExpression scans for
 * bracketed tokens, looks each one up in that map, finds the drawable with the same name as the
 * key, and lays an image over the token. Unknown tokens or keys without a drawable stay as plain
 * text.
 */
package com.belvono.help.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情: each public static String field is named like its drawable (R.drawable.emoji_*) and holds
 * the expression text ("[code]") that stands for it in messages. EmojiViewPager reads the fields
 * by name through reflection.
 */
public class s {

	/**
	 * Every field below follows the same rule: the name must equal a KEYS entry and a drawable
	 * name, and the value is the bracketed text matched in messages. Renaming one breaks its
	 * lookup.
	 */
	public static String emoji_1f100 = "[1f100]";
	public static String emoji_1f102 = "[1f102]";
	public static String emoji_1f104 = "[1f104]";
	public static String emoji_1f106 = "[1f106]";
	public static String emoji_1f108 = "[1f108]";
	public static String emoji_1f110 = "[1f110]";
	public static String emoji_1f200 = "[1f200]";
	public static String emoji_1f202 = "[1f202]";
	public static String emoji_1f204 = "[1f204]";
	public static String emoji_1f206 = "[1f206]";
	public static String emoji_1f208 = "[1f208]";
	public static String emoji_1f210 = "[1f210]";
	public static String emoji_1f300 = "[1f300]";
	public static String emoji_1f302 = "[1f302]";
	public static String emoji_1f304 = "[1f304]";
	public static String emoji_1f306 = "[1f306]";
	public static String emoji_1f308 = "[1f308]";
	public static String emoji_2f100 = "[2f100]";
	public static String emoji_2f102 = "[2f102]";
	public static String emoji_2f104 = "[2f104]";
	public static String emoji_2f106 = "[2f106]";
	public static String emoji_2f108 = "[2f108]";
	public static String emoji_2f110 = "[2f110]";
	public static String emoji_2f200 = "[2f200]";
	public static String emoji_2f202 = "[2f202]";
	public static String emoji_2f204 = "[2f204]";
	public static String emoji_2f206 = "[2f206]";
	public static String emoji_2f208 = "[2f208]";
	public static String emoji_2f210 = "[2f210]";
	public static String emoji_2f300 = "[2f300]";
	public static String emoji_2f302 = "[2f302]";
	public static String emoji_2f304 = "[2f304]";
	public static String emoji_2f306 = "[2f306]";
	public static String emoji_2f308 = "[2f308]";
	public static String emoji_3f100 = "[3f100]";
	public static String emoji_3f102 = "[3f102]";
	public static String emoji_3f104 = "[3f104]";
	public static String emoji_3f106 = "[3f106]";
	public static String emoji_3f108 = "[3f108]";
	public static String emoji_3f110 = "[3f110]";
	public static String emoji_3f200 = "[3f200]";
	public static String emoji_3f202 = "[3f202]";
	public static String emoji_3f204 = "[3f204]";
	public static String emoji_3f206 = "[3f206]";
	public static String emoji_3f208 = "[3f208]";
	public static String emoji_3f210 = "[3f210]";
	public static String emoji_3f300 = "[3f300]";
	public static String emoji_3f302 = "[3f302]";
	public static String emoji_3f304 = "[3f304]";
	public static String emoji_3f306 = "[3f306]";
	public static String emoji_3f308 = "[3f308]";
	public static String emoji_4f100 = "[4f100]";
	public static String emoji_4f102 = "[4f102]";
	public static String emoji_4f104 = "[4f104]";
	public static String emoji_4f106 = "[4f106]";
	public static String emoji_4f108 = "[4f108]";
	public static String emoji_4f110 = "[4f110]";
	public static String emoji_4f200 = "[4f200]";
	public static String emoji_4f202 = "[4f202]";
	public static String emoji_4f204 = "[4f204]";
	public static String emoji_4f206 = "[4f206]";
	public static String emoji_4f208 = "[4f208]";
	public static String emoji_4f210 = "[4f210]";
	public static String emoji_4f300 = "[4f300]";
	public static String emoji_4f302 = "[4f302]";
	public static String emoji_4f304 = "[4f304]";
	public static String emoji_4f306 = "[4f306]";
	public static String emoji_4f308 = "[4f308]";
	public static String emoji_5f100 = "[5f100]";
	public static String emoji_5f102 = "[5f102]";
	public static String emoji_5f104 = "[5f104]";
	public static String emoji_5f106 = "[5f106]";
	public static String emoji_5f108 = "[5f108]";
	public static String emoji_5f110 = "[5f110]";
	public static String emoji_5f200 = "[5f200]";
	public static String emoji_5f202 = "[5f202]";
	public static String emoji_5f204 = "[5f204]";
	public static String emoji_5f206 = "[5f206]";
	public static String emoji_5f208 = "[5f208]";
	public static String emoji_5f210 = "[5f210]";
	public static String emoji_5f300 = "[5f300]";
	public static String emoji_5f302 = "[5f302]";
	public static String emoji_5f304 = "[5f304]";
	public static String emoji_5f306 = "[5f306]";
	public static String emoji_5f308 = "[5f308]";

	/** Keys (field and drawable names) in display order. */
	static final String[] KEYS = {
			"emoji_1f100", "emoji_1f102", "emoji_1f104", "emoji_1f106", "emoji_1f108",
			"emoji_1f110", "emoji_1f200", "emoji_1f202", "emoji_1f204", "emoji_1f206",
			"emoji_1f208", "emoji_1f210", "emoji_1f300", "emoji_1f302", "emoji_1f304",
			"emoji_1f306", "emoji_1f308", "emoji_2f100", "emoji_2f102", "emoji_2f104",
			"emoji_2f106", "emoji_2f108", "emoji_2f110", "emoji_2f200", "emoji_2f202",
			"emoji_2f204", "emoji_2f206", "emoji_2f208", "emoji_2f210", "emoji_2f300",
			"emoji_2f302", "emoji_2f304", "emoji_2f306", "emoji_2f308", "emoji_3f100",
			"emoji_3f102", "emoji_3f104", "emoji_3f106", "emoji_3f108", "emoji_3f110",
			"emoji_3f200", "emoji_3f202", "emoji_3f204", "emoji_3f206", "emoji_3f208",
			"emoji_3f210", "emoji_3f300", "emoji_3f302", "emoji_3f304", "emoji_3f306",
			"emoji_3f308", "emoji_4f100", "emoji_4f102", "emoji_4f104", "emoji_4f106",
			"emoji_4f108", "emoji_4f110", "emoji_4f200", "emoji_4f202", "emoji_4f204",
			"emoji_4f206", "emoji_4f208", "emoji_4f210", "emoji_4f300", "emoji_4f302",
			"emoji_4f304", "emoji_4f306", "emoji_4f308", "emoji_5f100", "emoji_5f102",
			"emoji_5f104", "emoji_5f106", "emoji_5f108", "emoji_5f110", "emoji_5f200",
			"emoji_5f202", "emoji_5f204", "emoji_5f206", "emoji_5f208", "emoji_5f210",
			"emoji_5f300", "emoji_5f302", "emoji_5f304", "emoji_5f306", "emoji_5f308"
	};

	/**
	 * Matches brackets around lowercase letters and digits, so "[1f100]" is a token but "[1F100]"
	 * or "[ab c]" is not.
	 */
	private static final Pattern EXPRESSION = Pattern.compile("\\[[0-9a-z]+\\]");
	/**
	 * Built once by expressions(), and null until the first call.
	 */
	private static Map<String, String> textToKey;

	/**
	 * Synchronized so two threads can't both build the map. Field values are read once, at the
	 * first call, so later changes to the public fields are not seen.
	 */
	private static synchronized Map<String, String> expressions() {
		if (textToKey == null) {
			textToKey = new HashMap<String, String>();
			for (String key : KEYS) {
				try {
					// getField finds public fields only; a key with no such field is logged and
					// left out of the map.
					Field field = s.class.getField(key);
					// Keyed by field value, so if two fields held the same text, the key read
					// later would replace the first.
					textToKey.put((String) field.get(null), key);
				} catch (Exception e) {
					LogUtils.logError(e);
				}
			}
		}
		return textToKey;
	}

	public static boolean isExpression(String text) {
		// Needs an exact whole-string match, e.g. "[1f100]" is true but "a[1f100]" is false.
		return text != null && expressions().containsKey(text);
	}

	/**
	 * Replaces every known expression text with its picture, sized to 20dp; other text is kept.
	 */
	public static SpannableString parseExpression(Context context, CharSequence text) {
		// Null text becomes an empty spannable, so callers always get a non-null result.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = EXPRESSION.matcher(spannable);
		// The size is computed once and shared by every image in this call.
		int size = CommonUtils.dpToPx(context, 20);
		while (matcher.find()) {
			String key = expressions().get(matcher.group());
			if (key == null) {
				// A well-formed token that no field holds stays plain text.
				continue;
			}
			// Resolves the drawable by key name within the app's package, and returns 0 when there
			// is none.
			int resId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			// ImageSpan draws using the drawable's bounds, so without this the picture would have
			// no size.
			drawable.setBounds(0, 0, size, size);
			// The span covers exactly the token's characters, and exclusive ends keep text typed
			// next to it out of the image.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
