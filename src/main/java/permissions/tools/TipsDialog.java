/*
 * Shows a consent dialog that cannot be dismissed by back presses or outside taps. Its text is
 * built from string resources and has two tappable phrases that open the user agreement and
 * privacy policy pages stored in Config. Layout, style, string and view ids are looked up by name
 * through CPResourceUtil. All state sits in static fields, so a second showDialog call replaces
 * the context, callback and dialog reference of the first. Agree and disagree each dismiss the
 * dialog and report true or false to ITipsResultCallback. The context must be an Activity because
 * the width calculation casts it.
 */
package permissions.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示和起始界面
 */
public class TipsDialog {

	private static ITipsResultCallback mITipsResultCallback;
	private static Context mContext;
	private static final String TAG = "Android__Tips__";
	private static Dialog dialog;
	//在线协议或者本地协议
	private static boolean m_isShowPrivacyPolicyOnline = true;

	/**
	 * Null or empty arguments keep the current Config value. The link spans read Config when
	 * tapped, so calling this after showDialog still changes where the links go.
	 */
	static public void setHttpUrl(String _privacyPolicyUrl, String _userAgreementUrl){
		Log.d(TAG,  "setHttpUrl --- _privacyPolicyUrl = " + _privacyPolicyUrl + " --- _userAgreementUrl = " + _userAgreementUrl);

		if (_privacyPolicyUrl != null && !_privacyPolicyUrl.isEmpty())
			Config.privacyPolicyUrl = _privacyPolicyUrl ;
		if (_userAgreementUrl != null && !_userAgreementUrl.isEmpty())
			Config.userAgreementUrl = _userAgreementUrl;
	}

	static public void showDialog(Context context, Boolean isShowPrivacyPolicyOnline, ITipsResultCallback iTipsResultCallback){

		Log.d(TAG, "showDialog" );
		
		mContext = context;

		// Unboxing happens outside the try, so a null Boolean throws NullPointerException to the
		// caller.
		m_isShowPrivacyPolicyOnline = isShowPrivacyPolicyOnline;

		mITipsResultCallback = iTipsResultCallback;
		
		try{
			LayoutInflater inflater=LayoutInflater.from(mContext);

			View dialogView = inflater.inflate(CPResourceUtil.getLayoutId(mContext, "permissions_tips_dialog_layout"), null);

			(dialog = new Dialog(mContext, CPResourceUtil.getStyleId(mContext, "dialogNoBg")){
				@Override
				public void onContentChanged() {
					super.onContentChanged();
					Log.d(TAG, "showDialog --- onContentChanged");
					Window dialogWindow = getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					lp.width = ( int ) ( getScreenWidth( TipsDialog.mContext ) * 0.95F );
					dialogWindow.setAttributes( lp );
					dialogWindow.setGravity( Gravity.CENTER );
					Log.d(TAG, "showDialog --- onContentChanged --- params.width = " + lp.width);
				}
			}).setContentView(dialogView);
			dialog.setCancelable(false);
			dialog.show();
			// After show, the window background becomes transparent and the same centred width is
			// applied again.
			Window dialogWindow1 = dialog.getWindow();
			dialogWindow1.setBackgroundDrawableResource( android.R.color.transparent );
			WindowManager.LayoutParams lp1 = dialog.getWindow().getAttributes();
			dialogWindow1.setGravity( Gravity.CENTER );  //设置对话框置中显示
			lp1.width = ( int ) ( getScreenWidth( mContext ) * 0.95F );
			dialogWindow1.setAttributes( lp1 );

			Log.d(TAG,  "showDialog --- dialog.show --- lp.width = " + lp1.width + " --- lp.height = " + lp1.height);

			// tips_content_2 becomes a link covering its whole text that opens
			// Config.userAgreementUrl; updateDrawState draws it blue with no underline.
			SpannableString ss2 = new SpannableString(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_2")));
			ClickableSpan clickableSpan2 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					ShowWebView.ShowWebPage(mContext, Config.userAgreementUrl);
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.BLUE);
					ds.setUnderlineText(false);
				}
			};
			// EXCLUSIVE_EXCLUSIVE over 0 to length means text added at either edge does not become
			// part of the link.
			ss2.setSpan(clickableSpan2 , 0,ss2.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			SpannableString ss10 = new SpannableString(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_10")));
			ClickableSpan clickableSpan10 = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					ShowWebView.ShowWebPage(mContext, Config.privacyPolicyUrl);
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.BLUE);
					ds.setUnderlineText(false);
				}
			};
			ss10.setSpan(clickableSpan10 , 0,ss10.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			TextView contentTextView= dialogView.findViewById(CPResourceUtil.getId(mContext, "contentTextView"));
			// The final text is, in order: resources 4, 5, 6 and 7 (5 to 7 parsed as HTML), then
			// 8, 1, the agreement link, 9, the privacy link and 3.
			contentTextView.setText(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_4")));
			contentTextView.append(Html.fromHtml(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_5")), Html.FROM_HTML_MODE_LEGACY));
			contentTextView.append(Html.fromHtml(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_6")), Html.FROM_HTML_MODE_LEGACY));
			contentTextView.append(Html.fromHtml(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_7")), Html.FROM_HTML_MODE_LEGACY));
			contentTextView.append(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_8")));
			contentTextView.append(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_1")));
			contentTextView.append(ss2);
			contentTextView.append(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_9")));
			contentTextView.append(ss10);
			contentTextView.append(mContext.getString(CPResourceUtil.getStringId(mContext, "tips_content_3")));
			// Without LinkMovementMethod, the TextView would not pass taps on to the
			// ClickableSpans.
			contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

			Button disagreeBtn = dialogView.findViewById(CPResourceUtil.getId(mContext, "disagreeBtn"));
			Button agreeBtn = dialogView.findViewById(CPResourceUtil.getId(mContext, "agreeBtn"));

			disagreeBtn.setClickable(true);	
			disagreeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs; with a null callback the
					// tap only closes the dialog.
					dialog.dismiss();
					
					Log.d(TAG, "disagreeBtn");
					
					if(mITipsResultCallback != null){
						mITipsResultCallback.onResult(false);
					}
				}
			});	

			agreeBtn.setClickable(true);	
			agreeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					Log.d(TAG, "agreeBtn");
					
					if(mITipsResultCallback != null){
						mITipsResultCallback.onResult(true);
					}					
				}
			});
		}
		catch(Exception e ){
			// Any failure while building the dialog is only logged, such as a ClassCastException
			// from a non-Activity context raised inside onContentChanged, and in that case the
			// callback is never called.
			Log.d(TAG,  "showDialog--- e = " + e);
		}
	}
	
	static private void showToast( String text ){
  
		Log.d(TAG,  "showToast--- text = " + text);
		
      	// Must run on a Looper thread; uses the context stored by the most recent showDialog.
      	Toast.makeText( mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth( Context context) {
		// The cast throws ClassCastException for a non-Activity context; the metrics come from the
		// default display of that Activity's WindowManager.
		WindowManager wm = ( ( Activity ) context).getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics( outMetrics );

		int width = outMetrics.widthPixels;
		Log.d(TAG,  "getScreenWidth--- width = " + width + "--- height = " + outMetrics.heightPixels);
		return width;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight( Context context) {
		WindowManager wm = ( ( Activity ) context).getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics( outMetrics );
		// The width is read here only for the log line.
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;
		Log.d(TAG,  "getScreenHeight--- width = " + width + "--- height = " + height);
		return height;
	}

}
