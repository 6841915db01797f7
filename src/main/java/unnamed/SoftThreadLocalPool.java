/*
 * Gives each thread its own softly referenced object. get creates one through create when the
 * thread has none or the collector cleared it, and put replaces the current thread's object.
 */
package unnamed;

import java.lang.ref.SoftReference;

public abstract class SoftThreadLocalPool<T> {
    private ThreadLocal<SoftReference<T>> cache = new ThreadLocal<SoftReference<T>>();

    public void put(T t) {
        SoftReference<T> softReference = new SoftReference<T>(t);
        cache.set(softReference);
    }

    public T get() {
        SoftReference<T> softReference = cache.get();
        if (softReference == null) {
            T t = create();
            cache.set(new SoftReference<T>(t));
            return t;
        } else {
            T t = softReference.get();
            if (t == null) {
                t = create();
                cache.set(new SoftReference<T>(t));
            }
            return t;
        }
    }

    abstract T create();
}
