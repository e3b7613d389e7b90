/*
 * Long-pressing shares the app log and a fresh logcat dump as two attachments through a system
 * chooser. The dump is first written into the app's files directory. Each file then becomes a URI:
 * a FileProvider content URI with read access granted to every matching activity on API 24 and up,
 * or a plain file URI before that. Any failure while dumping or sharing is caught and ignored,
 * after the toast has already shown.
 */
package app.ui.listeners;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import app.ui.AlertToast;

import br.com.telbetix.leitor_manga.AboutActivity;
import br.com.telbetix.leitor_manga.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ShareLogLongClickListener implements View.OnLongClickListener {

    public final AboutActivity activity;

    public ShareLogLongClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        AboutActivity host = activity;
        // kts_log.txt is only attached here; this method never writes it.
        String outputPath = host.getFilesDir().getAbsolutePath() + "/kts_log.txt";
        String outputPathSys = host.getFilesDir().getAbsolutePath() + "/logcat.txt";
        String[] filesPaths = new String[]{
                outputPath,
                outputPathSys
        };
        AlertToast.showToastText(host, R.drawable.ic_done, "Sharing app log", null);
        try {
            // The old dump is deleted so logcat -f starts a new file. logcat -d dumps and exits, and
            // is awaited before sharing.
            if (new File(outputPathSys).exists())
                new File(outputPathSys).delete();
            String cmd = "logcat -d -f " + outputPathSys;
            Runtime.getRuntime().exec(cmd).waitFor();
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> attachmentUris = new ArrayList<>();
            for (String file : filesPaths) {
                Uri attachmentUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    // The authority is the package name plus .provider, which must match a
                    // declared provider covering these files, or getUriForFile throws
                    // IllegalArgumentException.
                    attachmentUri = FileProvider.getUriForFile(host, activity.getPackageName() + ".provider", new File(file));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Read access is granted per package to every activity that resolves the
                    // intent, because the app the user will pick in the chooser is not known in
                    // advance.
                    List<ResolveInfo> resInfoList = host.getPackageManager()
                            .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        host.getApplicationContext().grantUriPermission(packageName, attachmentUri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } else {
                    attachmentUri = Uri.fromFile(new File(file));
                }
                attachmentUris.add(attachmentUri);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
            // An email list type, a fixed recipient, the debug info as body text and a subject
            // fill in the message.
            intent.setType("vnd.android.cursor.dir/email");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(Intent.EXTRA_TEXT, host.getDebugInfo());
            // keep the read grant added above
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Kuro Reader LOG");
            host.startActivity(Intent.createChooser(intent, "Share LOGs"));
        } catch (Exception err) {
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
