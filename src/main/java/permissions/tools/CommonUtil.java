/*
 * Static helpers for a Unity-hosted Android app: string settings kept in private SharedPreferences
 * files, checks on the current month, package version lookup, screen size, and a short device
 * string built from Build fields. The toast and dialog helpers store the caller's Context in the
 * static m_Context and then post work to the UI thread of UnityPlayer.currentActivity. Failures
 * are logged or printed rather than thrown, and callers get null or an empty string instead.
 */
package permissions.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CommonUtil {

	private static final String TAG = "Android__CommonUtil__";
	/**
	 * Written by showToast, showNormalDialog and makeToast just before their UI work, and read
	 * when that work actually runs.
	 */
	private static Context m_Context;

	static public void saveSettingNote(Context ctx, String filename, Map<String, String> data){
		Log.d(TAG, "saveSettingNote --- filename = " + filename);

		// Keys not in data keep their stored values.
		SharedPreferences.Editor preferencesEditor = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry: data.entrySet()) {
			String name = entry.getKey();
			String value = entry.getValue();
			preferencesEditor.putString(name, value);
		}

		// commit writes synchronously, so a getSettingNote right after this call sees the new
		// values; an empty map commits no changes.
		preferencesEditor.commit();
	}
	
	static public String getSettingNote(Context ctx, String filename, String dataname){
		Log.d(TAG, "getSettingNote --- filename = " + filename + " --- dataname = " + dataname);

		SharedPreferences preferences = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// A key never saved yields "0", so a caller cannot tell an absent key from a stored "0".
		String resultData = preferences.getString(dataname, "0");
		
		return resultData;
	}

	static public Date getCurrentMonthStartTime() {
		Log.d(TAG, "getCurrentMonthStartTime");

		Date monthStart = null;
		try {
			SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			// Formatting to a date-only pattern and parsing it back drops the time of day, giving
			// midnight of day 1 in the default time zone; a parse failure leaves null.
			monthStart = shortSdf.parse(shortSdf.format(c.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "getCurrentMonthStartTime --- monthStart = " + monthStart);

		return monthStart;
	}
	
	static public Date getCurrentMonthEndTime() {
		Log.d(TAG, "getCurrentMonthEndTime");

		Date monthEnd = null;
		try {
			SimpleDateFormat shortSdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar ca = Calendar.getInstance();
			// Day 1, forward one month, back one day lands on the last day of the current month:
			// in a 30-day month, day 1 becomes day 1 of the next month, then day 30.
			ca.set(Calendar.DAY_OF_MONTH, 1);
			ca.add(Calendar.MONTH, 1);
			ca.add(Calendar.DAY_OF_MONTH, -1);
			monthEnd = shortSdf.parse(shortSdf.format(ca.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "getCurrentMonthEndTime --- monthEnd = " + monthEnd);

		return monthEnd;
	}

	static public boolean isMonthStartTime(){
		Log.d(TAG, "isMonthStartTime");

		Calendar ca = Calendar.getInstance();
		return ( ca.get(Calendar.DAY_OF_MONTH) == 1 );
	}
	
	static public boolean isLastDayOfMonth(){
		Calendar ca = Calendar.getInstance();
		// The default Calendar is lenient, so day 30 + 1 in a 30-day month rolls over to day 1 of
		// the next month; any other day just becomes the next day number and the test is false.
		ca.set(Calendar.DAY_OF_MONTH, ca.get(Calendar.DAY_OF_MONTH) + 1);
		return ( ca.get(Calendar.DAY_OF_MONTH) == 1 );
	}
	
	static public void showToast(Context ctx, final String toastContent) {
		Log.d(TAG, "showToast --- toastContent = "+ toastContent);

		m_Context = ctx;
		try {
			// A Toast must be shown from the UI thread; the Runnable reads m_Context when it runs,
			// not when it is posted.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(m_Context, toastContent, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception ee) {
			Log.d(TAG, "showToast --- e.toString() = "+ ee.toString());
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the CommonUtil
	 * instance; only messages with what 1 and a String obj produce a toast.
	 */
	private Handler mHandler = new Handler() { 
		@Override 
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				Toast.makeText(m_Context, result, Toast.LENGTH_SHORT).show();
			}
        } 
    };
    
    private void makeToast(Context ctx, String result) {
    	Log.d(TAG, "makeToast--- result " + result);
		
		m_Context = ctx;
    
    	Message m = new Message();
		m.what = 1;
		m.obj = result;
		mHandler.sendMessage(m);
    }

	public static String getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionCode = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// The int versionCode becomes decimal text; a failed package lookup returns the empty
			// string.
			versionCode = packageInfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "getVersionCode --- versionCode = "+  versionCode);
		return versionCode;
	}
	
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "getVersionName --- versionName = "+  versionName);
		return versionName;
	}

	static public void showNormalDialog(Context ctx, final String param){
		Log.d(TAG, "showNormalDialog");

		m_Context = ctx;
		try {
			// The builder runs on the UI thread; with setCancelable(false), back presses and
			// outside taps do not close the dialog, so the positive button, which dismisses it on
			// click, is the way out.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder normalDialog =
							new AlertDialog.Builder(m_Context);
					normalDialog.setIcon(R.mipmap.ok_32);
					normalDialog.setMessage(param);
					normalDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
					normalDialog.setCancelable(false);
					// 显示
					normalDialog.show();
				}
			});

		} catch (Exception ee) {
			Log.d(TAG, "showNormalDialog --- e.toString() = "+ ee.toString());
		}
	}

	public static int getScreenWidth(Context context) {

		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	static public String getPesudoUniqueID()

	{
		Log.d(TAG, "getPesudoUniqueID");

		String m_szDevIDShort = "";
		try {
			// The left operand is a String, so each int after it is appended as one decimal digit:
			// a length modulo 10, so a BRAND of length 6 adds "6" and a BOARD of length 12 adds
			// "2". SUPPORTED_ABIS adds its array length.
			m_szDevIDShort = "35" +
					Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
					Build.SUPPORTED_ABIS.length % 10 + Build.DEVICE.length() % 10 +
					Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 +
					Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
					Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 +
					Build.TAGS.length() % 10 + Build.TYPE.length() % 10 +
					Build.USER.length() % 10; //13 digits

			Log.d(TAG, "getPesudoUniqueID--- m_szDevIDShort = " + m_szDevIDShort);
		}
		catch ( Exception e ) {
		}


		// An exception while reading the Build fields leaves the empty string.
		return m_szDevIDShort;
	}
}
