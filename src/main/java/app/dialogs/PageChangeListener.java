package app.dialogs;

import androidx.viewpager.widget.ViewPager;

/**
 * Holds the pager so page-selected callbacks can be passed back to it. The other callbacks do
 * nothing.
 */
public final class PageChangeListener implements ViewPager.i_2 {

    public final ViewPager pager;

    public PageChangeListener(ViewPager pager){
        this.pager = pager;
    }

    @Override
    public void a(int position, float positionOffset) {

    }

    @Override
    public void b(int state) {

    }

    @Override
    public void c(int position) {
        // Passes the reported position back to the same pager, with false as the second argument.
        this.pager.x(position, false);
    }
}
