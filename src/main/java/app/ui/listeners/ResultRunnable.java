/*
 * Delivers a background result to the UI thread. Kind 1 stores an opened ComicReader in
 * MetadataEditActivity and fills its form from the ComicInfo XML. Every other kind reports a
 * failed fetch through a HostSelectionListener. first and second are untyped and each branch casts
 * them, so a wrong pairing fails only when run executes.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputEditText;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.archive.ComicReader;
import app.dialogs.HostSelectionListener;
import app.ui.AlertToast;
import br.com.telbetix.leitor_manga.R;

/**
 * Hands a background result to the UI thread, chosen by kind (it replaces R8's merged lambda
 * class androidx.emoji2.text.f_2). first and second carry the result; their types depend on kind.
 */
public final class ResultRunnable implements Runnable {

    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public ResultRunnable(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // The comic is open: the editor keeps its reader and fills the form from the
                // ComicInfo.xml text, which is null when the archive has none.
                OpenFileTask task = (OpenFileTask) target;
                MetadataEditActivity activity = task.activity;
                // The reader is stored before the null check, so an archive without ComicInfo.xml
                // still leaves the editor with its open reader.
                activity.reader = (ComicReader) first;
                String xml = (String) second;
                if (xml == null) {
                    return;
                }
                try {
                    // The text is turned into UTF-8 bytes and parsed into a DOM; any parse failure
                    // falls to the catch below.
                    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
                    for (MetadataEditActivity.MetadataFieldBinding binding : activity.getMetadataFields()) {
                        // getElementsByTagName searches the whole document, so the first element
                        // with that name wins even if it is nested. A field whose tag is absent
                        // keeps its current content.
                        NodeList nodes = document.getElementsByTagName(binding.key);
                        if (nodes.getLength() == 0) {
                            continue;
                        }
                        String value = nodes.item(0).getTextContent();
                        View field = binding.findView();
                        if (field instanceof TextInputEditText) {
                            // Text fields are filled through setFieldValue, keyed by the binding's
                            // tag name, rather than set directly on the view.
                            activity.setFieldValue(binding.key, value);
                        } else if (field instanceof CheckBox) {
                            // ComicInfo writes "Yes" or "YesAndRightToLeft" for a set flag.
                            ((CheckBox) field).setChecked(value.startsWith("Yes"));
                        } else if (field instanceof Spinner) {
                            Spinner spinner = (Spinner) field;
                            for (int i = 0; i < spinner.getCount(); i++) {
                                // Spinners match each item's string exactly. A value with no
                                // matching item, or with different case, leaves the selection
                                // unchanged.
                                if (value.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                                    spinner.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed ComicInfo.xml leaves the form empty.
                    e.printStackTrace();
                }
                return;
            }
            default: {
                // The page fetch failed: the search button works again and the reason is shown.
                HostSelectionListener listener = (HostSelectionListener) target;
                View view = (View) first;
                String message = (String) second;
                // The button is re-enabled before the toast, so a new search can start at once.
                listener.button.setEnabled(true);
                // The toast's title is the generic internal-error string, and its body is the
                // message from the failed fetch.
                AlertToast.showToastText(view.getContext(), R.drawable.ic_save_warning,
                        view.getContext().getString(R.string.error_internal_app), message);
                return;
            }
        }
    }
}
