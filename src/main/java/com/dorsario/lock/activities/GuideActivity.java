/*
 * Shows a swipeable onboarding sequence in a ViewPager with one page per entry of guideImages, and
 * leaves for the home screen from any page. The inline adapter inflates each page and wires both
 * its skip icon and its enter button to enterHome; only the last page shows the enter button
 * instead of the skip icon. A MorseIndicator is bound to the same pager, and a page-change
 * listener hides it on that last page. enterHome starts MainActivity without a transition and
 * finishes this activity, so back does not return to the guide.
 */
package com.dorsario.lock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorsario.component.views.CommonButton;
import com.dorsario.lock.fragments.GuideFragment;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.service.view.MorseIndicator;

/**
 * 新手引导页
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The pager's page count is this array's length, so with two entries the pages are 0 and 1 and
     * page 1 counts as the last.
     */
    final int[] guideImages = {R.drawable.guide_page_0, R.drawable.guide_page_1};
    final GuideFragment[] guideFragments = new GuideFragment[]{
            GuideFragment.newInstance(R.layout.layout_guide1),
            GuideFragment.newInstance(R.layout.layout_guide2),
            GuideFragment.newInstance(R.layout.layout_guide3),
            GuideFragment.newInstance(R.layout.layout_guide4),
    };
    /**
     * 更新提示文案
     */
    private String[] updatePrompts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        updatePrompts = new String[]{
                getString(R.string.update_prompt_1),
                getString(R.string.update_prompt_2),
                getString(R.string.update_prompt_3),
                getString(R.string.update_prompt_4),
                getString(R.string.update_prompt_5),
        };
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return guideImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the inflated page view itself as the key object, so
                // identity comparison is enough to match them.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The key object is the page view added in instantiateItem, so it can be cast and
                // removed directly.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final View view = LayoutInflater.from(container.getContext()).inflate(R.layout.guide_page_item, container, false);
                ImageView guideImage = (ImageView) view.findViewById(R.id.iv_guide_image);
                ImageView jumpView = (ImageView) view.findViewById(R.id.iv_jump);
                CommonButton enterButton = (CommonButton) view.findViewById(R.id.btn_enter);
                guideImage.setImageResource(guideImages[position]);
                jumpView.setOnClickListener(this::skipGuide);
                enterButton.setOnClickListener(this::enterApp);
                // Only the final page swaps the skip icon for the enter button: with two images,
                // page 0 shows skip and page 1 shows enter.
                if (position == getCount() - 1) {
                    jumpView.setVisibility(View.INVISIBLE);
                    enterButton.setVisibility(View.VISIBLE);
                } else {
                    jumpView.setVisibility(View.VISIBLE);
                    enterButton.setVisibility(View.INVISIBLE);
                }
                // The adapter must attach the page itself because inflate was called with
                // attachToRoot false.
                container.addView(view);
                return view;
            }

            final void skipGuide(View view) {
                enterHome();
            }

            final void enterApp(View view) {
                enterHome();
            }
        });
        final MorseIndicator indicator = (MorseIndicator) findViewById(R.id.morse_indicator);
        indicator.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the button swap in instantiateItem, so the indicator disappears on the
                // same page that offers the enter button; INVISIBLE keeps its space in the layout.
                if (position == guideImages.length - 1) {
                    indicator.setVisibility(View.INVISIBLE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    final void enterHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("open_door");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
        // Passing zero for both animations shows MainActivity with no transition, and finishing
        // afterwards removes the guide from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Any view that has the activity itself as its click listener also leaves the guide for
        // home.
        enterHome();
    }
}
