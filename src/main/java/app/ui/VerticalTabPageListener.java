package app.ui;

import androidx.viewpager.widget.ViewPager;

import br.com.telbetix.leitor_manga.views.widget.VerticalTabLayout;

public final class VerticalTabPageListener extends ViewPager.SimpleOnPageChangeListener {
    public final VerticalTabLayout tabLayout;

    public VerticalTabPageListener(VerticalTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    /**
     * Passes the position given to onPageSelected straight to the tab layout's selected index.
     */
    @Override
    public final void onPageSelected(int position) {
        tabLayout.setSelectedIndex(position);
    }
}
