package permissions.tools;

/**
 * The answer to the consent tips: true when the user agreed.
 */
public interface ITipsResultCallback {
	void onResult(boolean isAgreed);
}
