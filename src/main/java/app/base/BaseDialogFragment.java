/*
 * Base dialog fragment that inflates a shared dialog frame, lets subclasses fill its content area
 * through onInflateContent, and sizes the frame from the theme's minimum dialog width fraction.
 * Instead of the window dim, it adds a tinted, clickable scrim to the host activity's decor view
 * on attach. The scrim is added at once if the decor is shown, otherwise after the next pre-draw.
 * On dismiss the scrim fades out and is removed. A touch on the root view dismisses the dialog
 * when it is cancelable.
 */
package app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.filesystem.AdvancedFilePicker;
import br.com.telbetix.leitor_manga.utils.Utils;

public class BaseDialogFragment extends DialogFragment {
	public static final int INITIAL_STATE = View.VISIBLE;
	public ViewGroup decorView;
	public FrameLayout scrim;
	public DismissCallback dismissCallback;

	/**
	 * File picker dialogs get the fixed layout in onCreateView.
	 */
	public boolean isFilePicker() {
		return this instanceof AdvancedFilePicker.FilePickerDialog;
	}
	/**
	 * Width is the screen width times the fraction from the major (landscape) or minor dimen. In
	 * portrait the vertical margin is half of the display height minus twice that width, applied
	 * only above 15 px. For example, width 1080 with fraction 0.65 gives 702, and height 2200
	 * gives (2200-1404)/2 = 398 px top and bottom. Landscape always uses 15 px. Any exception is
	 * shown as a toast.
	 */
	public final void applySizing(final View view) {
		try {
			FrameLayout c = (FrameLayout)view.findViewById(R.id.dialog_frame);
			 Resources resourcesx = getResources();
       		 TypedValue typedvalue = new TypedValue();
			 if(Utils.isLandscape(getContext())) 
			 	resourcesx.getValue(R.dimen.abc_dialog_min_width_major,typedvalue,true);
			 else
			 	resourcesx.getValue(R.dimen.abc_dialog_min_width_minor,typedvalue,true);
			 float portionX = typedvalue.getFraction(1.0F,1.0F);
			 FrameLayout.LayoutParams clu = (FrameLayout.LayoutParams)c.getLayoutParams();
			DisplayMetrics dm = new DisplayMetrics();
        	getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int w = dm.widthPixels,y=15;
			clu.width = (int)(w*portionX);
			if(Utils.isLandscape(getContext())) {
				clu.setMargins(0,y,0,y);
    		} else {
    			y = (int)(Utils.getDisplayMetricsSafe(getContext()).heightPixels-(w*portionX*2));
				y/=2;
    			if(y > 15) {
    				clu.setMargins(0,y,0,y);
    			}
    		}
		} catch(Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}
	public void onInflateContent(LayoutInflater layoutinflater, ViewGroup viewgroup) {

	}
	
	@Override
	public final void show(FragmentManager manager, String tag) {
		// Shows only when manager.findFragmentByTag(tag) is null, so repeated calls with one tag add a single
		// dialog. An IllegalStateException is printed, not thrown.
		if(manager.findFragmentByTag(tag)==null) {
			try {
				FragmentTransaction c = manager.beginTransaction();
				c.add(this,tag);
				c.commitAllowingStateLoss();
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Nothing happens without getContext(). The scrim is attached only when decorView is set.
	 */
	public final void addScrim() {
		if(getContext()!=null) {
	        scrim = new FrameLayout(getContext());
			scrim.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
			// Alpha 225 of 255 leaves the theme color mostly opaque; being clickable, the scrim
			// takes touches meant for views beneath it.
			scrim.setBackgroundColor(ColorUtils.setAlphaComponent(Utils.resolveThemeAttr(getContext(),R.attr.dialogOutColor),225));
			scrim.setClickable(true);
			if(decorView != null) {
				decorView.addView(scrim);
			}
		}
	}

	/**
	 * Removes itself on the first pre-draw and posts addScrim, so the scrim is added after the
	 * current draw pass.
	 */
	public final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public final boolean onPreDraw() {
			decorView.getViewTreeObserver().removeOnPreDrawListener(this);
			decorView.post(new Runnable() {
				@Override
				public final void run() {
					addScrim();
				}
			});
			return true;
		}
	};
	
	@Override
	public final void onAttach(Context activity) {
		super.onAttach(activity);
		if(activity instanceof Activity) {
			decorView = (ViewGroup)((Activity)activity).getWindow().getDecorView();
			// When the decor is already showing, the scrim is added now and faded in from 0;
			// otherwise it waits for preDrawListener and appears without a fade.
			if(decorView.isShown()) {
				addScrim();
				if(scrim!=null) {
					scrim.setAlpha(0.0f);
					Utils.animateAlpha(scrim,1.0f,null);
				}
			} else {
				decorView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			}
		}
	}

	@Override
	public final void onStart() {
		Dialog dialog = getDialog();
		if(dialog != null) {
			// The window dim is cleared; the scrim added in onAttach darkens the background
			// instead.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		super.onStart();
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		View decor = (View)view.findViewById(R.id.dialog_content);
		decor.setClipToOutline(true);
		// The listener removes itself on the first touch whether or not the dialog is cancelable,
		// so later touches never reach it.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent m) {
				v.setOnTouchListener(null);
				if(isCancelable()) {
					dismiss();
				}
				return true;
			}
		});
		applySizing(getView());
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		applySizing(getView());
    }
	@Override
	public final View onCreateView(LayoutInflater layoutinflater, ViewGroup container,Bundle bundle) {
		View view = getActivity().getLayoutInflater().inflate((isFilePicker() ? R.layout.alert_dialog_fragment_fixed : R.layout.alert_dialog_fragment),container,false);
		ViewGroup container_decor = (ViewGroup)view.findViewById(R.id.dialog_content);
		onInflateContent(layoutinflater,container_decor);
		View decor = (View)view.findViewById(R.id.dialog_frame);
		decor.setClipToOutline(true);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if(scrim!=null) {
			try {
				// The fade to 0 is handed a DismissRunnable, which removes the scrim from the
				// decor view.
				Utils.animateAlpha(scrim,0.0f,new DismissRunnable(this));
			} catch(Exception err){
				err.printStackTrace();
			}
		}
		if(dismissCallback!=null) {
			dismissCallback.onDismissed();
		}
		super.onDismiss(dialog);
	}

	@Override
	public final void onDetach() {
		// Drops any pending pre-draw listener, so a detached fragment does not add a scrim later.
		this.decorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
		super.onDetach();
	}
	
	public interface DismissCallback {
		void onDismissed();
	}
}
