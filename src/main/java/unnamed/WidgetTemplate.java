package unnamed;

import app.wd.launcher.widgetdiy.DiyWidgetService;

/**
 * The communicationFormat of a COMMUNICATION element: 'M' gives the missed calls, 'S' the unread
 * messages; quoted text is copied literally and '' gives one quote. Example: "M' missed'".
 */
public class WidgetTemplate {

    public static String expandTemplate(DiyWidgetService.WidgetData data, String format) {
        StringBuilder result = new StringBuilder();
        boolean literal = false;
        char last = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '\'') {
                if (last == '\'') {
                    result.append('\'');
                    c = 0;
                }
                literal = !literal;
            } else if (literal) {
                result.append(c);
            } else if (c != last) {
                if (c == 'M') {
                    result.append(data.missedCalls);
                } else if (c == 'S') {
                    result.append(data.unreadMessages);
                } else if (!Character.isLetter(c)) {
                    result.append(c);
                }
            } else if (!Character.isLetter(c)) {
                result.append(c);
            }
            last = c;
        }
        return result.toString();
    }
}
