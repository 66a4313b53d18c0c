package permissions.tools;

import com.lanrodex.sdklib.PermissionUtilsActivity;

/**
 * The pages that TipsDialog's links open; TipsDialog.setHttpUrl replaces them.
 */
public class Config {
	public static String privacyPolicyUrl = PermissionUtilsActivity.privacyPolicyUrl;
	public static String userAgreementUrl = PermissionUtilsActivity.userAgreementUrl;
}
