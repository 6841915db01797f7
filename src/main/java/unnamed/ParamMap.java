package unnamed;

import java.util.LinkedHashMap;

/**
 * Query parameters, kept in the order they are put so that the built URL follows it.
 */
public class ParamMap<K, V> extends LinkedHashMap<K, V> {
}
