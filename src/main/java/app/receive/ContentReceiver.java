/*
 * Inserts received content into a TextView's editable text. Each clip item is coerced to text. The
 * first item replaces the current selection, and each later one is appended after a newline at the
 * selection end.
 */
package app.receive;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import l0.c_2;
import l0.r_2;

public final class ContentReceiver implements r_2 {
    @Override
    public final c_2 a(View view, c_2 payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        // When payload.a.d() returns 2, the payload is handed back unchanged and nothing is
        // inserted.
        if (payload.a.d() == 2) {
            return payload;
        }
        ClipData clip = payload.a.b();
        int flags = payload.a.a();
        TextView textView = (TextView) view;
        Editable editable = (Editable) textView.getText();
        Context context = textView.getContext();
        boolean inserted = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            CharSequence coerceToText;
            // Flag bit 1 selects plain text, which drops spans; otherwise the item's styled text
            // is kept.
            if ((flags & 1) != 0) {
                coerceToText = item.coerceToText(context);
                // plain-text flag: drop any styling
                if (coerceToText instanceof Spanned) {
                    coerceToText = coerceToText.toString();
                }
            } else {
                coerceToText = item.coerceToStyledText(context);
            }
            if (coerceToText != null) {
                if (!inserted) {
                    int selectionStart = Selection.getSelectionStart(editable);
                    int selectionEnd = Selection.getSelectionEnd(editable);
                    // Start and end are ordered and clamped at 0. With no selection both are -1,
                    // which gives 0..0, so the text goes at the start. A backwards selection of
                    // 7..3 becomes 3..7. The cursor is moved to the end before the replace.
                    int max = Math.max(0, Math.min(selectionStart, selectionEnd));
                    int max2 = Math.max(0, Math.max(selectionStart, selectionEnd));
                    Selection.setSelection(editable, max2);
                    editable.replace(max, max2, coerceToText);
                    inserted = true;
                } else {
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), coerceToText);
                }
            }
        }
        // Null is returned once the items have been processed, even when none of them produced
        // text.
        return null;
    }
}
