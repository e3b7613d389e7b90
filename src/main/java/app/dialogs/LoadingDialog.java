package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.telbetix.leitor_manga.R;

import app.base.BaseDialogFragment;

public class LoadingDialog extends BaseDialogFragment {
    public LoadingCallback callback;
    public int titleRes;
    public int messageRes;

    public static LoadingDialog newInstance() {
        LoadingDialog frag = new LoadingDialog();
        int style = 0, theme = R.style.CurrentTheme_DesignDialog;
        frag.y0(style, theme);
        return frag;
    }

    @Override
    public boolean isFilePicker() {
        return true;
    }

    @Override
    public void onInflateContent(LayoutInflater inflater, ViewGroup container) {
        inflater.inflate(R.layout.fragment_loading_dialog, container, true);
    }

    @Override
    public void F() {
        Z1 = true;
        if (this.callback != null)
            new Thread(new androidx.activity.d(callback, 19)).start();
        else t0(false, false);
    }

    /**
     * messageRes is reset to 0 so W leaves the message view with its layout text.
     */
    public final void configure(int title, LoadingCallback callback) {
        this.titleRes = title;
        this.messageRes = 0;
        this.callback = callback;
        this.x0(false);
    }

    @Override
    public void W(@NonNull View view, Bundle savedInstanceState) {
        super.W(view, savedInstanceState);

        view.findViewById(R.id.dialog_content).setClipToOutline(true);

        TextView textView;
        // A value of 0 means no resource, and the layout's own text is kept.
        if (titleRes != 0) {
            textView = view.findViewById(R.id.dialog_title);
            textView.setText(titleRes);
        }

        if (messageRes != 0) {
            textView = view.findViewById(R.id.dialog_message);
            textView.setText(messageRes);
        }
    }

    /**
     * The fragment field must be set for the callbacks to do anything. onSuccess and onError
     * return silently when it is null or its D() is false.
     */
    public static class LoadingCallback {
        public androidx.fragment.app.l_2 fragment;

        public void onSuccess() {
            if (fragment == null || !fragment.D()) return;
            // Work is posted to b2_3 when it exists. Otherwise s0 runs directly on the calling
            // thread.
            if (fragment.b2_3 != null) fragment.b2_3.post(new androidx.emoji2.text.l_2(this, 11));
            else fragment.s0();
        }

        public void onError(final Exception e) {
            if (fragment == null || !fragment.D()) return;
            if (fragment.b2_3 != null) fragment.b2_3.post(new androidx.activity.j_2(this, 15));
            else fragment.s0();
        }

        public void onCancel() {
            throw null;
        }
    }
}
