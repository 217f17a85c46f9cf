/*
 * Checks a remote XML file for a version code above the installed package's and, if there is one,
 * offers to download the named APK and hand it to the package installer. checkUpdate fetches and
 * parses the XML on a plain thread and posts the result to the main looper. download likewise
 * copies the APK on a thread and posts the install step. apkUrl is written by the check thread and
 * read by the download thread, so download only works after a successful check.
 */
package tony.game.src.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Update check. The XML at the given address names the newest version and its APK:
 * <update><versionCode>6</versionCode><url>http://host/name.apk</url></update>
 * When that code is above the installed one, the player is offered to download the APK and install it.
 */
public class UpdateManager {
	private Context context;
	private String apkName;
	private String appName;
	private String xmlUrl;
	private String apkUrl;
	/**
	 * Set on the main thread by the Cancel button and read by the copy loop on another thread,
	 * hence volatile.
	 */
	private volatile boolean cancel;
	/**
	 * Carries work from the background threads onto the main looper, where dialogs, toasts and
	 * startActivity are called.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String apkName, String appName, String xmlUrl) {
		this.context = context;
		this.apkName = apkName;
		this.appName = appName;
		this.xmlUrl = xmlUrl;
	}

	/** Checks off the main thread; no answer or a bad file shows nothing. */
	public void checkUpdate() {
		new Thread() {
			public void run() {
				try {
					// Any failure falls into the catch below and is only logged: no connection,
					// malformed XML, a missing tag (item(0) gives null, so getTextContent throws)
					// or a non-numeric code.
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new URL(xmlUrl).openStream());
					int versionCode = Integer.parseInt(doc.getElementsByTagName("versionCode").item(0).getTextContent().trim());
					apkUrl = doc.getElementsByTagName("url").item(0).getTextContent().trim();
					// Strictly greater, so a remote code equal to the installed one counts as up
					// to date and gives the toast.
					final boolean newer = versionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					handler.post(new Runnable() {
						public void run() {
							if(newer)
								showUpdateDialog();
							else
								Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					Log.w("UpdateManager", "update check failed", e);
				}
			}
		}.start();
	}

	private void showUpdateDialog() {
		// The Later button has no listener; an AlertDialog button dismisses its dialog anyway, so
		// Later just closes the offer.
		new AlertDialog.Builder(context).setTitle(R.string.soft_update_title).setMessage(R.string.soft_update_info)
		.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				download();
			}
		})
		.setNegativeButton(R.string.soft_update_later, null).create().show();
	}

	/** Fetches the APK off the main thread, the bar following the bytes read, then starts its install. */
	private void download() {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		final ProgressBar bar = (ProgressBar)view.findViewById(R.id.update_progress);
		final Dialog dialog = new AlertDialog.Builder(context).setTitle(R.string.soft_updating).setView(view)
		.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancel = true;
			}
		}).create();
		dialog.show();
		// Reset before the thread starts, so a cancel from an earlier download does not end this
		// one at once.
		cancel = false;
		new Thread() {
			public void run() {
				try {
					URLConnection conn = new URL(apkUrl).openConnection();
					bar.setMax(conn.getContentLength());
					// The file goes into the external files folder named appName; an existing file
					// of the same name is overwritten.
					final File file = new File(context.getExternalFilesDir(appName), apkName);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int count, read = 0;
					// cancel is tested before each read, so after Cancel only the read in progress
					// finishes; the partial file is left on disk.
					while(!cancel && (count = in.read(buffer)) > 0)
					{
						out.write(buffer, 0, count);
						// read is the running total, e.g. 4096 and then 8192 after two full
						// buffers, shown against the content length.
						bar.setProgress(read += count);
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						public void run() {
							// A cancelled copy still reaches this post; returning here keeps the
							// partial file from being installed. Pressing Cancel has already
							// dismissed the dialog.
							if(cancel)
								return;
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// NEW_TASK lets the install activity start from a Context that need
							// not be an Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					Log.w("UpdateManager", "download failed", e);
				}
			}
		}.start();
	}
}
