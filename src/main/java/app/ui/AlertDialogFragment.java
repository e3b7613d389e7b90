/*
 * Shows a configurable alert dialog. Its fields are set on the instance after newInstance and
 * before the view is built, then read once in onViewCreated to fill either the standard
 * alert_dialog layout or a custom one. A per-dialog preference keyed by "DialogShow_" plus prefKey
 * can close the dialog at once, and callers can test it first through isShowAgain. The OK and
 * Cancel buttons dismiss the dialog and then call the optional DialogCallback. The callback's
 * onDismiss is also called from the fragment's onDismiss, so one button click can reach the
 * listener twice.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.base.BaseDialogFragment;

import app.ui.listeners.PrefCheckListener;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.R;

import tasks.CountdownTask;

public class AlertDialogFragment extends BaseDialogFragment implements
        View.OnClickListener {

    /**
     * Receives the outcome of the dialog: onConfirm and onCancel come from the buttons, and
     * onDismiss comes from the fragment's onDismiss override.
     */
    public interface DialogCallback {
        void onConfirm();

        void onCancel();

        void onDismiss();
    }

    /**
     * Optional; each place that calls it checks it for null first.
     */
    public DialogCallback listener;

    /**
     * Resource ids where DEFAULT_VALUE (0) means unset, which leaves the layout's own icon, title
     * or message in place. They are read only when customLayoutRes is 0.
     */
    public int iconResId, titleResId, messageResId;

    /**
     * Literal message text. When both this and messageResId are set, this text wins because it is
     * applied second.
     */
    public String message;

    public boolean showCancelButton, nonDismissable;

    public String prefKey;

    /**
     * Set by setShowAgainKey. Only when it is true is the stored preference consulted and the
     * show-again checkbox revealed.
     */
    public boolean showAgain = false;

    public static final int DEFAULT_VALUE = 0;

    /**
     * 0 selects R.layout.alert_dialog. Any other layout skips icon, title and message binding, but
     * its buttons are still wired if it has them.
     */
    public int customLayoutRes = 0;

    /**
     * When non-zero, the OK button starts disabled with a whole-seconds suffix; e.g. 3500 gives 3
     * by integer division.
     */
    public int countdownMillis = 0;

    public boolean showTranslatorInfo = false;

    @Override
    public boolean isFilePicker() {
        return true;
    }

    @Override
    public void onInflateContent(LayoutInflater inflater, ViewGroup parent) {
        // Inflates straight into parent with attachToRoot true, so the content becomes a child of
        // the container the base class passes in.
        inflater.inflate(
                customLayoutRes != 0 ? customLayoutRes : R.layout.alert_dialog,
                parent, true);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("DefaultLocale")
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A recreated instance with saved state takes the same dismiss() path that the OK and
        // Cancel buttons take.
        if (savedInstanceState != null)
            dismiss();
        // Clips the dialog content to its view outline, so children don't draw outside the
        // background shape.
        v.findViewById(R.id.dialog_content).setClipToOutline(true);
        if (showAgain) {
            // The default of true means a dialog with no stored choice is shown. Only an explicit
            // false stored for this key closes it.
            boolean showDialog = PreferenceManager.getDefaultSharedPreferences(
                    getContext()).getBoolean("DialogShow_" + prefKey, true);

            if (!showDialog) {
                dismiss();
            } else {
                // The checkbox is optional in the layout, hence the null check.
                CheckBox showCheck = (CheckBox) v
                        .findViewById(R.id.show_again);
                if (showCheck != null) {
                    showCheck.setVisibility(View.VISIBLE);
                    showCheck
                            .setOnCheckedChangeListener(new PrefCheckListener(
                                    this, 2));
                }
            }
        }

        // The root view is made clickable only when nonDismissable is false.
        boolean enableButtons = !nonDismissable;

        setCancelable(nonDismissable);

        v.setClickable(enableButtons);

        if (customLayoutRes == 0) {
            if (iconResId != DEFAULT_VALUE)
                ((ImageView) v.findViewById(R.id.dialog_icon))
                        .setImageResource(iconResId);

            if (titleResId != DEFAULT_VALUE)
                ((TextView) v.findViewById(R.id.dialog_title))
                        .setText(titleResId);

            // The message view is made visible only when some message is actually set.
            if (messageResId != DEFAULT_VALUE) {
                ((TextView) v.findViewById(R.id.dialog_message))
                        .setText(messageResId);
                v.findViewById(R.id.dialog_message).setVisibility(
                        View.VISIBLE);
            }

            // Runs after the resource branch, so a non-null string replaces a resource message in
            // the same view.
            if (message != null) {
                ((TextView) v.findViewById(R.id.dialog_message))
                        .setText(message);
                v.findViewById(R.id.dialog_message).setVisibility(
                        View.VISIBLE);
            }
        }

        Button cancelButton = (Button) v.findViewById(R.id.cancel_button);
        Button okButton = (Button) v.findViewById(R.id.ok_button);

        // When showCancelButton is false the Cancel button is hidden with GONE, but it still
        // receives the click listener.
        if (cancelButton != null) {
            cancelButton.setVisibility(showCancelButton ? View.VISIBLE
                    : View.GONE);
            cancelButton.setOnClickListener(this);
        }

        if (okButton != null) {
            okButton.setOnClickListener(this);

            // Disables OK and labels it with the dialog_ok text followed by the whole seconds in
            // parentheses; e.g. 10000 ms gives "(10)". The countdown itself runs on its own thread
            // through CountdownTask.
            if (countdownMillis != 0) {
                int seconds = countdownMillis / 1000;
                okButton.setEnabled(false);
                okButton.setText(String.format("%s (%d)",
                        getString(R.string.dialog_ok), seconds));
                new Thread(new CountdownTask(this, okButton, 5)).start();
            }
        }

        // Any exception while building the translator block is caught and ignored, so that part
        // keeps its inflated state.
        if (showTranslatorInfo) {
            try {
                final TextView txtEmails = (TextView) v
                        .findViewById(R.id.email_links);
                final ImageView iconFlag = (ImageView) v
                        .findViewById(R.id.icon_flag);

                final String[] flagValues = getResources().getStringArray(
                        R.array.set_language_values);

                final TypedArray flagIcons = getResources().obtainTypedArray(
                        R.array.set_language_flags);

                final String language = KuroReaderApp.getInstance().prefs.getLanguage();

                // Falls back to flag_en_us when the current language is not in
                // set_language_values. The loop doesn't break, so the last matching index wins.
                int flagResId = R.drawable.flag_en_us;

                // set_language_values and set_language_flags are read as parallel arrays indexed
                // by the same position.
                for (int i = 0; i < flagValues.length; i++) {
                    if (flagValues[i].equals(language)) {
                        flagResId = flagIcons.getResourceId(i, 0);
                    }
                }

                // The TypedArray is recycled once the id has been read, since it is not used
                // afterwards.
                flagIcons.recycle();

                iconFlag.setImageResource(flagResId);

                // The contact string is parsed as HTML, and LinkMovementMethod makes its links
                // respond to taps.
                txtEmails.setText(Html
                        .fromHtml(getString(R.string.translation_translator_contact)));
                txtEmails.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each button dismisses the dialog before notifying the listener; the listener may be null.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_button) {
            dismiss();

            if (listener != null)
                listener.onCancel();
        } else if (id == R.id.ok_button) {
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the base class's applySizing on the existing view after a configuration change,
        // without recreating the view.
        applySizing(getView());
    }

    /**
     * Uses the same key and default as onViewCreated, so callers can check the preference before creating the
     * dialog.
     */
    public static boolean isShowAgain(Context context, String prefKey) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "DialogShow_" + prefKey, true);
    }

    public static AlertDialogFragment newInstance() {
        // The dialog style is applied here, so an instance made with the plain constructor doesn't
        // get CurrentTheme_DesignDialog.
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
        return fragment;
    }

    /**
     * Must be called before the view is created, because onViewCreated reads showAgain and prefKey
     * only once.
     */
    public final void setShowAgainKey(String prefKey) {
        showAgain = true;
        this.prefKey = prefKey;
    }

    /**
     * Sets the common fields in one call. The icon, literal message, custom layout, countdown and
     * show-again settings keep their current values.
     */
    public void configure(int titleResId, int messageResId,
                          boolean showCancelButton, boolean nonDismissable, DialogCallback listener) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        this.showCancelButton = showCancelButton;
        this.nonDismissable = nonDismissable;
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwards every dismissal to the listener, including those from the OK and Cancel buttons
        // and from the show-again preference check.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
