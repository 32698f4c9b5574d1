/*
 * Shows a list of images full screen in a swipeable pager, with a checkbox for the current image
 * and an OK button, and a tap on the image hides or shows the title and bottom bars. Both the
 * images and the selection come from SelectionManager.getInstance(this): the images through
 * getPreviewImages, which the picker fills before starting this screen, and the checked set
 * through getSelectedImages. The first page comes from the "position" extra. Toggling the checkbox
 * writes straight into the manager's selected list and the image's checked flag, and the screen
 * closes with RESULT_OK from OK or RESULT_CANCELED from back.
 */
package com.dorsario.component.imagepicker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dorsario.component.AppResources;
import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseActivity;
import com.dorsario.component.imagepicker.core.SelectionManager;
import com.dorsario.component.imagepicker.model.ImageEntry;
import com.dorsario.component.views.AppTitleBar;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, Animation.AnimationListener,
        CompoundButton.OnCheckedChangeListener, BackClickListener, PhotoViewAttacher.OnViewTapListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.activity_photopreview);

        titleBar = findViewById(AppResources.Id.titlebar);
        titleBar.setBackClickListener(this);
        // Enabled even with an empty selection, because onClick then selects the current image
        // itself.
        okButton = PhotoPickerActivity.createOkButton(titleBar, this);
        okButton.setEnabled(true);

        viewPager = findViewById(AppResources.Id.vp_base_app);
        bottomBar = findViewById(AppResources.Id.fl_bottom);
        photoCheckBox = (CheckBox) bottomBar.findViewById(AppResources.Id.cb_photo);

        okButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        photoCheckBox.setOnCheckedChangeListener(this);

        mInflater = LayoutInflater.from(this);

        topOutAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.anim_slide_top_out);
        topInAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.anim_slide_top_in);
        bottomInAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.anim_slide_bottom_in);
        bottomOutAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.anim_slide_bottom_out);
        // Each animation is linear, keeps its end state and reports to this activity, so
        // onAnimationEnd can clear it from its bar.
        setupAnimation(topOutAnim);
        setupAnimation(topInAnim);
        setupAnimation(bottomInAnim);
        setupAnimation(bottomOutAnim);

        Intent intent = getIntent();
        // loadImages needs the views and animations set up above; a launch without extras leaves
        // the pager with no adapter.
        loadImages(intent.getExtras());
    }

    private void setupAnimation(Animation animation) {
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        animation.setAnimationListener(this);
    }

    /**
     * An empty or missing preview list closes the screen with RESULT_CANCELED; otherwise the
     * "position" extra, default 0, picks the first page.
     */
    protected void loadImages(Bundle bundle) {
        if (bundle != null) {
            images = SelectionManager.getInstance(this).getPreviewImages();
            if (images != null && (!images.isEmpty())) {
                currentIndex = bundle.getInt("position", 0);
                updateTitle();
                showCurrentImage();
            } else {
                finishWithResult(RESULT_CANCELED);
            }
        }
    }

    protected void showCurrentImage() {
        // The adapter is attached after images is set, so it reports the full count before
        // setCurrentItem jumps to currentIndex.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // The listener is detached while the checkbox is synced to the image, so setChecked does
        // not run onCheckedChanged and alter the selection.
        photoCheckBox.setOnCheckedChangeListener(null);
        photoCheckBox.setChecked(images.get(currentIndex).isChecked());
        photoCheckBox.setOnCheckedChangeListener(this);
        // With nothing selected the OK button keeps the plain label set by createOkButton.
        if (!SelectionManager.getInstance(this).getSelectedImages().isEmpty() ) {
            okButton.setText(String.format("%s(%d/%d)",
                    getString(AppResources.StringRes.ok), SelectionManager.getInstance(this).getSelectedImages().size(), SelectionManager.getInstance(this).getMaxCount()));
        }
    }

    @Override
    public void onClick(View v) {
        // OK with an empty selection first checks the current image, which through
        // onCheckedChanged adds it if addSelection accepts it. runOnUiThread is called from the
        // click handler, already on the UI thread, so the Runnable runs immediately.
        if(SelectionManager.getInstance(this).getSelectedImages().isEmpty()){
            photoCheckBox.setChecked(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishWithResult(RESULT_OK);
                }
            });
        } else  {
            finishWithResult(RESULT_OK);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentIndex still holds the page being left when resetZoom runs, so that page returns
        // to scale 1; then the checkbox is resynced without firing onCheckedChanged and the title
        // updated.
        resetZoom(currentIndex);
        currentIndex = position;
        photoCheckBox.setOnCheckedChangeListener(null);
        photoCheckBox.setChecked(images.get(currentIndex).isChecked());
        photoCheckBox.setOnCheckedChangeListener(this);
        updateTitle();
    }

    /**
     * Shows a 1-based counter: index 2 of 5 images reads 3/5.
     */
    protected void updateTitle() {
        titleBar.setTitle((currentIndex + 1) + "/"
                + images.size());
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        // Each tap toggles both bars together; visibility is set right after each animation
        // starts, and barsHidden records which way the next tap goes.
        if (!barsHidden) {
            titleBar.startAnimation(topOutAnim);
            bottomBar.startAnimation(bottomOutAnim);
            titleBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            barsHidden = true;
        } else {
            titleBar.startAnimation(topInAnim);
            bottomBar.startAnimation(bottomInAnim);
            titleBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            barsHidden = false;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // All four animations report here, so any animation that is not one of the top ones is
        // treated as a bottom one and cleared from the bottom bar.
        if (animation == topOutAnim || animation == topInAnim) {
            titleBar.clearAnimation();
        } else {
            bottomBar.clearAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ImageEntry image = images.get(currentIndex);
        if (isChecked) {
            // If addSelection refuses the image, unchecking the box re-enters this method with
            // isChecked false, which removes the image from the selected list, clears its flag and
            // updates the label before this call returns.
            if (!SelectionManager.getInstance(this).addSelection(image)) {
                buttonView.setChecked(false);
                return;
            } else {
                image.setChecked(isChecked);
            }
        } else {
            SelectionManager.getInstance(this).getSelectedImages().remove(image);
            image.setChecked(isChecked);

        }
        // Same format as the picker's updateOkButton, e.g. the ok text followed by (2/9); an empty
        // selection restores the plain ok label.
        if (SelectionManager.getInstance(this).getSelectedImages().isEmpty()) {
            okButton.setText(AppResources.StringRes.ok);
        } else {
            okButton.setText(String.format("%s(%d/%d)", getString(AppResources.StringRes.ok), SelectionManager.getInstance(this).getSelectedImages().size(), SelectionManager.getInstance(this).getMaxCount()));
        }
    }

    /**
     * Finds the page by the position string tagged in createPage; a page the pager has already
     * destroyed is not found and is skipped.
     */
    private void resetZoom(int index) {
        if (pagerAdapter != null) {
            View pageView = viewPager.findViewWithTag(String.valueOf(index));
            if (pageView != null) {
                PhotoView photoView = (PhotoView) pageView.findViewById(AppResources.Id.pic_photo);
                if (photoView != null) {
                    photoView.setScale(1f, true);
                }
            }
        }
    }

    /**
     * Sets only a result code; the selection itself stays in SelectionManager for the picker to
     * read.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        super.finish();
    }

    /**
     * Cancelling makes the picker refresh its grid from the manager instead of finishing.
     */
    @Override
    public boolean onBackClick() {
        finishWithResult(RESULT_CANCELED);
        return false;
    }

    private ViewPager viewPager;
    private Button okButton;
    private CheckBox photoCheckBox;
    private AppTitleBar titleBar;
    private View bottomBar;
    private LayoutInflater mInflater;
    /**
     * Index into images of the page shown; drives the checkbox, the title and the zoom reset.
     */
    private int currentIndex;
    private List<ImageEntry> images;
    private Animation topInAnim, topOutAnim, bottomInAnim, bottomOutAnim;
    private boolean barsHidden;

    /**
     * Builds each page on demand from images; getCount is 0 while images is null.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        public View createPage(ViewGroup container, int position) {
            RelativeLayout v = (RelativeLayout) mInflater.inflate(AppResources.Layout.img_browser_item_layout, null);
            // The tag lets resetZoom find this page by its position.
            v.setTag(String.valueOf(position));
            PhotoView pic = v.findViewById(AppResources.Id.pic_photo);

            pic.setOnViewTapListener(PhotoPreviewActivity.this);
            Glide.with(getApplicationContext())
                    .load("file://" + images.get(position).getPath())
                    .dontAnimate()
                    .into(pic);
            container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is returned as its own key object, so an identity check matches them.
            return view == object;
        }
    };
}
