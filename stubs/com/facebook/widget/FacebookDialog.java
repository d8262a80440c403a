package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK's share dialog (the sharing service is not rebuilt): it answers
 * whether the Facebook app is installed, and presenting only records a pending call.
 */
public class FacebookDialog {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	public enum ShareDialogFeature { SHARE_DIALOG }

	public static class PendingCall {
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		try {
			context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts no activity here, unlike the SDK, which opens the Facebook app's share dialog.
	 */
	public PendingCall present() {
		return new PendingCall();
	}

	public static class ShareDialogBuilder {

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setLink(String link) { return this; }

		public ShareDialogBuilder setPicture(String picture) { return this; }

		public ShareDialogBuilder setDescription(String description) { return this; }

		public ShareDialogBuilder setCaption(String caption) { return this; }

		public ShareDialogBuilder setName(String name) { return this; }

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}
}
