/*
 * Exposes static trackScreen, trackEvent and flush entry points whose bodies are empty, so calling
 * them has no effect, alongside private static maps, a lock object and flags.
 */
package unnamed;

import java.util.HashMap;

public class ConfigStore {
	private static String TAG = ConfigStore.class.getSimpleName();
	private static HashMap<String, Object> values = new HashMap<String, Object>();
	private static HashMap<String, Object> cache = new HashMap<String, Object>();
	private static Object lock = new Object();
	private static boolean enabled = false;
	private static String pendingKey = null;

	public static void trackScreen(final String path) {
	}

	public static void trackEvent(String evt) {
	}

	public static void flush() {
		
	}

}
