/*
 * Describes one store theme, parsed by Gson from short JSON keys and passed between activities as
 * a Parcelable. The package name builds the preview and download URLs on the theme server, the apk
 * file name, and the local path checked for a downloaded apk. A googlePlay value of 1 marks a
 * theme distributed through Google Play.
 */
package app.wd.launcher.mvplist;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import com.google.gson.annotations.SerializedName;
import unnamed.ThemePaths;

public class ThemeInfo implements Parcelable{

    @SerializedName(value = "id")
    public int id;

    @SerializedName(value = "vc")
    public String versionCode;

    @SerializedName(value = "pkg")
    public String packageName;

    @SerializedName(value = "t")
    public String title;

    @SerializedName(value = "gp")
    public int googlePlay;

    @SerializedName(value = "md5")
    public String md5;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other corrupts every field after the change.
     */
    protected ThemeInfo(Parcel in) {
        id = in.readInt();
        versionCode = in.readString();
        packageName = in.readString();
        title = in.readString();
        googlePlay = in.readInt();
        md5 = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(versionCode);
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeInt(googlePlay);
        dest.writeString(md5);
    }

    public static final Parcelable.Creator<ThemeInfo> CREATOR = new Parcelable.Creator<ThemeInfo>() {
        @Override
        public ThemeInfo createFromParcel(Parcel in) {
            return new ThemeInfo(in);
        }

        @Override
        public ThemeInfo[] newArray(int size) {
            return new ThemeInfo[size];
        }
    };

    /**
     * The same address as the first element of getPreviewUrls.
     */
    public String getPreviewUrl() {
        return "http://themes.example/theme/" + packageName + "/preview01_540" + ".jpg";
    }
    /**
     * Always three previews numbered 01 to 03, all under a folder named after the package.
     */
    public String[] getPreviewUrls() {
        return new String[] { "http://themes.example/theme/" + packageName + "/preview01_540" + ".jpg",
        		"http://themes.example/theme/" + packageName + "/preview02_540" + ".jpg",
        		"http://themes.example/theme/" + packageName + "/preview03_540" + ".jpg" };
    }

    /**
     * Both the folder and the file are named after the package.
     */
    public String getDownloadUrl() {
        return "http://themes.example/theme/" + packageName + "/" + packageName + ".apk";
    }

    public String getApkFileName() {
        return packageName + ".apk";
    }

    public boolean isGooglePlay() {
        // Any value other than 1, including the default 0, means a direct download.
        return googlePlay == 1;
    }

    public boolean isApkDownloaded() {
        // The directory string is joined to the file name with no separator added. Only existence
        // is checked, so a partial or corrupted file also counts as downloaded.
        String fileName = ThemePaths.getThemeDir() + packageName + ".apk";
        File file = new File(fileName);

        if(file.exists()){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public String toString() {
        return "ThemeInfo:" + packageName + " title:" + title;
    }
}
