/*
 * Dialog for adding an SMB network share as a connection. onViewCreated binds the name, host,
 * path, anonymous-login, username and password inputs to public fields. SmbLoginThread later reads
 * those fields to build and test the connection. It also installs the listeners for the anonymous
 * checkbox and the create button.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.base.BaseDialogFragment;

import br.com.telbetix.leitor_manga.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.listeners.ActionClickListener;
import app.ui.listeners.CheckChangeListener;

public class SmbLoginFragment extends BaseDialogFragment {
    public TextInputLayout nameLayout;
    public TextInputLayout hostLayout;
    public TextInputLayout pathLayout;
    public CheckBox anonymousCheckBox;
    public TextInputLayout usernameLayout;
    public TextInputLayout passwordLayout;
    public MaterialButton createButton;

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // Clipping to the outline makes the content follow the container's background shape, such
        // as rounded corners.
        view.findViewById(R.id.dialog_content).setClipToOutline(true);

        this.nameLayout = view.findViewById(R.id.connection_name);
        this.hostLayout = view.findViewById(R.id.edit_host);
        this.pathLayout = view.findViewById(R.id.edit_path);
        this.anonymousCheckBox = view.findViewById(R.id.edit_login_anon);
        this.usernameLayout = view.findViewById(R.id.edit_username);
        this.passwordLayout = view.findViewById(R.id.edit_password);
        this.anonymousCheckBox.setOnCheckedChangeListener(new CheckChangeListener(this, 2));

        // Each of these four fields gets an ErrorClearWatcher, so its error clears on the first
        // typed character. The path field is left out of the list.
        TextInputLayout[] textInputLayoutArr = new TextInputLayout[]{this.nameLayout, this.hostLayout, this.usernameLayout, this.passwordLayout};
        for (TextInputLayout textInputLayout : textInputLayoutArr) {
            // Layouts with no EditText child are skipped rather than dereferenced.
            if (textInputLayout.getEditText() != null) {
                textInputLayout.getEditText().addTextChangedListener(new ErrorClearWatcher(textInputLayout));
            }
        }

        this.createButton = view.findViewById(R.id.edit_create_button);
        this.createButton.setOnClickListener(new ActionClickListener(this, 7));
    }

    @Override
    public final void onInflateContent(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        layoutInflater.inflate(R.layout.fragment_login_smb, viewGroup, true);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
