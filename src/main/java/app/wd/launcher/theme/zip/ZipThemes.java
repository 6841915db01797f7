/*
 * Holds an array of theme entries, each an id plus three strings, with the entries made
 * Parcelable.
 */
package app.wd.launcher.theme.zip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主题zip链接和描述名字类别的列表
 * 
 */
public class ZipThemes {
	public static class ZipThemeInfo implements Parcelable{
		int id;
		String n;
		String cin;
		String zip;

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Fields are written in a fixed order that the Parcel constructor reads back in the same
		 * order; adding a field means changing both.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(n);
			dest.writeString(cin);
			dest.writeString(zip);
		}
		private ZipThemeInfo(Parcel source) {
			id=source.readInt();
			n=source.readString();
			cin=source.readString();
			zip=source.readString();
		}

		public static final Parcelable.Creator<ZipThemeInfo> CREATOR = new Parcelable.Creator<ZipThemeInfo>() {

			@Override
			public ZipThemeInfo createFromParcel(Parcel source) {
				return new ZipThemeInfo(source);
			}

			@Override
			public ZipThemeInfo[] newArray(int size) {
				return new ZipThemeInfo[size];
			}
		};
		public ZipThemeInfo() {

		}
	}
	int len;//多少个
	int err;//是否错误
	public ZipThemeInfo[] data;
}
