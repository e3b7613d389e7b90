/*
 * Lets the user arrange reader toolbar buttons by dragging them between three containers: the pool
 * of all buttons, the top bar and the middle bar. onCreate registers the action types and lets
 * buttonManager fill the containers. It then gives every button a long-click listener that starts
 * a drag, and every container a drag listener. While a drag moves, buttons are reordered live
 * inside their own container, and a float_button placeholder marks the insertion point in another
 * container; ACTION_DROP or ACTION_DRAG_ENDED commits the move. Saving and resetting go through
 * listeners on the two bottom buttons.
 */
package br.com.telbetix.leitor_manga;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import app.base.BaseActivity;
import app.reader.actions.AutoCropMarginAction;
import app.reader.actions.BookInfoAction;
import app.reader.actions.BookmarkAction;
import app.reader.actions.CollectionAction;
import app.reader.actions.CoverEditAction;
import app.reader.actions.EditInfoAction;
import app.reader.actions.FavoriteAction;
import app.reader.actions.FitModeAction;
import app.reader.actions.PageModeButton;
import app.reader.actions.ReadModeButton;
import app.reader.actions.RemoveAction;
import app.reader.actions.SettingsButton;
import app.reader.actions.ShareButton;
import app.reader.actions.TocButton;
import app.ui.AlertToast;
import app.ui.listeners.ActionClickListener;
import app.ui.listeners.ButtonActionListener;

import androidx.core.content.res.ResourcesCompat;

import app.toolbar.ActionDefinition;

public class ViewerSetupActivity extends BaseActivity
{
	public ViewGroup allButtonsLayout;
	public ViewGroup topBarLayout;
	public ViewGroup middleBarLayout;
	public ActionDefinition buttonManager;

	public boolean buttonsChanged = false;

	/**
	 * buttonsChanged only decides whether the saved toast appears, and back navigation proceeds
	 * either way.
	 */
	@Override
	public final void onBackPressed() {
		if (buttonsChanged)
			AlertToast.showToast(this, R.drawable.ic_save_loading,
					R.string.set_buttons_position_exit_saved,
					Toast.LENGTH_SHORT);
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewer_setup_screen);

		buttonManager = new ActionDefinition();

		// Types are registered before initialize and before the attach calls that fill the
		// containers.
		this.registerButtonTypes();

		allButtonsLayout = (ViewGroup) this
				.findViewById(R.id.all_buttons_layout);
		topBarLayout = (ViewGroup) this.findViewById(R.id.top_bar_buttons);
		middleBarLayout = (ViewGroup) this.findViewById(R.id.middle_bar);
		buttonManager.initialize(this, false);
		buttonManager.attachMiddleBar(middleBarLayout, null);
		buttonManager.attachTopBar(topBarLayout, null);
		buttonManager.attachAllButtons(allButtonsLayout);

		// Runs after the attach calls, so it reaches the buttons they added. A view added later
		// gets no long-click listener unless this is called again.
		setupLongClickListeners();
		// Each container gets its own drag listener instance, and the container receiving an event
		// is passed in as v.
		allButtonsLayout.setOnDragListener(new ButtonDragListener());
		topBarLayout.setOnDragListener(new ButtonDragListener());
		middleBarLayout.setOnDragListener(new ButtonDragListener());

