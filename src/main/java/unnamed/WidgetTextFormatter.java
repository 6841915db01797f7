/*
 * Expands a date-format-style template against widget data. A run of one repeated letter is a
 * field, other characters are copied, and single quotes enclose literal text, with two quotes in a
 * row giving one quote. Only 'L' (battery level) and 'V' (volt) produce output; all other letter
 * runs are dropped.
 */
package unnamed;

import app.wd.launcher.widgetdiy.DiyWidgetService;

public class WidgetTextFormatter {
	
	/**
	 * Example: "L%" reads 'L' as a field of count 1. The '%' then flushes it, appending
	 * batteryLevel, and is copied, giving e.g. "87%".
	 */
	public static String formatTemplate(DiyWidgetService.WidgetData data, String text) {
		final StringBuffer result = new StringBuffer();
		int count = 0;
		int start = -1;
		boolean inLiteral = false;
		int i = 0;
			for ( ; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '\'') {
					if (count > 0) {
						appendTemplateField(data, result, (char) start, count);
						count = 0;
					}
					// A quote directly after a quote appends one literal quote. Toggling inLiteral
					// twice leaves the mode unchanged.
					if (start == c) {
						result.append('\'');
						start = -1;
					} else {
						start = c;
					}
					inLiteral = !inLiteral;
					continue;
				}
				if (!inLiteral
						&& (start == c
						|| ((c >= 'a') && (c <= 'z'))
						|| ((c >= 'A') && (c <= 'Z')))) {
					if (start == c) {
						count++;
					} else {
						if (count > 0) {
							appendTemplateField(data, result, (char) start, count);
						}
						start = c;
						count = 1;
					}
					continue;
				}
				if (count > 0) {
					appendTemplateField(data, result, (char) start, count);
					count = 0;
				}
				result.append(c);
				start = -1;
			}

		if (count > 0) {
			appendTemplateField(data, result, (char) start, count);
		}
		return result.toString();
	}
	
	private static void appendTemplateField(DiyWidgetService.WidgetData data, final StringBuffer formatText, char field, int count) {
		// The run length is ignored, so "LL" appends the level once.
		switch (field) {
		case 'L':
			formatText.append(data.batteryLevel);
			break;
		case 'V':
			formatText.append(data.volt);
			break;
		default:
			break;
		}
	}
	
}
