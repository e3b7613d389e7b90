/*
 * Listens for pager page selection and sets the pager to the selected page without a scroll
 * animation. Scroll progress and scroll-state events are ignored.
 */
package app.dialogs;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    public final ViewPager pager;

    public PageChangeListener(ViewPager pager){
        this.pager = pager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        this.pager.setCurrentItem(position, false);
    }
}
