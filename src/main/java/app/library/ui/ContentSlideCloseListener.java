/*
 * Click listener holding a ContentSlideView and a type code. Case 0, case 1 and the default branch
 * all call open on the view, so every type code gives the same result.
 */
package app.library.ui;

import android.view.View;

import br.com.telbetix.leitor_manga.views.ContentSlideView;

public final class ContentSlideCloseListener implements View.OnClickListener {
   public final int type;
   public final ContentSlideView slideView;

   public ContentSlideCloseListener(final ContentSlideView slideView, final int n) {
      this.type = n;
      this.slideView = slideView;
   }

   @Override
   public final void onClick(View view) {
      switch(type) {
         case 0:
         default:
            slideView.open();
            break;
         case 1:
            slideView.open();
            break;
      }

   }
}
