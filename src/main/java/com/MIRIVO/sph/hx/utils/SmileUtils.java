/*
 * Turns emoticon codes in text into inline pictures. CODES and ICONS are paired by index and
 * merged once in the static block into a code-to-picture map and a single alternation pattern.
 * getSmiledText finds each code in the text and covers it with an image span, leaving the
 * characters themselves unchanged.
 */
package com.MIRIVO.sph.hx.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.MIRIVO.sph.R;

/**
 * 表情: 文字中的表情代码换成表情图片
 */
public class SmileUtils {

	/**
	 * The code at index i shows the icon at index i; both arrays hold 35 entries, so a new code
	 * needs its icon at the same position.
	 */
	private static final String[] CODES = {
			"[):]", "[:D]", "[;)]", "[:-o]", "[:p]",
			"[(H)]", "[:@]", "[:s]", "[:$]", "[:(]",
			"[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]",
			"[+o(]", "[<o)]", "[|-)]", "[*-)]", "[:-#]",
			"[:-*]", "[^o)]", "[8-)]", "[(|)]", "[(u)]",
			"[(S)]", "[(*)]", "[(#)]", "[(R)]", "[({)]",
			"[(})]", "[(k)]", "[(F)]", "[(W)]", "[(D)]"
	};

	private static final int[] ICONS = {
			R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5,
			R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
			R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15,
			R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20,
			R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25,
			R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
			R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35
	};

	private static final Map<String, Integer> ICON_OF_CODE = new HashMap<String, Integer>();

	private static final Pattern PATTERN;

	static {
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < CODES.length; i++) {
			ICON_OF_CODE.put(CODES[i], ICONS[i]);
			// Pattern.quote is needed because the codes contain brackets, parentheses, stars and
			// other regex characters; unquoted, "[(*)]" would be read as a character class.
			regex.append(i == 0 ? "" : "|").append(Pattern.quote(CODES[i]));
		}
		PATTERN = Pattern.compile(regex.toString());
	}

	/**
	 * 把文字中的表情代码显示为表情图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = PATTERN.matcher(text);
		while (matcher.find()) {
			// Each match equals one of the quoted codes, so the map lookup finds its icon;
			// exclusive spans do not grow when text is typed at their edges.
			spannable.setSpan(new ImageSpan(context, ICON_OF_CODE.get(matcher.group())), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
