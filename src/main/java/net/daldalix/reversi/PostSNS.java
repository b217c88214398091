package net.daldalix.reversi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// ※SNSへの投稿を請け負うクラス
public class PostSNS {
	private static final String LOG_TAG = "Rev#PostSNS";

	// LINEのパッケージ名
	private static final String LINE_PACKAGE = "jp.naver.line.android";
	// Twitterのパッケージ名
	private static final String TWITTER_PACKAGE = "com.twitter.android";

	// 一時的に画面キャプチャ画像をファイルに保存するのに利用
	private static final String IMG_FILE = "result.png";
	/**
	 * Every capture is written to the same IMG_FILE name, so each save overwrites the last one;
	 * with PNG, which is lossless, Bitmap.compress ignores the quality value.
	 */
	private static final Bitmap.CompressFormat IMG_FORMAT = Bitmap.CompressFormat.PNG;	// ファイル形式 JPEG or PNG
	private static final int IMG_QUALITY = 100;				// ファイルの品質
	/**
	 * Captures wider than this are scaled down with their aspect ratio kept; narrower ones are
	 * saved at their own size.
	 */
	private static final int IMG_WIDTH = 640;				// ファイルの幅(ピクセル)

	// SNSに送信する(SNS選択画面へ)
	public static String sendIntent(Context context,View view) {
		Logger.i(LOG_TAG,"sendIntent()");
		// 画面イメージを保存する
		Bitmap bitmap = getViewBitmap(view);	// 結果画面のイメージを取得
		bitmap = reduceBitmap(bitmap,IMG_WIDTH);// 結果画面のイメージを縮小
		String saveFileName = saveImage(context,bitmap);
		// A null here covers a failed capture as well as a failed write, because reduceBitmap and
		// saveImage pass a null bitmap straight through.
		if (saveFileName == null) {
			Logger.i(LOG_TAG,"画面イメージが保存できませんでした");
			return "画面イメージが保存できませんでした";
		}
		try {
			// No target package is set, so any installed app that accepts image/png can be chosen
			// to receive the file.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);

			//--------------------------------------------------------
			// 画像を添付する場合
			//--------------------------------------------------------
			intent.setType("image/png");		// MIME TYPE( PNG )
			File saveFile = new File(saveFileName);
			// The authority must match a configured FileProvider whose paths cover this file, or
			// getUriForFile throws and the catch below returns the error text.
			Uri contentUri = FileProvider.getUriForFile(context,context.getPackageName()+".provider",saveFile);
			// This flag lets the receiving app read the content URI without any storage permission
			// of its own.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, contentUri);	// 画像ファイルをセット
			// If no app handles the intent, startActivity throws ActivityNotFoundException, which
			// the catch turns into the returned message.
			context.startActivity(intent);
			return null;	// 正常終了

		} catch(Exception e) {
			e.printStackTrace();
			Logger.i(LOG_TAG,"送信ができませんでした");
			return "送信ができませんでした";
		}
	}

