package net.daldalix.reversi;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

/**
 * Static helpers for the clipboard, toasts and the banner size.
 */
public class Util {

	private static final String LOG_TAG = "Rev#Util";

	/**
	 * クリップボードから読み込み
	 *
	 * @param ctx コンテキスト
	 * @return クリップボードの文字列（データなしの場合 null）
	 */
	public static String getClipboard(Context ctx){
		Logger.d(LOG_TAG, "getClipboard()");
		String strPaste = null;

		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);

		// Returns null when the clipboard is empty.
		ClipData clip = cm.getPrimaryClip();		//クリップボードのデータを取得
		if( clip != null ){
			// Only the first item is read. A non-text item gives null, just like an empty
			// clipboard.
			CharSequence text = clip.getItemAt(0).getText();
			if( text != null ){
				strPaste = text.toString();	//クリップボードから棋譜データを取得 strPasteに格納する
			}
		} else {	//クリックボードにデータが含まれていない場合
			Logger.d(LOG_TAG, "クリップボードにデータなし");
		}

		return strPaste;

	}//getClipboard()

	/**
	 * クリップボードへ書き込み
	 *
	 * @param ctx コンテキスト
	 * @param strCopy クリップボードにコピーしたい文字列
	 */
	public static void setClipboard(Context ctx, String strCopy){
		Logger.d(LOG_TAG, "setClipboard()");

		ClipData.Item item = new ClipData.Item(strCopy);	//クリップボードにセットするデータを生成
		String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
		// Stored as plain text with the label "text_data".
		ClipData cd = new ClipData(new ClipDescription("text_data", mimeTypes),item);
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(cd);			//クリップボードにコピー

	}//setClipboard()
	/**
	 * トースト表示
	 *
  	 * @param text 表示テキスト
	 */
	public static void toast(Context ctx, String text){
		Logger.i(LOG_TAG, "toast() text: " + text);

		// A null text is shown as an empty toast.
		if(text == null) text = "";
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();		//トースト表示
	}

	
	/**
	 * 画面幅に合わせたアダプティブバナーのサイズを取得する
	 */
	public static AdSize getAdaptiveBannerAdSize(Activity activity) {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Screen width in dp, truncated. For example, 1080 px at density 2.75 gives 392 dp, so the
		// banner never exceeds the screen width.
		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}

}//public class Util
