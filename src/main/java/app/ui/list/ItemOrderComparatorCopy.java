/*
 * Comparator for ComicItem objects that computes both null checks as flags first and then passes
 * the names to the inherited compareTokens.
 */
package app.ui.list;

import app.folders.ComicItem;
import app.util.NaturalOrderComparator;

public final class ItemOrderComparatorCopy extends NaturalOrderComparator {
   @Override
   public final int compare(Object ob1, Object ob2) {
       ComicItem i1 = (ComicItem) ob1;
       ComicItem i2 = (ComicItem) ob2;
       boolean firstNull = i1 == null;
       boolean secondNull = i2 == null;
       // Same order as ItemOrderComparator: nulls last, then natural order on name.
       if (firstNull && secondNull) return 0;
       // Returning 1 sends a null first item after any real one.
       if (firstNull) return 1;
       if (secondNull) return -1;
       return this.compareTokens(i1.name, i2.name);
   }
}
