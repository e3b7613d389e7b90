/*
 * Click listener that drives a ContentSlideView by a type code: 0 opens the view and every other
 * value closes it. One class can therefore back both an open and a close button.
 */
package app.library.ui;

import android.view.View;

import br.com.telbetix.leitor_manga.views.ContentSlideView;

public final class ContentSlideButtonListener implements View.OnClickListener {
   public final int type;
   public final ContentSlideView slideView;

   public ContentSlideButtonListener(final ContentSlideView slideView, final int n) {
      this.type = n;
      this.slideView = slideView;
   }

   @Override
   public final void onClick(View view) {
      switch(type) {
         case 0:
            slideView.open();
            break;
         default:
            slideView.close();
      }

   }
}
