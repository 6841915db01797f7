/*
 * Container for an array of theme entries, each of which is a ThemeData that Android can parcel.
 * ThemeData keeps raw string fields and derives flags from them: isNew comes from a date
 * comparison cached in newFlag, and isDownLoad and isPaid come from flag values. Parceling writes
 * a fixed set of fields in a fixed order, and the private constructor reads them back in that same
 * order.
 */
package app.wd.launcher.theme;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.wd.launcher.theme.bean.IThemeAdInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.Logger;
import unnamed.TimeUtils;

public class ThemeObj {

    protected int len;
    protected int err;
    public ThemeData[] data;


    public static class ThemeData implements Parcelable, IThemeAdInfo {
        public String id;
        public String n;
        public String tag;
        public String d;
        public String t;
        public String k;
        public String cin;
        public String zip;
        public String[] pres;
        public String baseUrl;
        /**是否设为1，表示可下载*/
        public int dn;
        /**是否设为1，表示有价格*/
        public String p;
        public boolean installed;
        public int newFlag;

        public ThemeData() {
        }

        /**
         * A newFlag above 1 is returned as it is, while 0 or 1 causes a new date comparison on t,
         * read as yyyy-MM-dd in GMT+8. For example, a difference of 0 or less gives 1, which means
         * new, and a positive difference gives 2, which later calls then return without checking
         * the date again.
         */
        public int getNewFlag() {
            if (newFlag > 1) {
                return newFlag;
            }
            int timeDif = (int) TimeUtils.getTimeDiff(t, "yyyy-MM-dd", "GMT+8");
            newFlag = (timeDif <= 0) ? 1 : 2;
            return newFlag;
        }

        /**
         * Setting 2 makes getNewFlag skip the date check from now on, so isNew stays false.
         */
        public void cancelFlag() {
            newFlag = 2;
        }

        public boolean isNew() {
            return getNewFlag() == 1;
        }

        public boolean isDownLoad() {
            return dn == 1;
        }

        /**
         * Only the exact string "1" counts as paid; null or any other value counts as unpaid.
         */
        public boolean isPaid() {
            return TextUtils.equals("1", p);
        }

        @Override
        public String toString() {
            return
                    "n:" + n +
                            " d:" + d +
                            " k:" + k +
                            " t:" + t +
                            " cin:" + cin +
                            " p: " + p;

        }

        @Override
        public int describeContents() {
            return 0;
        }

        // 写中添加的顺序应该和读出时的一致
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // tag is not written, so a ThemeData read back from a Parcel has a null tag. newFlag
            // is written, so a cached flag survives the trip. Any field added here must be read at
            // the same position in the Parcel constructor.
            dest.writeString(id);
            dest.writeString(n);
            dest.writeString(d);
            dest.writeString(t);
            dest.writeString(k);
            dest.writeString(cin);
            dest.writeString(zip);
            dest.writeInt(dn);
            dest.writeString(p);
            dest.writeByte((byte)(installed ? 1 : 0));
            dest.writeInt(newFlag);
            dest.writeString(baseUrl);
            dest.writeStringArray(pres);
        }

        @SuppressWarnings("unchecked")
        private ThemeData(Parcel src) {
            // 从src中读入的顺序应该和写入src时一致
            id = src.readString();
            n = src.readString();
            d = src.readString();
            t = src.readString();
            k = src.readString();
            cin = src.readString();
            zip = src.readString();
            dn = src.readInt();
            p = src.readString();
            installed = src.readByte() != 0;
            newFlag = src.readInt();
            baseUrl = src.readString();
            try {
                // 通过反射调用Parcel的无参readStringArray
                Method  m = Parcel.class.getDeclaredMethod("readStringArray");
                // If the reflective read fails, the error is logged and pres stays null instead of
                // construction failing.
                pres = (String[])  m.invoke(src);
            } catch (NoSuchMethodException e) {
                Logger.logError("ThemeObj", "ThemeData", e);
            } catch (InvocationTargetException e) {
                Logger.logError("ThemeObj", "ThemeData", e);
            } catch (IllegalAccessException e) {
                Logger.logError("ThemeObj", "ThemeData", e);
            }

        }

        /**
         * Parcel uses this to rebuild a ThemeData through the private constructor.
         */
        public static final Parcelable.Creator<ThemeData> CREATOR
                = new Parcelable.Creator<ThemeData>() {
            @Override
            public ThemeData createFromParcel(Parcel src) {
                return new ThemeData(src);
            }

            @Override
            public ThemeData[] newArray(int size) {
                return new ThemeData[size];
            }
        };
    }
}
