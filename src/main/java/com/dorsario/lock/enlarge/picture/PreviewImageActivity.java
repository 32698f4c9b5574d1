/*
 * A full-screen pager of zoomable images. onCreate reads the start index, the ImageInfo list and
 * the isRepair flag from the launching Intent, and the inner adapter then builds one PhotoView per
 * page. Each page loads its url through Glide and uses the DrawableCache entry for the raw url as
 * a placeholder. Tapping an image or pressing back closes the screen with the same fade-out
 * animation, and onDestroy empties the shared cache.
 */
package com.dorsario.lock.enlarge.picture;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorsario.component.base.BaseFragmentActivity;
import com.dorsario.component.views.HackyViewPager;
import com.dorsario.lock.enlarge.model.ImageInfo;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.views.pageindicator.CirclePageIndicator;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewImageActivity extends BaseFragmentActivity {

    private HackyViewPager viewPager;
    private CirclePageIndicator indicator;
    private ArrayList<ImageInfo> imageInfos;
    private ImagePagerAdapter adapter;
    //isRepair判断是否是维修记录中的图片
    private boolean isRepair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an "index" extra, the pager opens on the first image.
        int position = getIntent().getIntExtra("index", 0);
        // The list must be present and non-null, because its size is read right after the layout
        // is set.
        imageInfos = getIntent().getParcelableArrayListExtra("data");
        //用于维修记录中，其图片url没有后缀_l
        isRepair=getIntent().getBooleanExtra("isRepair",true);
        setContentView(R.layout.activity_browseimage);
        viewPager = (HackyViewPager) findViewById(R.id.bi_viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.cpi_indicator);
        if (imageInfos.size()==1){//加载一张图的时候不显示指示器
            indicator.setVisibility(View.GONE);
        }
        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // The indicator is bound only after the adapter is set, so it can read the page count from
        // the pager.
        indicator.setViewPager(viewPager);
        // The start page is set last, once the pager has an adapter; with no adapter the position
        // could not be applied.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.narrow_fade_out);
    }

    @Override
    protected void onDestroy() {
        // Clearing the cache here empties the singleton for the whole process, not just for this
        // screen.
        DrawableCache.getInstance().clear();
        super.onDestroy();
    }

    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned PhotoView is also the key object: isViewFromObject matches it by
            // identity, and destroyItem removes it from the container.
            return createPageView(container, position);
        }

        @Override
        public int getCount() {
            return imageInfos.size();
        }

        public View createPageView(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());

            // isRepair defaults to true, so the url is used as it is. When isRepair is false, "_l"
            // is added, for example "img/42" becomes "img/42_l". The placeholder lookup below
            // still uses the url without the suffix.
            String imagrUrl= isRepair?imageInfos.get(position).url:imageInfos.get(position).url+"_l";

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // 以缓存中的drawable作为图片加载前的显示
            Glide.with(PreviewImageActivity.this)
                    .load(imagrUrl)
                    .placeholder(DrawableCache.getInstance().getDrawable(imageInfos.get(position).url))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(photoView);

            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v1) {
                    // A tap closes the screen in the same way as onBackPressed, with the same exit
                    // animation.
                    finish();
                    overridePendingTransition(0, R.anim.narrow_fade_out);
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
