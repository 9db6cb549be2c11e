/*
 * Renders an HTML string into a TextView, with newlines removed and image tags resolved through a
 * URLImageParser bound to the view and the text.
 */
package com.zenrono.android.imageparser;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

public class ImageParserUtils {

	public static void setText(TextView textview, String text,Context context) {
		URLImageParser p = new URLImageParser(textview, context,text);
		Spanned htmlSpan = Html.fromHtml(text.replaceAll("\n", ""), p,null);
		textview.setText(htmlSpan);
	}
}
