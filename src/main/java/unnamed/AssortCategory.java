/*
 * Holds a list of categories parsed from JSON under the key data, each with a title and a tag;
 * toString prints the list through each entry's own toString.
 */
package unnamed;

import java.util.ArrayList;

/** 种类模型
 */
public class AssortCategory {
    @JsonKey(name = "data")
    public ArrayList<Data> data;

    @Override
    public String toString() {
        return "AssortCategory{" +
                "datas=" + data +
                '}';
    }

    public static class Data {
        public Data() {
        }

        /**
         * Lets code build entries directly as well as through parsing.
         */
        public Data(String title, String tag) {
            this.title = title;
            this.tag = tag;
        }

        @JsonKey(name = "title")
        public String title;
        @JsonKey(name = "tag")
        public String tag;

        @Override
        public String toString() {
            return "Data{" +
                    "title='" + title + '\'' +
                    ", tag='" + tag + '\'' +
                    '}';
        }
    }
}
