/*
 * Shows a three-page swipeable guide in a ViewPager, with a row of indicator dots and a button
 * whose label reads skip or start. The inner adapter builds each page's GuideFragment from a
 * string resource and a drawable name chosen by position. Its setPrimaryItem hook runs as the
 * shown page settles, and it relabels the button and recolours the dots. Tapping the button stores
 * "stampIsChecked" as true in the "cache_set" shared preferences through the static editor in
 * Consts, then closes with a fade. Back also closes with a fade but writes nothing.
 */
package net.brirabex.nscitizen.Guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brirabex.nscitizen.Common.Consts;
import net.brirabex.nscitizen.Common.ParseJson;
import net.brirabex.nscitizen.R;

public class GuideFragmentActivity extends FragmentActivity implements View.OnClickListener {
    ParseJson pj;
    Consts consts;
    RelativeLayout guide_wrap;
    LinearLayout guide_close, guide_paging_wrap, never_open;
    /**
     * getCount returns this value, so it must match the positions getItem handles, which are 0 to
     * 2.
     */
    int NUM_PAGES = 0;
    TextView stamp_guide_never;
    private int currentPage = 0;

    /**
     * getItem overwrites guide_img and guide_content on every call, so they hold the values of the
     * page built last.
     */
    String
            guide_title,
            guide_img,
            guide_content,
            guide_subcontent;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_stamp_guide);

        pj = new ParseJson(getApplicationContext());
        consts = new Consts(getApplicationContext());

        intent = getIntent();

        // This is set before the adapter is attached below, because the pager asks getCount for
        // the page total.
        NUM_PAGES = 3;

        //프리퍼런스 초기화
        Consts.cache_set = getSharedPreferences("cache_set", MODE_PRIVATE);
        // The editor lives in a static field of Consts, so onClick can write through it later. The
        // preferences must be set up before any click.
        Consts.cache_set_editor = Consts.cache_set.edit();

        guide_wrap          = findViewById(R.id.guide_wrap);
        guide_paging_wrap   = findViewById(R.id.guide_paging_wrap);
        never_open          = findViewById(R.id.never_open);
        stamp_guide_never   = findViewById(R.id.stamp_guide_never);
        mPager              = findViewById(R.id.guideviewPager);
        mPagerAdapter       = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        never_open.setOnClickListener(this);
        
        mPager.setBackground(consts.layoutMask(R.drawable.layout_radius5_rectangle_white));
        // Clipping to the outline makes the pager's pages follow the shape of the background
        // drawable set just above.
        mPager.setClipToOutline(true);
    }

    @Override
    public void onClick(View view) {
        // never_open is the only view registered with this listener.
        if (view.getId() == R.id.never_open) {
            intent = new Intent();
            Consts.cache_set_editor.putBoolean("stampIsChecked", true);
            // commit writes the flag synchronously, so it is saved before the activity finishes.
            Consts.cache_set_editor.commit();
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }
    }

    /**
     * A pager adapter that shows the guide pages as GuideFragment objects, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            GuideFragment guideFragment = new GuideFragment();
            // The position picks the text and the drawable name. For example, position 2 gives
            // stamp_guide_content4 and "bg_stamp_guide3".
            switch (position) {
                case 0:
                    guide_content = getResources().getText(R.string.stamp_guide_content1).toString();
                    guide_img = "bg_stamp_guide1";
                    break;
                case 1:
                    guide_content = getResources().getText(R.string.stamp_guide_content2).toString();
                    guide_img = "bg_stamp_guide2";
                    break;
                case 2:
                    guide_content = getResources().getText(R.string.stamp_guide_content4).toString();
                    guide_img = "bg_stamp_guide3";
                    break;
            }

            return GuideFragment.newInstance(position, guide_title, guide_img, guide_content, guide_subcontent);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            int page;
            currentPage = position;
            // With 3 pages, position 2 is the last one and gets the "stamp_guide_start" label.
            // Positions 0 and 1 get "stamp_guide_skip".
            if(currentPage == mPagerAdapter.getCount() - 1) {
                stamp_guide_never.setText(consts.stringToresource("stamp_guide_start","string"));
            } else {
                stamp_guide_never.setText(consts.stringToresource("stamp_guide_skip","string"));
            }
            // Every dot is first reset to deep green, 10dp square with a 7dp left margin, so the
            // previously current dot loses its white colour.
            for(page=0;page<mPagerAdapter.getCount();page++){
                ImageView childView =  new ImageView(GuideFragmentActivity.this.getApplicationContext());
                // 점은 페이지마다 한 번만 붙인다
                if (guide_paging_wrap.getChildCount() <= page) guide_paging_wrap.addView(childView);
                guide_paging_wrap.getChildAt(page).setBackgroundResource(R.drawable.layout_circle_deepgreen);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(consts.calculateDp(10), consts.calculateDp(10) );
                lp.setMargins(consts.calculateDp(7), 0, 0, 0);
                guide_paging_wrap.getChildAt(page).setLayoutParams(lp);
            }
            // Only the current dot turns white. For example, position 1 leaves dots 0 and 2 green
            // and makes dot 1 white.
            guide_paging_wrap.getChildAt(position).setBackgroundResource(R.drawable.layout_circle_white);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(consts.calculateDp(10), consts.calculateDp(10) );
            lp.setMargins(consts.calculateDp(7), 0, 0, 0);
            guide_paging_wrap.getChildAt(position).setLayoutParams(lp);
        }

    }
    @Override
    public void onBackPressed() {
        // Going back does not write "stampIsChecked", unlike the button in onClick.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
