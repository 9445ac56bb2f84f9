/*
 * Turns markup into plain text in a fixed order: hidden blocks are dropped, white space is
 * collapsed, breaks are inserted, tags are stripped, entities are decoded and line ends are
 * tidied. The order matters because collapsing white space after breaks were inserted would
 * flatten the new newlines again.
 */
package com.app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XHTML chapter to plain text: no head, style, script or tags; entities decoded; block ends and
 * &lt;br&gt; become line breaks, other white space one blank.
 */
public final class TextCleaner {
	private static final Pattern HIDDEN = Pattern.compile("(?is)<(head|style|script)\\b.*?</\\1\\s*>");
	private static final Pattern BREAK = Pattern.compile(
			"(?i)<br\\b[^>]*>|</(p|div|h[1-6]|li|tr|blockquote|pre|section|article|dd|dt)\\s*>");
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

	public static String clean(String html) {
		if (html == null)
			return "";
		String text = HIDDEN.matcher(html).replaceAll("");
		// Collapsing first turns source newlines into blanks, so only BREAK decides where lines
		// end.
		text = text.replaceAll("\\s+", " ");
		text = BREAK.matcher(text).replaceAll("\n");
		text = text.replaceAll("<[^>]*>", "");
		// Entities are decoded after tags are stripped, so "&lt;b&gt;" survives as the literal
		// text "<b>".
		text = decode(text);
		// Blanks and nbsp beside a newline are removed, then newline runs merge. For example,
		// "a</p> </div>b" becomes "a\n \nb", then "a\nb".
		text = text.replaceAll("[ \\t\\u00A0]*\n[ \\t\\u00A0]*", "\n").replaceAll("\n{2,}", "\n");
		return text.trim();
	}

	private static String decode(String text) {
		Matcher m = ENTITY.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String value;
			if (name.startsWith("#x") || name.startsWith("#X"))
				value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			else if (name.startsWith("#"))
				value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
			else if (name.equals("amp"))
				value = "&";
			else if (name.equals("lt"))
				value = "<";
			else if (name.equals("gt"))
				value = ">";
			else if (name.equals("quot"))
				value = "\"";
			else if (name.equals("apos"))
				value = "'";
			else if (name.equals("nbsp"))
				value = "\u00A0";
			else
				value = m.group();
			// quoteReplacement keeps a '$' or '\' in the decoded value from being read as a group
			// reference.
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}
}
