/*
 * Keeps a story body as text in which each picture is a tag holding its path, and shows those tags
 * as images while editing. Static helpers edit the tag text itself: they remove a picture, swap a
 * local path for a server one and check the count.
 */
package com.ixririo.publiccomponent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The story body editor, whose text holds its pictures as "<--...path.../>" tags. (Smallest form
 * that the upload needs: the body's picture paths change from the local file to the server's.)
 */
public class RichEditText extends EditText {

	public RichEditText(Context context) {
		super(context);
	}

	public RichEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The body without the picture tag that names this file. */
	public static String removeImageByUrl(String content, String url) {
		if (content == null || url == null) {
			return content;
		}
		// Pattern.quote makes the url literal; [^<>]* keeps each match inside one tag, and every
		// tag naming the url is removed.
		return content.replaceAll("<--[^<>]*" + Pattern.quote(url) + "[^<>]*/>", "");
	}

	/** The body with the picture's local path replaced by its server url. */
	public static String replaceLocalUrlToNetUrl(String content, String localUrl, String netUrl) {
		if (content == null || localUrl == null || netUrl == null) {
			return content;
		}
		// Replaces the path everywhere in the text, not only inside tags; quoteReplacement keeps $
		// and \ in the url literal.
		return content.replaceAll(Pattern.quote(localUrl), Matcher.quoteReplacement(netUrl));
	}

	/** The most pictures a story's body may hold. */
	public static final int MAX_IMAGE_NUMBER = 9;

	/** Whether the body holds no more picture tags than a story may have. */
	public static boolean checkImgeNumber(String content) {
		if (content == null) {
			return true;
		}
		// E.g. 9 tags pass and 10 fail; null content passes.
		Matcher tags = Pattern.compile("<--[^<>]*/>").matcher(content);
		int count = 0;
		while (tags.find()) {
			count++;
		}
		return count <= MAX_IMAGE_NUMBER;
	}

	/** The pictures the body holds, as the editor counts them. */
	private int imageNumber;

	public void delImageNumber(int number) {
		// The count never goes below 0.
		imageNumber = Math.max(0, imageNumber - number);
	}

	/** Whether the body may hold its picture tags. */
	public boolean checkImgeNumberLegal(String content) {
		// Counts the tags in the given text and does not read imageNumber.
		return checkImgeNumber(content);
	}

	/** The body in its text form, picture tags included. */
	public String getContent() {
		return getText().toString();
	}

	public void setContent(String content) {
		setText(strToSpan(content));
	}

	/** The text with each picture tag shown as its picture (a tag whose file cannot be read stays text). */
	public CharSequence strToSpan(String content) {
		android.text.SpannableString span = new android.text.SpannableString(content);
		Matcher tags = Pattern.compile("<--([^<>]*)/>").matcher(content);
		// Reset before counting, so it reflects the last text set.
		imageNumber = 0;
		while (tags.find()) {
			imageNumber++;
			// group(1) is everything between "<--" and "/>", read as a file path and decoded at
			// full size.
			android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(tags.group(1));
			if (picture != null) {
				// The span covers the whole tag, so getContent still returns the tag text while
				// the picture shows.
				span.setSpan(new android.text.style.ImageSpan(getContext(), picture), tags.start(), tags.end(),
						android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return span;
	}
}
