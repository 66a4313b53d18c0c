package permissions.tools;

import android.content.Context;
import android.util.Log;

import com.lanrodex.sdklib.PermissionUtilsActivity;
import com.lanrodex.sdklib.UtilityActivity;

public class ShowWebView {
	private static final String TAG = "Android__ShowWebView__";

	/**
	 * Lays the page over the activity through that activity's own ShowWebPage, whose back key
	 * steps through and then removes it.
	 */
	public static void ShowWebPage(Context context, String url) {
		Log.d(TAG, "ShowWebPage --- url = " + url);
		if (context instanceof PermissionUtilsActivity) {
			((PermissionUtilsActivity) context).ShowWebPage(url);
		} else if (context instanceof UtilityActivity) {
			((UtilityActivity) context).ShowWebPage(url);
		}
	}
}
