/*
 * Keeps downloaded images as private files in the app's files dir, each named by hashing its URL.
 * Every method derives that name through the same `file_name()`, so `download()`, `fileExists()`,
 * `getPath()` and `delete()` always agree on the file. The only shared state is the file system.
 * `download()` blocks on the network, and `getPath()` points at a real file only after a
 * successful download.
 */
package es.fenvonex.utils;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;

/**
 * Local cache of images: each image is a file in the app's files dir, named after the md5 of its URL.
 */
public class ImageManager {

	private static String CATTAG = "ImageManager";

	public static boolean fileExists(Context context, String url) {
		return new File(getPath(context, url)).exists();
	}

	public static String getPath(Context context, String url) {
		// `openFileOutput` writes into `getFilesDir()`, so this path is the file `download()`
		// produces.
		return new File(context.getFilesDir(), file_name(url)).getAbsolutePath();
	}

	/**
	 * Fetches the image and stores it; empty, "null" or unreachable URLs store nothing.
	 */
	public static void download(Context context, String url) {
		if (url == null || url.equals("") || url.equals("null")) {
			return;
		}
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(new HttpGet(url));
			// A non-200 reply writes nothing, and any file already stored for the URL stays as it
			// was.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				byte[] bytes = EntityUtils.toByteArray(response.getEntity());
				// MODE_PRIVATE replaces an existing file of the same name, so a second download
				// overwrites the first.
				FileOutputStream out = context.openFileOutput(file_name(url), Context.MODE_PRIVATE);
				out.write(bytes);
				out.close();
			}
		} catch (Exception e) {
			// Failures are logged with the URL and never rethrown, so callers learn of them only
			// through `fileExists()`.
			Log.i(CATTAG, "--[download]-- " + url + " >>" + e.toString());
		}
	}

	public static void delete(Context context, String url) {
		context.deleteFile(file_name(url));
	}

	private static String file_name(String url) {
		try {
			// `String.valueOf` turns a null URL into "null", so `fileExists(null)` and
			// `delete(null)` work on the same name as the URL "null".
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
			StringBuilder name = new StringBuilder("img_");
			for (byte b : digest) {
				// Each of the 16 digest bytes becomes two lowercase hex digits; a negative byte
				// such as -1 prints as "ff", giving a 36-character name.
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (Exception e) {
			// Checked exceptions from the digest and encoding lookups are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
