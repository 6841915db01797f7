/*
 * Returns the combined MMS-SMS content URI, using the Telephony MMS URI only if parsing throws.
 */
package unnamed;

import android.net.Uri;
import android.provider.Telephony;

public class SmsUriProvider {
	private static boolean enabled = false;
	public static Uri getMmsSmsUri(){
		Uri uri = null;
		try{
			uri = Uri.parse("content://mms-sms/");
		}catch(Exception e){
			uri =  Telephony.Mms.CONTENT_URI;
		}
		return uri;
	}

}
