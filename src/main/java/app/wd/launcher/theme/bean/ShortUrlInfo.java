/*
 * Carries three strings, each read from the JSON key of the same name through JsonField.
 */
package app.wd.launcher.theme.bean;

import unnamed.JsonField;

public class ShortUrlInfo {

    public ShortUrlInfo() {
    }

    @JsonField(name = "id")
    public String id;
    @JsonField(name = "longUrl")
    public String longUrl;
    @JsonField(name = "kind")
    public String kind;

}