		findViewById(R.id.button_pos_save).setOnClickListener(
				new ButtonActionListener(this, 2));
		findViewById(R.id.button_pos_reset).setOnClickListener(
				new ActionClickListener(this, 3));
	}

	public final void setupLongClickListeners() {
		for (int i = 0; i < allButtonsLayout.getChildCount(); i++)
			allButtonsLayout.getChildAt(i).setOnLongClickListener(
					new ButtonLongClickListener());
		for (int i = 0; i < topBarLayout.getChildCount(); i++)
			topBarLayout.getChildAt(i).setOnLongClickListener(
					new ButtonLongClickListener());
		for (int i = 0; i < middleBarLayout.getChildCount(); i++)
			middleBarLayout.getChildAt(i).setOnLongClickListener(
					new ButtonLongClickListener());
	}

	/**
	 * Works in screen coordinates and returns the first child whose on-screen rectangle contains
	 * the point, or -1. Example: a 48x48 child at screen (100, 200) contains (120, 230) but not
	 * (148, 230), since Rect.contains excludes the right and bottom edges.
	 */
	public static int findChildIndexAt(ViewerSetupActivity TclientActivity,
			ViewGroup layout, int x, int y) {
		int i;
		for (i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			int[] loc = new int[2];
			child.getLocationOnScreen(loc);
			Rect r = new Rect(loc[0], loc[1], loc[0] + child.getWidth(),
					loc[1] + child.getHeight());
			if (r.contains(x, y))
				return i;
		}
		return -1;
	}

	/**
	 * Registers fourteen action classes, each with an int that is passed to registerType
	 * unchanged.
	 */
	public final void registerButtonTypes() {
		buttonManager.registerType(BookInfoAction.class, 2);
		buttonManager.registerType(BookmarkAction.class, 2);
		buttonManager.registerType(FitModeAction.class, 3);
		buttonManager.registerType(PageModeButton.class, 3);
		buttonManager.registerType(ReadModeButton.class, 3);
		buttonManager.registerType(TocButton.class, 3);
		buttonManager.registerType(SettingsButton.class, 3);
		buttonManager.registerType(FavoriteAction.class, 1);
		buttonManager.registerType(CoverEditAction.class, 1);
		buttonManager.registerType(EditInfoAction.class, 1);
		buttonManager.registerType(ShareButton.class, 1);
		buttonManager.registerType(RemoveAction.class, 1);
		buttonManager.registerType(CollectionAction.class, 1);
		buttonManager.registerType(AutoCropMarginAction.class, 1);
	}

	public final class ButtonLongClickListener implements View.OnLongClickListener {
		@Override
		public final boolean onLongClick(View v) {
			try {
				// The shadow is the button's icon. A view that is not a CircleButton makes the
				// builder throw, and the catch below shows that as a toast.
				View.DragShadowBuilder db = new ButtonDragShadowBuilder(v);
				// startDragAndDrop exists from API 24, and older versions use startDrag. The
				// dragged view itself is the local state that the drag listeners read back.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					v.startDragAndDrop(null, db, v, 0);
				else
					v.startDrag(null, db, v, 0);
				// The original stays hidden during the drag, and ACTION_DRAG_ENDED makes it
				// visible again.
				v.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				Toast.makeText(ViewerSetupActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	}

	public final class ButtonDragListener implements View.OnDragListener {
		@Override
		public final boolean onDrag(View v, DragEvent event) {
			// Only the three containers get this listener, so v is always a ViewGroup.
			ViewGroup targetLayout = (ViewGroup) v;
			View button = (View) event.getLocalState();
			View floating = findViewById(R.id.float_button);

			// Event coordinates are relative to v, and adding its screen position gives the screen
			// coordinates that findChildIndexAt expects.
			int[] loc = new int[2];
			v.getLocationOnScreen(loc);
			// Only LinearLayout containers get the background highlight while a drag is over them.
			boolean textTip = v instanceof LinearLayout;

			switch (event.getAction()) {
			// A container must accept ACTION_DRAG_STARTED to receive the later events of this
			// drag.
			case DragEvent.ACTION_DRAG_STARTED:
				return true;
			case DragEvent.ACTION_DRAG_ENTERED:
				if (textTip)
					v.setBackgroundColor(Color.parseColor("#55aaaaaa"));
				return true;
			case DragEvent.ACTION_DRAG_LOCATION:

				int locX = (int) (loc[0] + event.getX());
				int locY = (int) (loc[1] + event.getY());

				int index= findChildIndexAt(ViewerSetupActivity.this,
						targetLayout, locX,
						locY);
				// Inside its own container the button moves live: at index 4 with the pointer over
				// index 1, it is removed and reinserted at 1, shifting the others right.
				if(button.getParent()==targetLayout && index!=-1){
					((ViewGroup) button.getParent()).removeView(button);
					targetLayout.addView(button, index);
				}
				else 
				{
					// In another container the placeholder moves to the child under the pointer,
					// or to the end when there is none. It is shown only if the button belongs
					// elsewhere.
					if (index != -1)
					{
						floating.setVisibility(button.getParent() != targetLayout ? View.VISIBLE : View.GONE);
						((ViewGroup) floating.getParent()).removeView(floating);
					}
					else
					{
						floating.setVisibility(button.getParent() != targetLayout ? View.VISIBLE : View.GONE);
						((ViewGroup) floating.getParent()).removeView(floating);
						index	= targetLayout.getChildCount();
					}
					targetLayout.addView(floating, index);

				}
				return true;
			// A drop that a layout took stays where ACTION_DROP put it (this event then carries no
			// point). Otherwise, if the point is over a child, the button moves there. It becomes
			// visible in every case, including a cancelled drag.
			case DragEvent.ACTION_DRAG_ENDED:

				// Every container that accepted ACTION_DRAG_STARTED receives this event, so this
				// block runs once per container.
				locX = (int) (loc[0] + event.getX());
				locY = (int) (loc[1] + event.getY());

				index = findChildIndexAt(ViewerSetupActivity.this,
						targetLayout, locX,
						locY);
				if(index!=-1 && !event.getResult())
				{
					((ViewGroup) button.getParent()).removeView(button);
					targetLayout.addView(button, index);
				}
				button.setVisibility(View.VISIBLE);
				return true;
			// Leaving a container clears its highlight and parks the hidden placeholder back in
			// the parent of allButtonsLayout.
			case DragEvent.ACTION_DRAG_EXITED:
				if (textTip)
					v.setBackgroundColor(Color.parseColor("#00aaaaaa"));
				((ViewGroup) floating.getParent()).removeView(floating);
				((ViewGroup) allButtonsLayout.getParent()).addView(floating);
				floating.setVisibility(View.GONE);
				return true;
			// A button from another container dropped over a child takes that child's index. A
			// drop on an empty spot, or anywhere in the button's own container, appends it at the
			// end. Example: a top-bar button dropped on pool child 2 becomes pool child 2.
			case DragEvent.ACTION_DROP:

				locX = (int) (loc[0] + event.getX());
				locY = (int) (loc[1] + event.getY());

				index = findChildIndexAt(ViewerSetupActivity.this,
						targetLayout, locX,
						locY);
				ViewGroup parent = (ViewGroup) button.getParent();
				if (index != -1 && parent != targetLayout)
				{
					parent.removeView(button);
				}
				else
				{
					parent.removeView(button);
					index = targetLayout.getChildCount();
				}
				targetLayout.addView(button, index);

				((ViewGroup) floating.getParent()).removeView(floating);
				((ViewGroup) allButtonsLayout.getParent())
						.addView(floating);
				// The placeholder is hidden and the button shown again wherever the button landed.
				floating.setVisibility(View.GONE);
				button.setVisibility(View.VISIBLE);
				if (textTip)
					v.setBackgroundColor(Color.parseColor("#00aaaaaa"));
				return true;
			}
			// Any other drag action is reported as not handled.
			return false;
		}
	}

	public static final class ButtonDragShadowBuilder
			extends
				View.DragShadowBuilder {
		public Drawable drawable;
		public CircleButton button;

		/**
		 * The icon is looked up from the CircleButton's icon resource with the view's theme.
		 */
		public ButtonDragShadowBuilder(View v) {
			super(v);
			button = (CircleButton) v;
			drawable = ResourcesCompat.getDrawable(v.getResources(),
					button.getIcon(), v.getContext().getTheme());
		}

		@Override
		public final void onProvideShadowMetrics(Point size, Point touch) {
			// The shadow has the view's size and is held at its centre: a 96x96 button gives touch
			// point (48, 48).
			int width = this.getView().getWidth();
			int height = this.getView().getHeight();
			drawable.setBounds(0, 0, width, height);
			size.set(width, height);
			touch.set(width / 2, height / 2);
		}

		@Override
		public final void onDrawShadow(Canvas canvas) {
			drawable.draw(canvas);
		}
	}
}
