/*
 * Shows the changelog by reading the raw changelog resource line by line, rendering the text as
 * HTML in a TextView, and placing it in a ScrollView added to the dialog_content container. If
 * reading fails, the stack trace is printed and no view is added.
 */
package app.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.telbetix.leitor_manga.R;

import app.base.BaseDialogFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChangelogDialog extends BaseDialogFragment {

    @Override
    public boolean isFilePicker() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Lines are appended without newline characters, so line breaks in the output come only
        // from the HTML tags in the resource.
        StringBuilder buf = new StringBuilder();
        InputStream json = getActivity().getResources().openRawResource(R.raw.changelog);
        // With no charset given, InputStreamReader uses the platform default, which is UTF-8 on
        // Android.
        BufferedReader in =
                new BufferedReader(new InputStreamReader(json));
        String str;
        try {
            // readLine returns null at the end of the stream, which ends the loop.
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();

            final TextView sv = new TextView(getContext(), null, R.style.TextAppearance_AppCompat_Medium);
            // Padding values are raw pixels, not density-independent units.
            sv.setPadding(40, 50, 40, 40);

            sv.setText(Html.fromHtml(buf.toString()));

            ViewGroup parent = view.findViewById(R.id.dialog_content);
            parent.addView(scrollView);
            scrollView.addView(sv);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
