/*
 * Process-wide singleton that holds badge counts per theme category in a map keyed by the TYPE_
 * strings. Each setter overwrites one key, each getter returns 0 for a key never set, and
 * getDeskTopDotsNum sums the five category counts rather than reading a stored value. Parcelable
 * support writes the whole map, and unparcelling yields a separate instance, not the singleton.
 */
package app.wd.launcher.theme.apk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 红点显示数量
 */
public class RedDot implements Parcelable {

    public static final String TYPE_FEATURE = "feature";
    public static final String TYPE_FEATURE_HOT = "feature_hot";
    public static final String TYPE_FEATURE_NEW = "feature_new";
    public static final String TYPE_ICONPACK_ALL = "iconpack_all";
    public static final String TYPE_ICONPACK_HOT = "iconpack_hot";
    public static final String TYPE_DESKTOP = "desktop";

    private static RedDot mIns;
    private static Object mLock = new Object();

    /**
     * Maps a TYPE_ key to its count; createFromParcel replaces the whole map rather than merging
     * into it.
     */
    HashMap<String, Integer> dots = new HashMap<>();

    private RedDot() {

    }

    /**
     * The first call creates the instance under mLock; the inner null check stops two threads that
     * both saw null from creating two instances.
     */
    public static RedDot getIns() {
        if (mIns == null) {
            synchronized (mLock) {
                if (mIns == null) {
                    mIns = new RedDot();
                }
            }
        }
        return mIns;
    }

    public void setFeatureDotsNum(int featureDotsNum) {
        dots.put(TYPE_FEATURE, featureDotsNum);
    }

    public int getFeatureDotsNum() {
        Integer num = dots.get(TYPE_FEATURE);
        // A missing key maps to null, and returning it directly would throw a NullPointerException
        // when unboxed to int.
        if (num == null) {
            return 0;
        }
        return num;
    }

    public void setFeatureHotDotsNum(int featureHotDotsNum) {
        dots.put(TYPE_FEATURE_HOT, featureHotDotsNum);
    }

    public int getFeatureHotDotsNum() {
        Integer num = dots.get(TYPE_FEATURE_HOT);
        if (num == null) {
            return 0;
        }
        return num;
    }

    public void setFeatureNewDotsNum(int featureNewDotsNum) {
        dots.put(TYPE_FEATURE_NEW, featureNewDotsNum);
    }

    public int getFeatureNewDotsNum() {
        Integer num = dots.get(TYPE_FEATURE_NEW);
        if (num == null) {
            return 0;
        }
        return num;
    }

    public void setIconPackAllDotsNum(int iconPackAllDotsNum) {
        dots.put(TYPE_ICONPACK_ALL, iconPackAllDotsNum);
    }

    public int getIconPackAllDotsNum() {
        Integer num = dots.get(TYPE_ICONPACK_ALL);
        if (num == null) {
            return 0;
        }
        return num;
    }

    public void setIconPackHotDotsNum(int iconPackHotDotsNum) {
        dots.put(TYPE_ICONPACK_HOT, iconPackHotDotsNum);
    }

    public int getIconPackHotDotsNum() {
        Integer num = dots.get(TYPE_ICONPACK_HOT);
        if (num == null) {
            return 0;
        }
        return num;
    }

    /**
     * TYPE_DESKTOP is never stored; the total is derived, e.g. feature 2, hot 1, new 0, iconpack
     * all 3, iconpack hot 0 gives 6.
     */
    public int getDeskTopDotsNum() {
        int featureNum = getFeatureDotsNum() + getFeatureHotDotsNum() + getFeatureNewDotsNum();
        int iconpackNum = getIconPackAllDotsNum() + getIconPackHotDotsNum();
        return featureNum + iconpackNum;
    }

    public static final Parcelable.Creator<RedDot> CREATOR = new Parcelable.Creator<RedDot>() {
        @Override
        public RedDot createFromParcel(Parcel source) {
            // The instance built here is not the one getIns returns, so the caller must copy its
            // counts if the singleton should see them.
            RedDot models = new RedDot();
            // Reads back the map written by writeMap in writeToParcel; the two must stay the only
            // and matching fields.
            models.dots = source.readHashMap(HashMap.class.getClassLoader());
            return models;
        }

        @Override
        public RedDot[] newArray(int size) {
            return new RedDot[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(dots);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RedDot:");
        sb.append(dots);
        return sb.toString();
    }
}
