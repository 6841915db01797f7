/*
 * Formats timestamps with a SimpleDateFormat-style pattern language. formatPattern splits the spec
 * into runs of one repeated letter, quoted literals and other characters, and hands each run to
 * appendField. Standard letters go straight to SimpleDateFormat in the US locale and the default
 * time zone. Extra letters give hours and minutes in words, and hour and AM/PM fields that follow
 * the device's 12/24-hour setting. getWeekDates builds a compact string of the seven day-of-month
 * numbers of a Sunday-to-Saturday week.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;

import app.wd.launcher.LauncherApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

	/**
	 * Runs of the same unquoted letter are counted and flushed to appendField when a different
	 * character arrives or the spec ends; e.g. "hh:mm" becomes appendField('h', 2), a literal ':',
	 * then appendField('m', 2).
	 */
	public static final String formatPattern(long dateInMillis, String spec) {
		StringBuffer buf = new StringBuffer();
		// 1 while inside single quotes, where letters are copied literally instead of being
		// counted.
		int nesting = 0;

		// Letter of the current run, -1 after a literal character, or the quote character right
		// after a quote, which is how a doubled quote is detected.
		int pattern = -1;
		int count = 0;
		for (int i = 0; i < spec.length(); ++i) {
			char ch = spec.charAt(i);

			if (ch == '\'') {
				if (count > 0) {
					appendField(buf, (char) pattern, dateInMillis, count);
					count = 0;
				}

				// Two consecutive quotes emit one literal quote, inside or outside a quoted
				// section, since the pair toggles nesting twice; e.g. 'it''s' yields it's.
				if (pattern == ch) {
					buf.append('\'');
					pattern = -1;
				} else {
					pattern = ch;
				}
				nesting = nesting == 0 ? 1 : 0;
			} else if (nesting == 0 && (pattern == ch || (ch >= 'a' && ch <='z') || (ch >= 'A' && ch <= 'Z'))) {
				if (pattern == ch) {
					++count;
				} else {

					if (count > 0) {
						appendField(buf, (char) pattern, dateInMillis, count);
					}

					count = 1;
					pattern = ch;
				}
			} else {

				if (count > 0) {
					appendField(buf, (char) pattern, dateInMillis, count);
					count = 0;
				}

				buf.append(ch);

				pattern = -1;
			}
		}
		// Flushes a run that reaches the end of the spec, such as the "dd" in "yyyy-MM-dd".
		if (count > 0) {
			appendField(buf, (char) pattern, dateInMillis, count);
		}

		return buf.toString();
	}

	public final static boolean is24HourFormat(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	/**
	 * format yyyy-MM-dd
	 */
	public final static String formatDate(long dateInMillis) {
		return formatPattern(dateInMillis, "yyyy-MM-dd");
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, read in the default time
	 * zone.
	 */
	public final static int getDayOfWeek(long millis) {
		Calendar c = Calendar.getInstance(Locale.US);
		c.setTime(new Date(millis));
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Returns 14 digits: the two-digit day of month for each day from the Sunday to the Saturday
	 * of the week containing millis; e.g. for a Wednesday (weekday 4) the offsets run from -3 to
	 * +3, and Calendar.add carries across month ends.
	 */
	public final static String getWeekDates(long millis) {
		Calendar c = Calendar.getInstance(Locale.US);
		c.setTime(new Date(millis));
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i <= 7; i++) {
			// Steps are whole calendar days from the day containing millis.
			c.setTimeInMillis(millis);
			c.add(Calendar.DAY_OF_MONTH, i - weekday);
			// Pads single-digit days with a 0 so every day takes exactly two characters.
			if (c.get(Calendar.DAY_OF_MONTH) < 10) {
				sb.append(0);
			}
			sb.append(c.get(Calendar.DAY_OF_MONTH));
		}

		return sb.toString();
	}

	/**
	 * Renders one run of count copies of pattern for dateInMillis and appends it to buf; letters
	 * no branch handles, and handled letters with an unsupported count such as 1 or 3, append
	 * nothing.
	 */
	private final static void appendField(StringBuffer buf, char pattern,
			long dateInMillis, int count) {
		StringBuffer buf2 = new StringBuffer();
		Date date = new Date(dateInMillis);
		SimpleDateFormat sdf;

		String pat = StringUtils.repeatString(String.valueOf(pattern), count);
		buf2.append(pat);

		// These letters reach SimpleDateFormat unchanged, so count keeps its usual meaning there,
		// e.g. "MMM" gives a short English month name.
		if ("GyMdksSEDFwWaKzZLc".indexOf(pattern) != -1) {
			sdf = new SimpleDateFormat(buf2.toString(), Locale.US);
			buf.append(sdf.format(date));
		} else {
			switch (pattern) {
			case 'H':
			case 'h':
			case 'm':
				// a count of 2 gives the number, a count of 4 spells it out
				// in words
				if (count == 2) {
					sdf = new SimpleDateFormat(buf2.toString(), Locale.US);
					buf.append(sdf.format(date));
				} else if (count == 4) {
					sdf = new SimpleDateFormat(StringUtils.repeatString(
							String.valueOf(pattern), 2), Locale.US);
					String temp = sdf.format(date);
					buf.append(NumberWords.numberToWords(temp));
				}
				break;
			case 'j':
				// hour in the user's 12/24-hour setting (H or h)
				if (count == 2) {
					sdf = new SimpleDateFormat(StringUtils.repeatString(
							is24HourFormat(LauncherApp.getInstance()) ? "H"
									: "h", count), Locale.US);
					buf.append(sdf.format(date));
				} else if (count == 4) {
					sdf = new SimpleDateFormat(StringUtils.repeatString(
							is24HourFormat(LauncherApp.getInstance()) ? "H"
									: "h", 2), Locale.US);
					String temp = sdf.format(date);
					buf.append(NumberWords.numberToWords(temp));
				}
				break;
			case 'J':
				// hour in the user's 12/24-hour setting (k or K)
				if (count == 2) {
					sdf = new SimpleDateFormat(StringUtils.repeatString(
							is24HourFormat(LauncherApp.getInstance()) ? "k"
									: "K", count), Locale.US);
					buf.append(sdf.format(date));
				} else if (count == 4) {
					sdf = new SimpleDateFormat(StringUtils.repeatString(
							is24HourFormat(LauncherApp.getInstance()) ? "k"
									: "K", 2), Locale.US);
					String temp = sdf.format(date);
					buf.append(NumberWords.numberToWords(temp));
				}
				break;
			// 'A' gives the AM/PM marker only under the 12-hour setting; under 24-hour the pattern
			// is empty, so an empty string is appended.
			case 'A':
				sdf = new SimpleDateFormat(StringUtils.repeatString(
						is24HourFormat(LauncherApp.getInstance()) ? "" : "a",
						count), Locale.US);
				buf.append(sdf.format(date));
				break;
			}
		}
	}
}
