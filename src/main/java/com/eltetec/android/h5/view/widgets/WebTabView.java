/*
 * Shows a row of tab titles above a ViewPagerCompat whose pages are WebAppFragments described by
 * TabInfo records. setTabs must run first: it builds the pager adapter, binds it to the pager and
 * fills the indicator, and addTab and setTabHidden then update the indicator's children and the
 * adapter's lists in step. The adapter keeps every tab in all and the non-hidden ones in visible,
 * and pager positions and indicator child indexes both count visible tabs. Pager scroll callbacks
 * pass a pixel offset to the indicator, which draws a sliding bar under the current tab, and
 * tapping a title selects its page.
 */
package com.eltetec.android.h5.view.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.android.R;
import com.eltetec.android.h5.view.WebAppFragment;
import com.eltetec.android.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class WebTabView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private WebTabPagerAdapter adapter;
    private TabViewIndicator indicator;
    private ViewPagerCompat viewPager;

    @SuppressWarnings("UnusedDeclaration")
    public WebTabView(Context context) {
        super(context);
        init();
    }

    public WebTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("UnusedDeclaration")
    public WebTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Replaces any earlier adapter, rebuilds the indicator from the visible tabs and selects the
     * first one; with an empty or all-hidden list no tab is selected.
     */
    public void setTabs(FragmentManager fm, List<TabInfo> tabs) {
        adapter = new WebTabPagerAdapter(fm, tabs);
        viewPager.setAdapter(adapter);
        indicator.initialTabs();
        if (adapter.getCount() > 0) {
            indicator.setCurrentTab(0);
        }
    }

    public int getTabCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * idx is a position among visible tabs, not an index into the full list.
     */
    public WebAppFragment getTabFragment(int idx) {
        if(adapter == null)
            return null;
        return (WebAppFragment)adapter.getItem(idx);
    }

    /**
     * Does nothing before setTabs. The indicator is updated before the adapter, so getCount still
     * returns the old count, which is the new tab's visible position: with 3 visible tabs the
     * title becomes child 3.
     */
    public void addTab(String id, String name, WebAppFragment fragment) {
        if(adapter != null){
            TabInfo tabInfo = new TabInfo();
            tabInfo.hidden = false;
            tabInfo.fragment = fragment;
            tabInfo.id = id;
            tabInfo.title = name;
            if (!tabInfo.hidden) {
                indicator.add(tabInfo, adapter.getCount());
            }
            adapter.addTab(tabInfo);
        }

    }

    /**
     * Requires setTabs to have been called; idx is the tab's index in all. An unknown id or an
     * unchanged state returns early. The indicator is changed first, and the adapter last, because
     * adapter.setTabHidden reads the selected fragment from the pager's current item.
     */
    public void setTabHidden(String id, boolean hidden) {
        int idx = adapter.indexOf(id);
        if (idx < 0) {
            return;
        }
        TabInfo tabInfo = adapter.getAllTabInfo(idx);
        if (tabInfo.hidden == hidden) {
            return;
        }
        if (hidden) {
            boolean flag = false;
            for (int i = 0; i < indicator.getChildCount(); i++) {
                View child = indicator.getChildAt(i);
                // The tag is the tab id set by TabViewIndicator.add, so this finds the title view
                // of the tab being hidden.
                if (child.getTag().equals(id)) {
                    indicator.removeViewAt(i);
                    flag = true;
                    break;
                }
            }
            if (flag) {
                indicator.invalidate();
            }
        } else {
            // position among visible tabs: skip hidden ones before it
            int visibleIndex = idx;
            // Only tabs before idx are counted, so the toggled tab's own flag does not matter yet;
            // with all indexes 0..3 and tab 1 hidden, showing tab 3 inserts its title at child 2.
            for (int i = 0; i < idx; i++) {
                if (adapter.getAllTabInfo(i).hidden) {
                    visibleIndex--;
                }
            }
            indicator.add(tabInfo, visibleIndex);
        }
        adapter.setTabHidden(idx, hidden);
    }


    /**
     * all holds every TabInfo in insertion order and visible holds the non-hidden ones in the same
     * order; every pager position indexes visible.
     */
    private class WebTabPagerAdapter extends FragmentPagerAdapter {

        private List<TabInfo> visible = new ArrayList<TabInfo>();
        private List<TabInfo> all = new ArrayList<TabInfo>();

        /**
         * Hidden flags are read once here; later changes go through setTabHidden or addTab.
         */
        private WebTabPagerAdapter(FragmentManager fm, List<TabInfo> list) {
            super(fm);
            all.addAll(list);
            for (TabInfo info : list) {
                if (!info.hidden) {
                    visible.add(info);
                }
            }
        }

        @Override
        public Fragment getItem(int i) {
            return visible.get(i).fragment;
        }

        @Override
        public int getCount() {
            return visible.size();
        }

        public TabInfo getTabInfo(int i) {
            return visible.get(i);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments by container id plus item id. The tab's place in
            // all keeps each fragment bound to its tab when positions shift as tabs are hidden or
            // shown; a host id is still 0 before the fragment is created.
            return all.indexOf(visible.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // A page moves to its tab's place in visible; a hidden tab's page is dropped.
            for (int i = 0; i < visible.size(); i++) {
                if (visible.get(i).getFragment() == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A hidden tab's fragment is already removed; detaching it as well would leave it
            // detached, and adding it again when it is shown would not attach it.
            if (((Fragment) object).isAdded()) {
                super.destroyItem(container, position, object);
            }
        }

        /**
         * A hidden tab joins only all, so the pager count does not change and no notify is needed.
         */
        public void addTab(TabInfo info) {
            all.add(info);
            if (!info.hidden) {
                visible.add(info);
                notifyDataSetChanged();
            }
        }

        /**
         * Linear scan returning the first match, so with duplicate ids only the earliest tab is
         * reachable; -1 when absent.
         */
        public int indexOf(String id) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id.equals(id)) {
                    return i;
                }
            }

            return -1;
        }

        public TabInfo getAllTabInfo(int i) {
            return all.get(i);
        }

        public void setTabHidden(int idx, boolean hidden) {
            // Needs a selected fragment attached to a FragmentManager, taken while the pager's
            // current item still indexes visible.
            FragmentManager fm = getSelectedFragment().getFragmentManager();
            TabInfo info = all.get(idx);
            info.hidden = hidden;

            // Rebuilding from all keeps visible in the same relative order as all, matching the
            // indicator's insertion by visibleIndex.
            visible.clear();
            for (int i = 0; i < all.size(); i++) {
                TabInfo tab = all.get(i);
                if (!tab.hidden) {
                    visible.add(tab);
                }
            }
            // The toggled tab's fragment is removed in either direction.
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(info.getFragment());
            ft.commit();
            // Runs the removal now, so by notifyDataSetChanged the fragment is no longer added;
            // destroyItem then skips it, and when the tab is shown again FragmentPagerAdapter
            // finds no fragment under its tag and adds the TabInfo's fragment afresh.
            fm.executePendingTransactions();

            notifyDataSetChanged();
        }
    }

    /**
     * Stacks the indicator (49dp), a 1dp line and the pager; the pager has height 0 and weight 1
     * so it takes the remaining space.
     */
    private void init() {
        setOrientation(VERTICAL);

        viewPager = new ViewPagerCompat(getContext());
        LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        viewPagerParams.weight = 1;
        viewPager.setLayoutParams(viewPagerParams);
        // FragmentPagerAdapter builds fragment tags from the container id, so the pager needs an
        // id before an adapter is set.
        viewPager.setId(R.id.viewpager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setDuplicateParentStateEnabled(true);


        indicator = new TabViewIndicator(getContext());

        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, BitmapUtil.dip2px(getContext(), 49));
        indicator.setBackgroundColor(0xffffffff);
        indicator.setLayoutParams(indicatorParams);

        View line = new View(getContext());
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, BitmapUtil.dip2px(getContext(), 1));
        line.setBackgroundColor(0x00ededed);
        line.setLayoutParams(lineParams);

        addView(indicator);
        addView(line);
        addView(viewPager);
        // Keeps up to 5 pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(5);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Converts page index plus offset into an absolute pixel scroll: width 1080, margin 0,
        // position 1, offset 540 gives 1620.
        indicator.onScrolled((viewPager.getWidth() + viewPager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * getCurrentItem indexes visible, so this returns the fragment of the page on screen.
     */
    public WebAppFragment getSelectedFragment() {
        if(adapter == null)
            return null;
        return (viewPager.getCurrentItem() >= 0) ? adapter.getTabInfo(viewPager.getCurrentItem()).getFragment() : null;
    }

    public String getSelectedTab() {
        if(adapter == null)
            return null;
        return (viewPager.getCurrentItem() >= 0) ? adapter.getTabInfo(viewPager.getCurrentItem()).getId() : null;
    }

    /**
     * One inflated title view per visible tab, with child index equal to visible position; also
     * draws the bar that follows the pager's scroll.
     */
    private class TabViewIndicator extends LinearLayout implements View.OnFocusChangeListener {

        private static final int FOOTER_COLOR = 0xffffc445;
        private static final float FOOTER_LINE_HEIGHT = 4.0f;
        private static final float FOOTER_TRIANGLE_HEIGHT = 10.0f;

        private Paint mPaintFooterLine;
        private Paint mPaintFooterTriangle;
        private Path mPath = new Path();
        private float mFooterLineHeight;
        private float mFooterTriangleHeight;
        private int mCurrentScroll = 0;
        private ColorStateList mTextColor;
        private float mTextSizeSelected;
        private float mTextSizeNormal;
        private LayoutInflater mInflater;

        private TabViewIndicator(Context context) {
            super(context);
            setFocusable(true);
            setOnFocusChangeListener(this);

            int footerColor = getResources().getColor(R.color.app_color);
            mTextColor = getResources().getColorStateList(R.color.tab_indicator_text);
            mTextSizeNormal = getResources().getDimension(R.dimen.navigationbar_txt);
            mTextSizeSelected = getResources().getDimension(R.dimen.navigationbar_txt);

            // These heights set where the bar sits: its bottom edge is mFooterLineHeight above the
            // view's bottom and it is mFooterTriangleHeight tall.
            mFooterLineHeight = BitmapUtil.dip2px(getContext(), 3);
            mFooterTriangleHeight = BitmapUtil.dip2px(getContext(), 4);
            initDraw(footerColor);
        }

        private void initDraw(int footerColor) {
            mPaintFooterLine = new Paint();
            mPaintFooterLine.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintFooterLine.setStrokeWidth(mFooterLineHeight);
            mPaintFooterLine.setColor(footerColor);

            mPaintFooterTriangle = new Paint();
            mPaintFooterTriangle.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaintFooterTriangle.setColor(footerColor);

            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The bar spans one tab width. scroll_x is the drag beyond the current page scaled from
         * page widths to tab widths; the indicator's width stands in for the pager's, as both
         * match the parent's width. Example: width 1080, 3 tabs, current 1, scroll 1620 gives
         * itemWidth 360 and scroll_x (1620-1080)/3 = 180, so the bar runs from 540 to 900.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn before setTabs.
            if(adapter == null)
                return;
            final int total = adapter.getCount();
            int itemWidth;
            float scroll_x;
            if (total != 0) {
                itemWidth = getWidth() / total;
                final int tabID = viewPager.getCurrentItem();
                // Integer arithmetic, so the division truncates before the value becomes a float.
                scroll_x = (mCurrentScroll - (getWidth() + viewPager.getPageMargin()) * tabID) / total;
            } else {
                itemWidth = getWidth();
                scroll_x = mCurrentScroll;
            }

            final int offset = 0;
            Path path = mPath;
            path.rewind();
            float left_x = viewPager.getCurrentItem() * itemWidth + offset + scroll_x;
            float right_x = (viewPager.getCurrentItem() + 1) * itemWidth - offset + scroll_x;
            float top_y = getHeight() - mFooterLineHeight - mFooterTriangleHeight;
            float bottom_y = getHeight() - mFooterLineHeight;
            // Draws a filled rectangle from top_y to bottom_y, shifted down by one pixel.
            path.moveTo(left_x, top_y + 1);
            path.lineTo(right_x, top_y + 1);
            path.lineTo(right_x, bottom_y + 1);
            path.lineTo(left_x, bottom_y + 1);
            path.close();
            canvas.drawPath(path, mPaintFooterTriangle);
        }


        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // If no scroll has been reported yet while the pager is past page 0, seed the scroll
            // so the bar starts under the current tab: width 1080 on page 2 gives 2160.
            if (mCurrentScroll == 0 && viewPager.getCurrentItem() != 0) {
                mCurrentScroll = (getWidth() + viewPager.getPageMargin()) * viewPager.getCurrentItem();
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

        }

        /**
         * Clears and re-adds the titles in visible order, so child indexes match pager positions.
         */
        private void initialTabs() {
            removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                TabInfo info = adapter.getTabInfo(i);
                add(info, i);
            }
        }

        private void setTabTextSize(View tab, boolean selected) {
            TextView tv = (TextView) tab.findViewById(R.id.tab_title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mTextSizeSelected : mTextSizeNormal);
        }

        /**
         * newIdx must be an existing child index. Every selected child is cleared first, then the
         * bar is redrawn for the new tab.
         */
        private void setCurrentTab(int newIdx) {
            // clear selection on tab(s)
            for (int i = 0; i < getChildCount(); ++i) {
                View v = getChildAt(i);
                if (v.isSelected()) {
                    v.setSelected(false);
                    setTabTextSize(v, false);
                }
            }
            View newTab = getChildAt(newIdx);
            newTab.setSelected(true);
            setTabTextSize(newTab, true);
            invalidate();
        }

        /**
         * The tag carries the id that setTabHidden uses to find this view. Inflating with this as
         * parent but not attaching gives LinearLayout params, which the cast below relies on;
         * addView then inserts at idx, shifting later titles right.
         */
        private void add(TabInfo info, final int idx) {
            View tabIndicator = mInflater.inflate(R.layout.title_flow_indicator_v2, this, false);
            tabIndicator.setTag(info.getId());

            TextView tv = (TextView) tabIndicator.findViewById(R.id.tab_title);

            if (mTextColor != null) {
                tv.setTextColor(mTextColor);
            }

            if (mTextSizeNormal > 0) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeNormal);
            }

            tv.setText(info.title);
            tabIndicator.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab's current place among the indicator's children, which mirror the
                    // visible tabs, so inserts and removals of other tabs are followed.
                    viewPager.setCurrentItem(indexOfChild(v), false);
                }
            });
            LayoutParams params = (LayoutParams) tabIndicator.getLayoutParams();
            params.gravity=Gravity.CENTER_VERTICAL;
            addView(tabIndicator, idx);
        }

        /**
         * h is the absolute pixel scroll from onPageScrolled, kept for the next onDraw.
         */
        public void onScrolled(int h) {
            mCurrentScroll = h;
            invalidate();
        }
    }

    /**
     * setHidden only sets the field; the pager and indicator follow a tab's hidden state only
     * through WebTabView.setTabHidden, addTab or setTabs.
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
