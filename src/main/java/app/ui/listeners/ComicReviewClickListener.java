/*
 * Click handler for the metadata editor, with two behaviours chosen by mode. Mode 0 toggles a
 * review panel and fills it with one label and value row for each non-empty text field, using the
 * field's hint as the label. Any other mode parses the comic's file name and writes the parsed
 * group, title, year, volume and chapter into named fields. If no title is found, it falls back to
 * the parent folder's name.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.FileNameParser;

import br.com.telbetix.leitor_manga.R;

import com.google.android.material.textfield.TextInputEditText;

import java.io.File;

/**
 * Reviews or auto-fills metadata fields using parsed file names or existing values.
 */
public final class ComicReviewClickListener implements View.OnClickListener {
    public final int mode;
    public final MetadataEditActivity host;

    public ComicReviewClickListener(MetadataEditActivity activity, int i) {
        this.mode = i;
        this.host = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                MetadataEditActivity metadataEditActivity = this.host;
                LinearLayout linearLayout = (LinearLayout) metadataEditActivity.findViewById(R.id.comic_review);
                // 8 is View.GONE and 0 is View.VISIBLE, so each click flips the panel; the rows
                // are rebuilt even when the panel is being hidden.
                linearLayout.setVisibility(linearLayout.getVisibility() != 8 ? 8 : 0);
                linearLayout.removeAllViews();
                // Only TextInputEditText fields are listed; other field views are skipped, as are
                // fields whose text is empty.
                for (MetadataEditActivity.MetadataFieldBinding metadataFieldBinding : metadataEditActivity.getMetadataFields()) {
                    if (metadataFieldBinding.findView() instanceof TextInputEditText) {
                        TextInputEditText textInputEditText = (TextInputEditText) metadataFieldBinding.findView();
                        if (textInputEditText.getText().toString().length() != 0) {
                            String charSequence = textInputEditText.getHint().toString();
                            String obj = textInputEditText.getText().toString();
                            if (obj != null) {
                                // The row is inflated with a null parent, so it gets its layout
                                // params from the addView call below.
                                LinearLayout linearLayout2 = (LinearLayout) View.inflate(metadataEditActivity, R.layout.detail_row, null);
                                linearLayout2.findViewById(R.id.det_icon).setVisibility(View.GONE);
                                ((TextView) linearLayout2.findViewById(R.id.det_label)).setText(charSequence);
                                ((TextView) linearLayout2.findViewById(R.id.det_value)).setText(obj);
                                linearLayout.addView(linearLayout2);
                            }
                        }
                    }
                }
                return;
            default:
                MetadataEditActivity metadataEditActivity2 = this.host;
                // The .cbz suffix is appended so the parser sees a full archive file name built
                // from the stored name.
                FileNameParser parse = FileNameParser.parse(String.format("%s.cbz", metadataEditActivity2.fileHeader.name));
                // If the parser returns an empty title for a file under /comics/Berserk/, the
                // series becomes "Berserk", taken from the folder name.
                if (parse.title.length() == 0 && new File(metadataEditActivity2.fileHeader.path).getParentFile() != null) {
                    parse.title = new File(metadataEditActivity2.fileHeader.path).getParentFile().getName();
                }
                metadataEditActivity2.setFieldValue("Writer", parse.group);
                metadataEditActivity2.setFieldValue("Series", parse.title);
                metadataEditActivity2.setFieldValue("Year", String.valueOf(parse.year));
                metadataEditActivity2.setFieldValue("Volume", String.valueOf(parse.volume));
                metadataEditActivity2.setFieldValue("Number", String.valueOf(parse.volume));
                if (parse.title != null && parse.volume != null) {
                    // A one-digit volume is zero-padded: title "Berserk" with volume "3" gives
                    // "Berserk v03", while volume "12" gives "Berserk v12".
                    metadataEditActivity2.setFieldValue("Title", String.format("%s v%s", new Object[]{parse.title, parse.volume.length() == 1 ? new StringBuilder("0").append(parse.volume).toString() : parse.volume}));
                } else if (parse.title != null) {
                    metadataEditActivity2.setFieldValue("Title", parse.title);
                }
                if (parse.chapter != null) {
                    // Every non-digit character is removed, so a chapter of "c05.5" becomes "055".
                    metadataEditActivity2.setFieldValue("AlternateCount", parse.chapter.replaceAll("[^0-9]", ""));
                }
                return;
        }
    }
}