	// Twitterアプリへ送信する
	public static String postTwitter(Context context,String strText,View view) {
		Logger.i(LOG_TAG,"postTwitter()");
		// The install check runs before the capture, so no image file is written when the app is
		// missing.
		if (!isTwitterAppInstalled(context)) {
			Logger.i(LOG_TAG,"Twitter公式アプリがインストールされていません");
			return "Twitter公式アプリがインストールされていません";
		}
		// 画面イメージを保存する
		Bitmap bitmap = getViewBitmap(view);	// 結果画面のイメージを取得
		bitmap = reduceBitmap(bitmap,IMG_WIDTH);// 結果画面のイメージを縮小
		String saveFileName = saveImage(context,bitmap);
		if (saveFileName == null) {
			Logger.i(LOG_TAG,"画面イメージが保存できませんでした");
			return "画面イメージが保存できませんでした";
		}
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// setPackage limits delivery to that single app instead of letting the system offer
			// others.
			intent.setPackage(TWITTER_PACKAGE);			// Twitterアプリへ送信
			intent.setType("text/plain");		// MIME TYPE (Text)
			//-------------------------------------------------
			// テキストを添付する場合
			//-------------------------------------------------
			intent.putExtra(Intent.EXTRA_TEXT, strText);  // テキストをセット
			//--------------------------------------------------------
			// 画像を添付する場合
			//--------------------------------------------------------
			File saveFile = new File(saveFileName);
			Uri contentUri = FileProvider.getUriForFile(context,context.getPackageName()+".provider",saveFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, contentUri);	// 画像ファイルをセット
			context.startActivity(intent);
			return null;	// 正常終了

		} catch(Exception e) {
			e.printStackTrace();
			Logger.i(LOG_TAG,"ツイートができませんでした");
			return "ツイートができませんでした";
		}
	}

	// LINEへ送信する
	public static String postLine(Context context,View view) {
		Logger.i(LOG_TAG,"postLine()");
		if (!isLineAppInstalled(context)) {
			Logger.i(LOG_TAG,"LINEアプリがインストールされていません");
			return "LINEアプリがインストールされていません";
		}
		// 画面イメージを保存する
		Bitmap bitmap = getViewBitmap(view);	// 結果画面のイメージを取得
		bitmap = reduceBitmap(bitmap,IMG_WIDTH);// 結果画面のイメージを縮小
		String saveFileName = saveImage(context,bitmap);
		if (saveFileName == null) {
			Logger.i(LOG_TAG,"画面イメージが保存できませんでした");
			return "画面イメージが保存できませんでした";
		}
		try {
			// スキームのパス部分
			String strPath = "";
			if (saveFileName.startsWith("/")) {		// 先頭のスラッシュを除く
				strPath = saveFileName.substring(1);
			} else {
				strPath = saveFileName;
			}

			// line://msg/image/画像ファイルへのパス をセットして送信する
			Intent intent = Intent.parseUri("line://msg/image/"+strPath, Intent.URI_INTENT_SCHEME);
			context.startActivity(intent);
			return null;	// 正常終了

		} catch(Exception e) {
			e.printStackTrace();
			Logger.i(LOG_TAG,"LINEへ送信ができませんでした");
			return "LINEへ送信ができませんでした";
		}
	}

	public static boolean isTwitterAppInstalled(Context context) {
		try {
			// Presence is tested by asking PackageManager for the app's info;
			// NameNotFoundException means it is not installed.
			context.getPackageManager().getApplicationInfo(TWITTER_PACKAGE, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isLineAppInstalled(Context context) {
		try {
			context.getPackageManager().getApplicationInfo(LINE_PACKAGE, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// Androidの画面キャプチャを使って、指定したsubLayout内の画像を取得する
	public static Bitmap getViewBitmap(View captureSubView) {
		// With caching enabled, getDrawingCache renders the view into a bitmap; it can return
		// null, for instance for a view that has no size yet.
		captureSubView.setDrawingCacheEnabled(true);
		Bitmap cache = captureSubView.getDrawingCache();
		if (cache == null) {
			return null;
		}
		// Returns an immutable bitmap from the source bitmap.
		Bitmap bitmap = Bitmap.createBitmap(cache);
		captureSubView.setDrawingCacheEnabled(false);
		return bitmap;
	}

	// 画像を縮小する
	public static Bitmap reduceBitmap(Bitmap bitmap, int maxWidth) {
		// With no capture there is nothing to reduce; saveImage then reports it.
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// 幅が既に指定ピクセル以内なら何もしない
		if (w <= maxWidth) {
			return bitmap;
		}
		// 第2パラメータを幅の上限に指定
		float scale = (float) maxWidth / w;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	// 画像を保存する
	public static String saveImage(Context context,Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			Logger.d(LOG_TAG,"saveImage()");
			// This is app-specific external storage, so writing here needs no runtime storage
			// permission.
			String dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
			Logger.i(LOG_TAG,"saveImage() path:"+dir);
			File saveFile = new File(dir + "/" + IMG_FILE);
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(saveFile));
			// 指定したフォーマット形式に合わせてBitmapを保存
			bitmap.compress(IMG_FORMAT,IMG_QUALITY,os);
			os.close();
			return saveFile.getCanonicalPath();

		} catch (FileNotFoundException e) {
			// Either kind of failure returns null, which the send methods report as the image not
			// being saved.
			Logger.e(LOG_TAG,"saveImage()  [FileNotFoundException]");
			e.printStackTrace();
			return null;

		} catch (IOException e) {
			Logger.e(LOG_TAG,"saveImage() [IOException]");
			e.printStackTrace();
			return null;
		}
	}
}
