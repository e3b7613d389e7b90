/*
 * Abstract base for menu fragments hosted in the main activity. Once the view exists, it hides the
 * fragment's menu_button on mid-size and tablet screens. It also attaches one shared click
 * listener to the activity's settings and about buttons. getHostActivity falls back to the tracked
 * current activity when the fragment is detached, and updateSlideView and getSecondMenu look views
 * up through it, so they still work after detachment while that activity is a FlexMainActivity.
 */
package app.library.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.util.ActivityTracker;
import br.com.telbetix.leitor_manga.FlexMainActivity;
import br.com.telbetix.leitor_manga.R;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.ContentSlideView;
import app.ui.listeners.ActionClickListener;

public abstract class BaseMenuFragment extends Fragment {

    public static final int REQUEST_CODE = 0;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, so this relies on onViewCreated
        // running while attached.
        if (Utils.isMidSizeScreen(requireActivity()) || Utils.isTablet(requireActivity())) {
            // Layouts without a menu_button are left unchanged.
            if (getView() != null && getView().findViewById(R.id.menu_button) != null)
                getView().findViewById(R.id.menu_button).setVisibility(View.GONE);
        }
        // One listener instance serves both buttons. The lookups search the activity rather than
        // this fragment's view, so the activity layout must contain both ids.
        View.OnClickListener listener = new ActionClickListener(this, 9);
        requireActivity().findViewById(R.id.btn_menu_settings).setOnClickListener(listener);
        requireActivity().findViewById(R.id.btn_menu_about).setOnClickListener(listener);
    }

    public abstract void selectDrawerItem(int menuItem);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public final void updateSlideView() {
        // Requires a host activity whose layout contains slide_view, as neither lookup is checked
        // for null.
        ContentSlideView slideView = (ContentSlideView)getHostActivity().findViewById(R.id.slide_view);
        slideView.close();
    }

    /**
     * When getActivity() returns null, falls back to the tracked current activity, but only if it is a
     * FlexMainActivity. Otherwise returns null.
     */
    public final FragmentActivity getHostActivity() {
        FragmentActivity host = getActivity();
        if (host == null) {
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            if (activity instanceof FlexMainActivity) {
                host = (FragmentActivity) activity;
            }
        }
        return host;
    }

    public final ViewGroup getSecondMenu() {
        // Returns null when no host activity can be found; otherwise the result is whatever
        // findViewById gives for drawer_second_menu, which may itself be null.
        if (getHostActivity() == null) return null;
        return (ViewGroup) getHostActivity().findViewById(R.id.drawer_second_menu);
    }
}
