/*
 * Reads the SIM operator code through TelephonyManager and checks whether its first three digits,
 * the mobile country code, equal 460.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * @Description  基于SIM卡的工具类
 */
public class CarrierUtils {

    public static boolean isChinaMcc(Context context) {
        return "460".equals(getSimOperatorCode(context));
    }

    public static String getSimOperatorCode(Context context) {
        if (context == null) {
            return null;
        }

        String code = ((TelephonyManager) context.getSystemService("phone")).getSimOperator();


        // A null context, a null code or a code shorter than three characters yields null, so
        // isChinaMcc returns false.
        if (code == null || code.length() < 3) {
            return null;
        }
        return new StringBuilder(code.substring(0, 3)).toString();
    }
}
