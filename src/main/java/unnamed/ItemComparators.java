/*
 * Provides three fixed AppInfo orderings, picked by an int code in getComparator: by title, by
 * most recent launch, and by launch count.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

public class ItemComparators {
	private static final Comparator<AppInfo> byTitle = new Comparator<AppInfo>() { 
		// Created for the default locale, so title order follows that locale's collation rules
		// rather than raw character codes. Leading whitespace and non-breaking spaces are stripped
		// first, so " Maps" sorts as "Maps".
		final Collator collator = Collator.getInstance();

		public int compare(AppInfo object1, AppInfo object2) {
			return compareTitle(object1,object2);
		}   
		private int compareTitle(AppInfo object1, AppInfo object2) {
			String name1 = object1.title.toString().replaceAll("^[\\s\u00A0]*", ""); //Strip spaces before name
			String name2 = object2.title.toString().replaceAll("^[\\s\u00A0]*", ""); //Strip spaces before name
			int result = collator.compare(name1, name2);
			if (result == 0) {
				//if names are equal, compare the components instead
				result = object1.componentName.compareTo(object2.componentName);
			}
			return result;
		}
	};

	/**
	 * Puts the higher launchCount first. byLastUsed below does the same with lastLaunchTime, so
	 * the newest launch comes first.
	 */
	private static final Comparator<AppInfo> byFrequency = new Comparator<AppInfo>() {
		public int compare(AppInfo object1, AppInfo object2) {
			return compareFrequency(object1,object2);
		}
		private final int compareFrequency(AppInfo object1, AppInfo object2) {
			if (object1.launchCount < object2.launchCount) {
				return 1;
			} else if (object1.launchCount > object2.launchCount) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	private static final Comparator<AppInfo> byLastUsed = new Comparator<AppInfo>() {
		public int compare(AppInfo object1, AppInfo object2) {
			return compareLastUsed(object1,object2);
		}       
		private final int compareLastUsed(AppInfo object1, AppInfo object2) {
			if (object1.lastLaunchTime < object2.lastLaunchTime) {
				return 1;
			} else if (object1.lastLaunchTime > object2.lastLaunchTime) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	/**
	 * Code 0 maps to title, 1 to last used and 2 to frequency. Any other value returns null, which
	 * callers must handle before sorting.
	 */
	public static Comparator<AppInfo> getComparator(int sort) {
		if (sort == 0) {
			return ItemComparators.byTitle;
		} else if (sort == 2) {
			return ItemComparators.byFrequency;
		} else if (sort == 1) {
			return ItemComparators.byLastUsed;
		}
		
		return null;
	}				
};
