/*
 * Asks the user of an Activity, one permission at a time, for the four runtime permissions in
 * mPermissionModels, and notifies OnApplyPermissionListener when the sequence ends.
 * applyPermissions requests the first missing permission and returns. The host Activity must
 * forward its onRequestPermissionsResult and onActivityResult calls here, and those handlers call
 * applyPermissions again until nothing is missing. A denial opens a dialog that either asks again
 * or, when the system will no longer show the prompt, sends the user to the app's settings page.
 * Set the listener before calling applyPermissions, because when everything is already granted it
 * is called synchronously.
 */
package permissions.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    private static final String TAG = "Android__PermissionHelper";

    /**
     * Must differ from the four permission request codes so that onActivityResult can recognise
     * the return from the settings screen.
     */
    private static final int REQUEST_OPEN_APPLICATION_SETTINGS_CODE = 12345;

    /**
     * Each code is sent with exactly one permission; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 100;
    private static final int READ_PHONE_STATE_CODE = 101;
    private static final int ACCESS_FINE_LOCATION_CODE = 102;
    private static final int CAMERA_CODE = 103;

    /**
     * Array order is request order. onRequestPermissionsResult acts on each of their request
     * codes.
     */
    private PermissionModel[] mPermissionModels = {
            new PermissionModel("通讯录",
                    Manifest.permission.READ_PHONE_STATE,
                    "游戏需要读取手机信息的权限来标识您的身份",
                    READ_PHONE_STATE_CODE),
            new PermissionModel("存储权限",
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "需要您允许游戏获得读写存储权限，以方便临时保存一些游戏数据",
                    WRITE_EXTERNAL_STORAGE_CODE),
            new PermissionModel("位置",
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    "游戏需要读取位置权限来确认您的位置",
                    ACCESS_FINE_LOCATION_CODE),
            new PermissionModel("相机",
                    Manifest.permission.CAMERA,
                    "游戏需要相机的权限来获取屏幕截图\t",
                    CAMERA_CODE)};

    private Activity mActivity;

    public PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
        mOnApplyPermissionListener = listener;
    }

    public void applyPermissions() {
        try {
            for (PermissionModel permission : mPermissionModels) {
                // Only the first permission not yet granted is requested, and the loop exits by
                // return. The system's answer re-enters through onRequestPermissionsResult, which
                // restarts the scan from the top of the array.
                boolean isPass = ContextCompat.checkSelfPermission(mActivity, permission.permission)
                        == PackageManager.PERMISSION_GRANTED;
                if (!isPass) {
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{permission.permission},
                            permission.requestCode);
                    return;
                }
            }

            // Reached only when every model is granted, including when all were already granted
            // before this call.
            if (mOnApplyPermissionListener != null) {
                mOnApplyPermissionListener.onAfterApplyAllPermission();
            }
        } catch (Throwable ex) {
            // Any failure here, such as a null mActivity, is logged and the listener is not
            // called.
            Log.e(TAG, "", ex);
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_CODE
                || requestCode == READ_PHONE_STATE_CODE
                || requestCode == ACCESS_FINE_LOCATION_CODE || requestCode == CAMERA_CODE) {
            // Each request carries a single permission, so only the first entry is examined. An
            // interrupted request has none and takes the else branch.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // shouldShowRequestPermissionRationale returns false when the system will no
                // longer show the prompt for this permission, for example after the user chose not
                // to be asked again. permissions[0] matches a model string because each request
                // sent a single one.
                boolean isNeverShow = !ActivityCompat.shouldShowRequestPermissionRationale(
                        mActivity, permissions[0]);
                if (!isNeverShow) {
                    // Rationale path: the dialog shows the matching model's explain text.
                    // Confirming calls applyPermissions, which asks for this same permission again
                    // because it is still the first one missing.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                            .setTitle("权限申请")
                            .setMessage(findPermissionExplain(permissions[0]))
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            applyPermissions();
                                        }
                                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    // Blocked path: the prompt cannot be shown again. The user can open the app
                    // details settings, whose return arrives in onActivityResult, or cancel, which
                    // ends the sequence with the permission still denied.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                            .setTitle("权限申请")
                            .setMessage("请在打开的窗口的权限中开启"
                                    + findPermissionName(permissions[0])
                                    + "权限，以正常使用本游戏")
                            .setPositiveButton("去设置",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            openApplicationSettings(
                                                    REQUEST_OPEN_APPLICATION_SETTINGS_CODE);
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            if (mOnApplyPermissionListener != null) {
                                                mOnApplyPermissionListener
                                                        .onAfterApplyAllPermission();
                                            }
                                        }
                                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            } else {
                // Granted, or interrupted: finish if nothing else is missing, otherwise request the
                // next missing permission.
                if (isAllRequestedPermissionGranted()) {
                    if (mOnApplyPermissionListener != null) {
                        mOnApplyPermissionListener.onAfterApplyAllPermission();
                    }
                } else {
                    applyPermissions();
                }
            }
        }
    }

    /**
     * Both branches notify the listener, so coming back from the settings screen ends the sequence
     * whether or not the user granted anything there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_OPEN_APPLICATION_SETTINGS_CODE) {
            if (isAllRequestedPermissionGranted()) {
                if (mOnApplyPermissionListener != null) {
                    mOnApplyPermissionListener.onAfterApplyAllPermission();
                }
            } else if (mOnApplyPermissionListener != null) {
                mOnApplyPermissionListener.onAfterApplyAllPermission();
            }
        }
    }

    /**
     * Stops at the first permission not granted; returns true only when all four are granted.
     */
    public boolean isAllRequestedPermissionGranted() {
        for (PermissionModel permission : mPermissionModels) {
            boolean isPass = ContextCompat.checkSelfPermission(mActivity, permission.permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (!isPass) {
                return false;
            }
        }
        return true;
    }

    private boolean openApplicationSettings(int requestCode) {
        try {
            // A package: URI opens this app's details page; startActivityForResult routes the
            // return through the Activity's onActivityResult with the given code.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + mActivity.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            mActivity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Throwable ex) {
            Log.e(TAG, "", ex);
        }
        // Returns false after a logged failure to start the settings screen.
        return false;
    }

    /**
     * Linear search by permission string; returns null when no model matches.
     */
    private String findPermissionExplain(String permission) {
        if (mPermissionModels != null) {
            for (PermissionModel model : mPermissionModels) {
                if (model != null
                        && model.permission != null
                        && model.permission.equals(permission)) {
                    return model.explain;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same search as findPermissionExplain, returning the display name used in the settings
     * prompt.
     */
    private String findPermissionName(String permission) {
        if (mPermissionModels != null) {
            for (PermissionModel model : mPermissionModels) {
                if (model != null
                        && model.permission != null
                        && model.permission.equals(permission)) {
                    return model.name;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Holder that ties a permission string to its display name, its explanation text and its
     * request code.
     */
    private static class PermissionModel {

        public PermissionModel(String name,
                               String permission,
                               String explain,
                               int requestCode) {
            this.name = name;
            this.permission = permission;
            this.explain = explain;
            this.requestCode = requestCode;
        }

        public String name;
        public String permission;
        public String explain;
        public int requestCode;

    }

    private OnApplyPermissionListener mOnApplyPermissionListener;

    /**
     * Called when the sequence ends: every permission granted, the settings dialog cancelled, or
     * the user returning from the settings screen.
     */
    public interface OnApplyPermissionListener {

        void onAfterApplyAllPermission();
    }
}
