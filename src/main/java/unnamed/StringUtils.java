/*
 * Concatenates text n times; an n of zero or less gives an empty string.
 */
package unnamed;

public class StringUtils {

	public static String repeatString(String text, int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			sb.append(text);
		}
		return sb.toString();
	}

}
