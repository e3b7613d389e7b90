/*
 * A PopupWindow that applies the app's popup animation style when it is constructed.
 */
package app.base;

import android.content.Context;
import android.widget.PopupWindow;

import br.com.telbetix.leitor_manga.R;

public class AnimatedPopup extends PopupWindow {
	
	public AnimatedPopup(Context context) {
		super(context);
		this.setAnimationStyle(R.style.PopupAnimation);
	}
	
}
