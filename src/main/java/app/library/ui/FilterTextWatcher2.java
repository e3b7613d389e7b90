/*
 * Text watcher that live-filters the library fragment's adapter. On every text change, if the
 * adapter is Filterable, it starts a filter run on the new text with a
 * SecondaryFilterStatusListener for the result. The before and after hooks are unused.
 */
package app.library.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Filterable;

public final class FilterTextWatcher2 implements TextWatcher {
   public final LibraryFragment owner;

   public FilterTextWatcher2(final LibraryFragment owner) {
      this.owner = owner;
   }

   @Override
   public final void beforeTextChanged(CharSequence s, final int start, final int count, final int after) {
   }

   @Override
   public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
      if (this.owner.adapter != null && this.owner.adapter instanceof Filterable) {
         ((Filterable)this.owner.adapter).getFilter().filter(s, new SecondaryFilterStatusListener(this, 0));
      }

   }

   @Override
   public final void afterTextChanged(final Editable s) {
   }
}
