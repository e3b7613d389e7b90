/*
 * Sends the currently open comic file to another app with an ACTION_SEND intent. On API 24 and
 * later, the file is exposed as a content URI from the app's FileProvider, using the package name
 * plus ".provider" as the authority. Read permission is then granted to each activity that can
 * handle the intent. Older versions use a plain file URI. Any failure is shown as a warning toast
 * instead of being thrown.
 */
package app.reader.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import java.util.List;

import br.com.telbetix.leitor_manga.R;

import reader.ReaderFragment;
import app.ui.AlertToast;

import app.toolbar.ActionDefinition;
import app.toolbar.ActionItem;

public final class ShareButton extends ActionItem {
	public ShareButton (Context ctxt, Boolean tempBool) {
		super (ctxt, tempBool);
	}
	
	@Override
	public void onAction (View view) {
		try {
			Intent shareIntent = new Intent("android.intent.action.SEND");
			Uri uri;
			// Since API 24, file URIs passed in intents raise FileUriExposedException, which is
			// why the content URI is used.
			if (Build.VERSION.SDK_INT >= 24) {
				uri = FileProvider.getUriForFile(((ReaderFragment)fragment).activity,
					((ReaderFragment)fragment).activity.getPackageName()
					+ ".provider", ((ReaderFragment)fragment).currentComic.getFile());
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// This query runs before the extra and type are set, so it matches handlers of the
				// bare SEND action.
				List<ResolveInfo> resInfoList = ((ReaderFragment)fragment).activity
						.getPackageManager()
						.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolveInfo : resInfoList) {
					String packageName = resolveInfo.activityInfo.packageName;
					((ReaderFragment)fragment).activity.getApplicationContext()
						.grantUriPermission(packageName, uri,
								Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
			} else {
				uri = Uri.fromFile (((ReaderFragment)fragment).currentComic.getFile());
			}
			shareIntent.putExtra ("android.intent.extra.STREAM", uri);
			shareIntent.setType ("application/*");
			// setFlags replaces the read-grant flag added earlier, so on API 24+ access rests on
			// the per-package grants from the loop.
			shareIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			((ReaderFragment)fragment).startActivity(shareIntent, null);
		} catch (ActivityNotFoundException anf) {
			// No installed app accepts the intent.
			AlertToast.showToastText(
					((ReaderFragment)fragment).activity,
					R.drawable.ic_warning,
					((ReaderFragment)fragment).activity.getString(R.string.share_error),
					((ReaderFragment)fragment).activity.getString(R.string.share_error_noapp));
		} catch (Exception e) {
			// Covers any other failure, such as getUriForFile throwing IllegalArgumentException
			// when the file is outside the provider's configured paths.
			AlertToast.showToastText(
					((ReaderFragment)fragment).activity,
					R.drawable.ic_warning,
					((ReaderFragment)fragment).activity.getString(R.string.share_error),
					((ReaderFragment)fragment).activity.getString(R.string.share_error_unknown));
		}
	}
	
	@Override
	public boolean onLongClick() {
		return true;
	}
	
	@Override
	public ActionDefinition.ActionSpecEntry getSpec() {
		ActionDefinition.ActionSpecEntry specEntry = new ActionDefinition.ActionSpecEntry();
		specEntry.id = 311;
		specEntry.placement = 1;
		specEntry.iconRes = R.drawable.ic_share;
		specEntry.titleRes = R.string.share;
		return specEntry;
	}
}
