/*
 * Holds fixed lists of language, country and numeric codes, filled once in the static initializer,
 * and answers whether the device's default language is in the language list. The numeric lists
 * overlap: 460 appears in two of them, 310 to 316 in two others, and 404 and 405 in two more.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

public class RegionFilter {

    private final static String TAG = RegionFilter.class.getSimpleName();

    private static final ArrayList<String> languageCodes = new ArrayList<String>();
    private static final ArrayList<String> countryCodesCnUs;
    private static final ArrayList<String> countryCodesCnIn;

    private static final ArrayList<Integer> mccUsAndChina;
    private static final ArrayList<Integer> mccUsCarriers; 
    private static final ArrayList<Integer> mccIndiaCarriers;
    private static final ArrayList<Integer> mccChinaIndia;

    static {
        // This is the only entry, so isLanguageSupported returns true for this language alone.
        languageCodes.add("tr");                // 토루코어

        countryCodesCnUs = new ArrayList<String>();
        countryCodesCnUs.add("CN");
        countryCodesCnUs.add("US");

        mccUsAndChina = new ArrayList<Integer>();
        mccUsAndChina.add(460);                 // China
        mccUsAndChina.add(310);                 // 미국
        mccUsAndChina.add(311);
        mccUsAndChina.add(312);
        mccUsAndChina.add(313);
        mccUsAndChina.add(316);

        mccUsCarriers = new ArrayList<Integer>();
        mccUsCarriers.add(310);
        mccUsCarriers.add(311);
        mccUsCarriers.add(312);
        mccUsCarriers.add(313);
        mccUsCarriers.add(316);

        mccIndiaCarriers = new ArrayList<Integer>();
        mccIndiaCarriers.add(404);
        mccIndiaCarriers.add(405);

        mccChinaIndia = new ArrayList<Integer>();
        mccChinaIndia.add(460);
        mccChinaIndia.add(404);
        mccChinaIndia.add(405);

        // A capacity of 2 matches the two codes added below.
        countryCodesCnIn = new ArrayList<String>(2);
        countryCodesCnIn.add("CN");
        countryCodesCnIn.add("IN");
    }

    // 기본 언어가 목록에 있으면 참을 돌려준다.
    public static boolean isLanguageSupported(Context context) {
        // getLanguage gives the default locale's lowercase language code, which must match
        // exactly: a Turkish default gives "tr" and returns true, while "en" returns false.
        String lang = Locale.getDefault().getLanguage();
        return languageCodes.contains(lang);

    }
}
