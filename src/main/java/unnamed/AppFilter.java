/*
 * Turns a class name into a filter instance by reflection; subclasses decide in matches which
 * component names pass.
 */
package unnamed;

import android.content.ComponentName;
import android.text.TextUtils;
import android.util.Log;

public abstract class AppFilter {
    public static AppFilter create(String className) {
        AppFilter result = null;
        // Null or empty names skip reflection and yield null.
        if (!TextUtils.isEmpty(className)) {
            try {
                // The class needs an accessible no-argument constructor; the four failures caught
                // below are logged and leave the result null.
                Class<?> clazz = Class.forName(className);
                Object instance = clazz.newInstance();
                result = (AppFilter)instance;
            } catch (ClassNotFoundException e) {
                Log.e("AppFilter", "Bad AppFilter class", e);
            } catch (InstantiationException e) {
                Log.e("AppFilter", "Bad AppFilter class", e);
            } catch (IllegalAccessException e) {
                Log.e("AppFilter", "Bad AppFilter class", e);
            } catch (ClassCastException e) {
                Log.e("AppFilter", "Bad AppFilter class", e);
            }
        }
        return result;
    }

    public abstract boolean matches(ComponentName componentName);
}
