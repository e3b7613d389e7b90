/*
 * Saves the signed-in Google Drive account as a connection. It reads the name from the dialog's
 * text field and combines it with the fragment's accountName, stored as host, and accountEmail,
 * stored as basePath. The database lookup and insert then run on the UI thread, which shows a
 * toast for each of the three outcomes: already exists, saved, or insert failed.
 */
package app.login;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome.ProviderAccount;
import app.ui.AlertToast;
import app.model.SourceType;

public final class GDriveLoginThread extends Thread {
    public final GDriveLoginFragment fragment;

    public GDriveLoginThread(GDriveLoginFragment gDriveLoginFragment) {
        this.fragment = gDriveLoginFragment;
    }

    @Override
    public final void run() {
        // Surrounding whitespace is trimmed, so "  Drive " is stored as "Drive"; an empty field
        // gives an empty name.
        final String name = this.fragment.connectionName.getEditText().getText().toString().trim();
        final ProviderAccount providerAccount = new ProviderAccount();
        providerAccount.providerType = SourceType.GDRIVE;
        providerAccount.name = name;
        // Both values come from the earlier sign-in: accountName from onActivityResult and
        // accountEmail from LoginTask.onPostExecute. If sign-in never finished, they are null
        // here.
        providerAccount.host = this.fragment.accountName;
        providerAccount.basePath = this.fragment.accountEmail;
        this.fragment.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The duplicate check comes before insertConnection, so an existing account is never
                // added a second time. The button is restored so the user can retry.
                if (KuroReaderApp.getInstance().database.getConnection(providerAccount) != null) {
                    GDriveLoginThread gDriveLoginThread = GDriveLoginThread.this;
                    AlertToast.showToastText(gDriveLoginThread.fragment.requireContext(), R.drawable.ic_warning, gDriveLoginThread.fragment.getString(R.string.cloud_login_error_exists), null);
                    // The insert-failure branch below performs the same reset of cancelability and
                    // of the create button's label, icon and enabled state, so keep the two in
                    // step.
                    GDriveLoginThread.this.fragment.setCancelable(true);
                    GDriveLoginThread.this.fragment.createButton.setText(R.string.library_collection_create_action);
                    GDriveLoginThread.this.fragment.createButton.setIconResource(R.drawable.ic_add);
                    GDriveLoginThread.this.fragment.createButton.setEnabled(true);
                } else if (KuroReaderApp.getInstance().database.insertConnection(providerAccount)) {
                    GDriveLoginThread gDriveLoginThread2 = GDriveLoginThread.this;
                    AlertToast.showToastText(gDriveLoginThread2.fragment.requireContext(), R.drawable.ic_done, gDriveLoginThread2.fragment.getString(R.string.cloud_login_success), null);
                    // Only success calls dismiss. Both failure paths call setCancelable(true) and reset the button
                    // instead.
                    GDriveLoginThread.this.fragment.dismiss();
                } else {
                    GDriveLoginThread gDriveLoginThread3 = GDriveLoginThread.this;
                    AlertToast.showToastText(gDriveLoginThread3.fragment.requireContext(), R.drawable.ic_warning, gDriveLoginThread3.fragment.getString(R.string.cloud_login_error), null);
                    GDriveLoginThread.this.fragment.setCancelable(true);
                    GDriveLoginThread.this.fragment.createButton.setText(R.string.library_collection_create_action);
                    GDriveLoginThread.this.fragment.createButton.setIconResource(R.drawable.ic_add);
                    GDriveLoginThread.this.fragment.createButton.setEnabled(true);
                }
            }
        });
    }
}
