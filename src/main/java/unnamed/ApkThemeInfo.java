/*
 * Holds one downloadable APK theme entry parsed from JSON. Each field reads the key named in its
 * JsonKey annotation, and toString prints every field for logging, expanding the previews array
 * through Arrays.toString.
 */
package unnamed;

import java.util.Arrays;

/** APK 主题 json info
 */
public class ApkThemeInfo {
    @JsonKey(name = "name")
    public String name; //主题名
    @JsonKey(name = "dn")
    public int downloads;
    @JsonKey(name = "pkg")
    public String packageName; //包名
    @JsonKey(name = "apkurl")
    public String apkUrl; //下载apk的url
    @JsonKey(name = "previews")
    public String[] previews; //几张url

    @Override
    public String toString() {
        return "ApkThemeInfo{" +
                "name='" + name + '\'' +
                ", dn=" + downloads +
                ", pkg='" + packageName + '\'' +
                ", apkUrl='" + apkUrl + '\'' +
                ", previews=" + Arrays.toString(previews) +
                '}';
    }
}
