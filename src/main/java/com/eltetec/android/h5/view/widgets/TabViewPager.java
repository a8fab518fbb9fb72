/*
 * Combines a tab strip and a fragment pager so that web-app fragment tabs can be listed, added,
 * hidden and shown again by id. The adapter keeps two lists, both in tab order: all holds every
 * tab, and visible holds only the tabs not hidden. Pager positions index visible. To hide or show
 * a tab, the code first updates the strip, working out the strip position from all, then the
 * adapter rebuilds visible, removes the tab's fragment and notifies the pager. setTabs must run
 * first: addTab is ignored until it has created the adapter, and the other tab methods rely on
 * that adapter.
 */
package com.eltetec.android.h5.view.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.WebAppFragment;

import java.util.ArrayList;
import java.util.List;

public class TabViewPager extends LinearLayout {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private WebPagerAdapter pagerAdapter;

    public TabViewPager(Context context) {
        super(context);
        initView();
    }

    public TabViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TabViewPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the tab layout into this view itself, so the strip and the pager become its
     * children.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.tab_viewpager, this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    /**
     * A null or empty list changes nothing. Each tab gets a strip entry titled from its TabInfo
     * before the strip is linked to the pager, and an offscreen limit equal to the tab count keeps
     * the other pages' fragments retained.
     */
    public void setTabs(FragmentManager fm, List<TabInfo> tabInfos) {
        if (tabInfos == null || tabInfos.isEmpty()) {
            return;
        }
        pagerAdapter = new WebPagerAdapter(fm, tabInfos);
        viewPager.setAdapter(pagerAdapter);
        for (TabInfo tabInfo : tabInfos) {
            tabLayout.addTab(tabLayout.newTab().setText(tabInfo.getTitle()));
        }
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(tabInfos.size());
    }

    /**
     * Counts visible tabs only, and returns 0 before setTabs.
     */
    public int getTabCount() {
        return pagerAdapter == null ? 0 : pagerAdapter.getCount();
    }

    /**
     * Does nothing for an unknown id or a tab already in the requested state. The strip changes
     * before the adapter, because the adapter's update reads the selected fragment.
     */
    public void setTabHidden(String tabId, boolean hidden) {
        int indexInAll = pagerAdapter.indexOf(tabId);
        if (indexInAll < 0) {
            return;
        }

        TabInfo tabInfo = pagerAdapter.getAllTabInfo(indexInAll);
        if (tabInfo.hidden == hidden) {
            return;
        }

        // 位置要减去前面已隐藏的标签数
        int insertIndex = indexInAll;
        // Example: with tabs A, B, C and D where B is hidden, hiding D gives indexInAll 3 and
        // insertIndex 2, so strip entry 2 is removed.
        for (int i = 0; i < indexInAll; i++) {
            if (pagerAdapter.getAllTabInfo(i).hidden) {
                insertIndex--;
            }
        }
        if (hidden) {
            tabLayout.removeTabAt(insertIndex);
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(tabInfo.getTitle()), insertIndex);
        }

        this.pagerAdapter.setTabHidden(indexInAll, hidden);
    }

    /**
     * Maps the pager's current item through visible, so the id is that of a shown tab; returns
     * null before setTabs.
     */
    public String getSelectedTab() {
        return pagerAdapter == null ? null : pagerAdapter.visible.get(viewPager.getCurrentItem()).getId();
    }

    /**
     * Appends the tab to the end of the strip and of both adapter lists, always as shown.
     */
    public void addTab(String tabId, String tabName, WebAppFragment fragment) {
        if (pagerAdapter != null) {
            TabInfo tabInfo = new TabInfo();
            tabInfo.hidden = false;
            tabInfo.fragment = fragment;
            tabInfo.id = tabId;
            tabInfo.title = tabName;
            tabLayout.addTab(tabLayout.newTab().setText(tabInfo.getTitle()));
            this.pagerAdapter.addTab(tabInfo);
        }
    }

    /**
     * The position counts visible tabs, not all tabs.
     */
    public WebAppFragment getTabFragment(int position) {
        return (WebAppFragment) pagerAdapter.getItem(position);
    }

    public WebAppFragment getSelectedFragment() {
        return pagerAdapter == null ? null : (WebAppFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    /**
     * Pager positions index visible, while all keeps every tab so that a returning hidden tab gets
     * back its place in the order.
     */
    class WebPagerAdapter extends FragmentPagerAdapter {
        private List<TabInfo> visible = new ArrayList<>();
        private List<TabInfo> all = new ArrayList<>();

        private WebPagerAdapter(FragmentManager fm, List<TabInfo> tabInfos) {
            super(fm);
            // Copies the given list, so later changes to the caller's list do not reach the
            // adapter.
            this.all.addAll(tabInfos);
            for (TabInfo tabInfo : tabInfos) {
                if (!tabInfo.hidden) {
                    this.visible.add(tabInfo);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            return visible.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return visible.size();
        }

        /**
         * Tags a page's fragment by its tab's place in all, so a fragment stays bound to its tab
         * when positions shift as tabs are hidden or shown.
         */
        @Override
        public long getItemId(int position) {
            return all.indexOf(visible.get(position));
        }

        /**
         * A page moves to its tab's place in visible; a hidden tab's page is dropped.
         */
        @Override
        public int getItemPosition(Object object) {
            for (int i = 0; i < visible.size(); i++) {
                if (visible.get(i).getFragment() == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        /**
         * A hidden tab's fragment is already removed; detaching it as well would leave it
         * detached, and adding it again when it is shown would not attach it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (((Fragment) object).isAdded()) {
                super.destroyItem(container, position, object);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return visible.get(position).getTitle();
        }

        /**
         * Searches all, hidden tabs included, and returns the first match, or -1 when none
         * matches.
         */
        public int indexOf(String tabId) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id.equals(tabId)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Notifies the pager only when the new tab is visible, because only then does the page
         * count change.
         */
        private void addTab(TabInfo tab) {
            this.all.add(tab);
            if (!tab.hidden) {
                this.visible.add(tab);
                notifyDataSetChanged();
            }
        }

        /**
         * Takes an index into all, sets the tab's flag and rebuilds visible from all so that it
         * keeps the tab order. The tab's fragment is then removed from its manager in either
         * direction. On notify, getItemPosition drops that page when the tab is hidden; when the
         * tab is shown, the pager instantiates its page again.
         */
        private void setTabHidden(int tabIndex, boolean hidden) {
            // Needs a selected fragment that is attached to a FragmentManager, taken while the
            // pager's current item still indexes visible.
            FragmentManager fm = getSelectedFragment().getFragmentManager();
            TabInfo tab = all.get(tabIndex);
            tab.hidden = hidden;
            visible.clear();
            for (int i = 0; i < all.size(); i++) {
                TabInfo allTab = all.get(i);
                if (!allTab.hidden) {
                    visible.add(allTab);
                }
            }
            // executePendingTransactions runs the removal before the pager is notified.
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(tab.getFragment());
            ft.commit();
            fm.executePendingTransactions();
            notifyDataSetChanged();
        }

        private TabInfo getAllTabInfo(int i) {
            return all.get(i);
        }
    }

    /**
     * One tab: an id for lookup, a title for the strip, a hidden flag that decides membership in
     * visible, and the fragment shown as its page.
     */
    public static class TabInfo {
        private String id;
        private String title;
        private boolean hidden;
        private WebAppFragment fragment;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public WebAppFragment getFragment() {
            return fragment;
        }

        public void setFragment(WebAppFragment fragment) {
            this.fragment = fragment;
        }
    }
}
