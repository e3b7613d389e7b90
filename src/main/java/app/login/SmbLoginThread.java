/*
 * Tests and saves an SMB connection from the dialog's inputs. run reads and trims every field,
 * fills a ProviderAccount and asks SmbFileSystem whether it can connect with it. On success, the
 * duplicate check and the insert run on the UI thread, with a toast for each outcome. An
 * ErrorCodeException from the connection attempt resets the create button and shows the string
 * that ErrorCodeLookup maps the code to.
 */
package app.login;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome.ProviderAccount;
import app.ui.AlertToast;
import app.codes.ErrorCodeLookup;
import app.filesystem.smb.SmbFileSystem;
import app.model.SourceType;

public final class SmbLoginThread extends Thread {
    public final SmbLoginFragment fragment;

    public SmbLoginThread(SmbLoginFragment smbLoginFragment) {
        this.fragment = smbLoginFragment;
    }

    @Override
    public final void run() {
        // Every field is trimmed, the password included, so leading or trailing spaces typed into
        // the password are not kept.
        String name = this.fragment.nameLayout.getEditText().getText().toString().trim();
        String host = this.fragment.hostLayout.getEditText().getText().toString().trim();
        String path = this.fragment.pathLayout.getEditText().getText().toString().trim();
        String username = this.fragment.usernameLayout.getEditText().getText().toString().trim();
        String password = this.fragment.passwordLayout.getEditText().getText().toString().trim();
        final ProviderAccount providerAccount = new ProviderAccount();
        providerAccount.providerType = SourceType.SMB;
        providerAccount.name = name;
        providerAccount.host = host;
        // The fields are stored as written here: the path text goes into user, the username into
        // basePath and the anonymous checkbox into autoLogin. Code that reads an SMB
        // ProviderAccount has to use the same mapping.
        providerAccount.user = path;
        providerAccount.autoLogin = this.fragment.anonymousCheckBox.isChecked();
        providerAccount.basePath = username;
        providerAccount.password = password;
        try {
            // The filesystem object is built only for this test, with the new account assigned
            // directly as its connection.
            SmbFileSystem smbFileSystem = new SmbFileSystem();
            smbFileSystem.connection = providerAccount;
            // isConnected acts as the connection test; the account is looked up and stored only
            // after it returns true.
            if (smbFileSystem.isConnected()) {
                this.fragment.requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // The duplicate check comes before insertConnection, so an equal account is
                        // never stored twice. The button is restored so the user can retry.
                        if (KuroReaderApp.getInstance().database.getConnection(providerAccount) != null) {
                            SmbLoginThread smbLoginThread = SmbLoginThread.this;
                            AlertToast.showToastText(smbLoginThread.fragment.requireContext(), R.drawable.ic_warning, smbLoginThread.fragment.getString(R.string.cloud_login_error_exists), null);
                            SmbLoginThread.this.fragment.setCancelable(true);
                            SmbLoginThread.this.fragment.createButton.setText(R.string.library_collection_create_action);
                            SmbLoginThread.this.fragment.createButton.setIconResource(R.drawable.ic_add);
                            SmbLoginThread.this.fragment.createButton.setEnabled(true);
                        } else if (KuroReaderApp.getInstance().database.insertConnection(providerAccount)) {
                            SmbLoginThread smbLoginThread2 = SmbLoginThread.this;
                            AlertToast.showToastText(smbLoginThread2.fragment.requireContext(), R.drawable.ic_done, smbLoginThread2.fragment.getString(R.string.cloud_login_success), null);
                            // Only success calls dismiss. Every failure path calls setCancelable(true) and resets
                            // the create button.
                            SmbLoginThread.this.fragment.dismiss();
                        } else {
                            // Same reset as the duplicate branch, but with the generic login error
                            // text.
                            SmbLoginThread smbLoginThread3 = SmbLoginThread.this;
                            AlertToast.showToastText(smbLoginThread3.fragment.requireContext(), R.drawable.ic_warning, smbLoginThread3.fragment.getString(R.string.cloud_login_error), null);
                            SmbLoginThread.this.fragment.setCancelable(true);
                            SmbLoginThread.this.fragment.createButton.setText(R.string.library_collection_create_action);
                            SmbLoginThread.this.fragment.createButton.setIconResource(R.drawable.ic_add);
                            SmbLoginThread.this.fragment.createButton.setEnabled(true);
                        }
                    }
                });
            }
        } catch (ErrorCodeException e) {
            final ErrorCodeException errorCodeException = e;
            this.fragment.requireActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    SmbLoginThread.this.fragment.setCancelable(true);
                    SmbLoginThread.this.fragment.createButton.setText(R.string.library_collection_create_action);
                    SmbLoginThread.this.fragment.createButton.setIconResource(R.drawable.ic_add);
                    SmbLoginThread.this.fragment.createButton.setEnabled(true);
                    AlertToast.showToastText(SmbLoginThread.this.fragment.requireContext(), R.drawable.ic_warning, SmbLoginThread.this.fragment.getString(ErrorCodeLookup.errorStringRes(errorCodeException.code)), null);
                }
            });
            e.printStackTrace();
        }
    }
}
