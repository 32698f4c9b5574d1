/*
 * Lets the user pick photos from device albums in a grid, with a slide-in album list, a camera
 * cell, a preview screen and an OK button that returns the choice. onCreate resets and obtains a
 * SelectionManager, registers itself as its album-load callback and starts loading; onAlbumsLoaded
 * then fills the grid with the first album and the album list with all of them. Checkbox taps in
 * the grid go through canSelect into the manager's selected list, and updateOkButton mirrors its
 * size on the OK and preview buttons. Preview and camera screens are started for a result, and
 * onActivityResult either refreshes the grid's checked state or finishes with the selection under
 * the "photos" extra.
 */
package com.dorsario.component.imagepicker.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsario.component.AppResources;
import com.dorsario.component.base.BackClickListener;
import com.dorsario.component.base.BaseActivity;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.component.helper.PermissionHelper;
import com.dorsario.component.imagepicker.core.AlbumLoadCallback;
import com.dorsario.component.imagepicker.core.PhotoLoaderUtil;
import com.dorsario.component.imagepicker.core.SelectionManager;
import com.dorsario.component.imagepicker.model.AlbumEntry;
import com.dorsario.component.imagepicker.model.ImageEntry;
import com.dorsario.component.imagepicker.model.PickerConfig;
import com.dorsario.component.views.AppTitleBar;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PhotoPickerActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        BackClickListener, AlbumLoadCallback,
        PhotoItem.SelectionListener, PhotoItem.ItemClickListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Inflates the OK button, disabled until something is selected, and adds it to the title bar
     * vertically centred at the normal button height; the preview screen reuses it too. It carries
     * the right_nav_bar_item id, which onClick matches to finish with the selection.
     */
    public static Button createOkButton(AppTitleBar titleBar, Context context) {
        Button button;
        button = (Button) LayoutInflater.from(context).inflate(AppResources.Layout.photo_green_button, null);
        button.setId(AppResources.Id.right_nav_bar_item);
        button.setText(AppResources.StringRes.ok);
        button.setEnabled(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(AppResources.DimenRes.btn_height_normal));
        params.gravity = Gravity.CENTER_VERTICAL;
        titleBar.addTitleExtendView(button, params);
        return button;
    }

    /**
     * Path read from the "output" extra; forwarded to the camera screen, and used as the new
     * photo's path when a camera result carries no data URI.
     */
    protected String outputPath;
    /** 如果PhotoPicker由相机界面跳转而来，点击相机时直接退出即可 */
    protected String source;

    /**
     * Album whose photos fill the grid; set in onAlbumsLoaded and onItemClick, and read when a
     * grid cell is tapped to map positions to photos.
     */
    protected AlbumEntry currentAlbum;

    private GridView photoGrid;
    private ListView albumList;
    private Button okButton;
    private TextView albumNameView, previewButton;
    private RelativeLayout albumPanel;

    private Animation albumPanelInAnim, albumPanelOutAnim;

    private PhotoGridAdapter photoAdapter;
    private AlbumListAdapter albumAdapter;

    private List<AlbumEntry> albums;
    private SelectionManager selectionManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layout.activity_photoselector);

        // release() runs before getInstance(this) and again in onDestroy, bracketing the manager's
        // use to this activity's lifetime.
        SelectionManager.release();
        selectionManager = SelectionManager.getInstance(this);
        // Registering the callback before loadAlbums is called below lets onAlbumsLoaded reach
        // this activity.
        selectionManager.setAlbumLoadCallback(this);

        Intent intent = getIntent();
        // Without extras the manager's max count is left untouched and outputPath and source stay
        // null; with extras but no "key_max", the limit becomes 10.
        if (intent.getExtras() != null) {
            selectionManager.setMaxCount(intent.getIntExtra("key_max", 10));
            outputPath = intent.getStringExtra("output");
            source = intent.getStringExtra("entry");
        }

        AppTitleBar titleBar = findViewById(AppResources.Id.titlebar);
        titleBar.setTitle(getPickerTitle());
        titleBar.setBackClickListener(this);
        okButton = createOkButton(titleBar, this);
        // Subclasses decide through isOkButtonShown; the single-photo picker hides the button.
        if (isOkButtonShown()) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }
        photoGrid = findViewById(AppResources.Id.gv_photos_ar);
        albumList = findViewById(AppResources.Id.lv_ablum_ar);
        albumNameView = findViewById(AppResources.Id.tv_album_ar);
        previewButton = findViewById(AppResources.Id.tv_preview_ar);
        albumPanel = findViewById(AppResources.Id.layout_album_ar);

        // 阻止点击穿透底部的toolbar
        findViewById(AppResources.Id.layout_toolbar_ar).setClickable(true);
        // Same pattern for the preview button through isPreviewShown.
        if (isPreviewShown()) {
            previewButton.setVisibility(View.VISIBLE);
        } else {
            previewButton.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(this);
        albumNameView.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        albumPanel.setOnClickListener(this);

        // This activity is passed as both listeners, so taps on photos, the camera cell and
        // checkboxes come back to onItemClick2, onCameraClick and canSelect.
        photoAdapter = new PhotoGridAdapter(this, new ArrayList<>(), PhotoLoaderUtil.getLoader(this), this, this);
        photoGrid.setAdapter(photoAdapter);

        // The album list starts empty and is filled by onAlbumsLoaded.
        albumAdapter = new AlbumListAdapter(getApplicationContext(), new ArrayList<>());
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(this);
        // Results arrive in onAlbumsLoaded. Loading starts before the permission check below, and
        // onPermissionsGranted starts it again once read access is granted.
        selectionManager.loadAlbums(new PickerConfig());

        albumPanelInAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.anim_slide_bottom_in);
        albumPanelOutAnim = AnimationUtils.loadAnimation(this, AppResources.AnimRes.anim_slide_bottom_out);

        // 没有存储权限时：小米机型提示去设置页开启，其它机型直接申请权限
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (isMiuiDevice()) {
                CustomDialog.showSettingsDialog(this, "请开启存储相关的权限，否则无法使用相关功能");
            } else {
                // The permission callbacks below ignore the request code, so they react the same
                // way to any grant or denial.
                PermissionHelper.requestPermission(this, 102, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Matches on the model string alone: it must start with "MI " including the space, or with the
     * second prefix, so a model like "MIXED" does not match.
     */
    private boolean isMiuiDevice() {
        return Build.MODEL != null
                && (Build.MODEL.startsWith("MI ") || Build.MODEL.startsWith("Redmi"));
    }

    /**
     * Title hook; SinglePhotoPickerActivity overrides it with its own string.
     */
    protected String getPickerTitle() {
        return getString(AppResources.StringRes.photo_picker_title);
    }

    /**
     * Read once in onCreate; returning false hides the OK button.
     */
    protected boolean isOkButtonShown() {
        return true;
    }

    /**
     * Returns the path under the "croper" extra with RESULT_OK; reached only from a RESULT_OK
     * reply to RQEUEST_CODE_CROP.
     */
    private void finishWithCrop(String path) {
        Intent intent = new Intent();
        intent.putExtra("croper", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: OK finishes, the album name toggles the panel, preview opens the
        // current selection at index 0, and a tap on the panel's own background closes it.
        if (v.getId() == AppResources.Id.right_nav_bar_item) {
            finishWithSelection();
        } else if (v.getId() == AppResources.Id.tv_album_ar) {
            toggleAlbumPanel();
        } else if (v.getId() == AppResources.Id.tv_preview_ar) {
            // A new ArrayList is passed, so the preview pages over a list separate from the
            // selected list, which the preview edits as boxes are toggled.
            openPreview(new ArrayList<>(selectionManager.getSelectedImages()), 0);
        } else if (v.getId() == AppResources.Id.layout_album_ar) {
            hideAlbumPanel();
        }
    }

    /**
     * Read once in onCreate; returning false hides the preview button.
     */
    protected boolean isPreviewShown() {
        return true;
    }

    /**
     * SinglePhotoPickerActivity overrides this to return false.
     */
    protected boolean isAlbumPickerEnabled() {
        return true;
    }

    /**
     * Request codes telling camera, preview and crop replies apart in onActivityResult.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_PREVIEW = 2;
    private static final int RQEUEST_CODE_CROP = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // 相机界面返回时，需要添加该图片到候选
            if (resultCode == RESULT_OK) {
                // A returned data URI overrides outputPath; otherwise the path sent to the camera
                // screen is used.
                if (data.getData() != null) {
                    outputPath = data.getData().getPath();
                }
                ImageEntry image = new ImageEntry(outputPath);
                // If addSelection accepts the new photo the picker finishes at once with the whole
                // selection; if it returns false, the picker stays open.
                if (selectionManager.addSelection(image)) {
                    finishWithSelection();
                }
            }
        } else if (requestCode == REQUEST_CODE_PREVIEW) {
            // A cancelled preview may have changed selections, so each visible PhotoItem re-reads
            // its checked state and the labels are recomputed; RESULT_OK from the preview's OK
            // button finishes the picker.
            if (resultCode != RESULT_OK) {
                int firstPosition = photoGrid.getFirstVisiblePosition();
                int lastPosition = photoGrid.getLastVisiblePosition();
                // Children are indexed from 0 while grid positions start at firstPosition, so i
                // covers last minus first plus one children; visible positions 12 to 20 give
                // children 0 to 8.
                for (int i = 0, num = lastPosition - firstPosition; i <= num; i++) {
                    View c = photoGrid.getChildAt(i);
                    if (c instanceof PhotoItem) {
                        ((PhotoItem) c).refreshCheckedState();
                    }
                }
                updateOkButton();
            } else {
                finishWithSelection();
            }
        } else if (requestCode == RQEUEST_CODE_CROP) {
            if (resultCode == RESULT_OK) {
                finishWithCrop(data.getStringExtra("croper"));
            }
        }
    }

    /**
     * An empty selection returns RESULT_CANCELED with no data; otherwise the selected list goes
     * back as the "photos" extra.
     */
    private void finishWithSelection() {
        if (selectionManager.getSelectedImages().isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("photos", selectionManager.getSelectedImages());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * The image list reaches the preview through setPreviewImages, which the preview reads back
     * with getPreviewImages; only the start index travels in the intent as "position".
     */
    private void openPreview(List<ImageEntry> images, int index) {
        selectionManager.setPreviewImages(images);

        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        Intent intent = new Intent(this, PhotoPreviewActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    /**
     * Only GONE counts as hidden; any other visibility makes a tap close the panel.
     */
    private void toggleAlbumPanel() {
        if (albumPanel.getVisibility() == View.GONE) {
            showAlbumPanel();
        } else {
            hideAlbumPanel();
        }
    }

    private void showAlbumPanel() {
        albumPanel.setVisibility(View.VISIBLE);
        albumPanel.startAnimation(albumPanelInAnim);
    }

    private void hideAlbumPanel() {
        albumPanel.setVisibility(View.GONE);
        albumPanel.startAnimation(albumPanelOutAnim);
    }

    @Override
    public void onItemClick2(int position) {
        // 有拍照入口时，第一个格子是相机，照片下标需减一
        int index = currentAlbum.hasCameraEntry() ? position - 1
                : position;
        // The preview gets the album's full photo list and pages through all of it from the tapped
        // photo; with a camera cell, grid position 3 opens photo index 2.
        openPreview(currentAlbum.getPhotos(), index);
    }

    /**
     * Returns false only when addSelection returns false, skipping the label refresh. Unchecking
     * removes the image from the selected list directly, and each accepted change refreshes the
     * button labels.
     */
    @Override
    public boolean canSelect(ImageEntry e, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!selectionManager.addSelection(e)) {
                return false;
            }
        } else {
            selectionManager.getSelectedImages().remove(e);
        }
        updateOkButton();
        return true;
    }

    /**
     * With 3 of at most 9 selected, OK shows the ok text followed by (3/9) and preview shows (3);
     * with none, both go back to plain labels and are disabled.
     */
    private void updateOkButton() {
        if (selectionManager.getSelectedImages().isEmpty()) {
            okButton.setText(AppResources.StringRes.ok);
            okButton.setEnabled(false);
            previewButton.setEnabled(false);
            previewButton.setText(getString(AppResources.StringRes.preview));
        } else {
            okButton.setEnabled(true);
            okButton.setText(String.format("%s(%d/%d)", getString(AppResources.StringRes.ok),
                    selectionManager.getSelectedImages().size(), selectionManager.getMaxCount()));
            previewButton.setEnabled(true);
            previewButton.setText(String.format("%s(%d)", getString(AppResources.StringRes.preview),
                    selectionManager.getSelectedImages().size()));
        }
    }

    @Override
    public void onCameraClick() {
        // 如果是相机打开的，直接退出即可
        if ("camera".equals(source)) {
            finish();
        } else {
            try {
                Bundle bundle = new Bundle();
                // outputPath is forwarded only when set; "entry" is the same key this activity
                // reads into source, here set to "photopicker".
                if (outputPath != null) {
                    bundle.putString("output", outputPath);
                }
                bundle.putString("entry", "photopicker");
                Intent intent;
                intent = CommonFragmentActivity.createIntent(this, bundle, CameraTakePhotoFragment.class);
                // The reply comes back in onActivityResult under REQUEST_CODE_CAMERA.
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } catch (ActivityNotFoundException e) {
                // not handle if found no camera app handler
            }
        }
    }

    /**
     * Back first closes an open album panel; only when the panel is not VISIBLE does the activity
     * handle back normally.
     */
    @Override
    public void onBackPressed() {
        if (albumPanel.getVisibility() == View.VISIBLE) {
            hideAlbumPanel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Picking the album that is already checked only closes the panel. Otherwise exactly the
     * tapped album is checked, the list redraws, the name label and grid switch to its imageList
     * and the grid scrolls to the top.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideAlbumPanel();
        AlbumEntry album = (AlbumEntry) parent.getItemAtPosition(position);
        if (!album.isChecked()) {
            currentAlbum = album;
            for (int i = 0; i < parent.getCount(); i++) {
                AlbumEntry e = (AlbumEntry) parent.getItemAtPosition(i);
                if (i == position) {
                    e.setChecked(true);
                } else {
                    e.setChecked(false);
                }
            }
            albumAdapter.notifyDataSetChanged();
            albumNameView.setText(currentAlbum.getName());
            ArrayList<ImageEntry> photos = currentAlbum.imageList;
            photoAdapter.setItems(photos);
            photoGrid.smoothScrollToPosition(0);
        }
    }

    /**
     * The first album becomes current, is checked and gets the camera cell through addCameraPhoto,
     * which the hasCameraEntry offset in onItemClick2 depends on. With an empty list the grid
     * keeps its items and only the album list is set.
     */
    @Override
    public void onAlbumsLoaded(List<AlbumEntry> albums) {
        this.albums = albums;
        if (this.albums.size() > 0) {
            currentAlbum = this.albums.get(0);
            currentAlbum.setChecked(true);
            currentAlbum.addCameraPhoto();
            photoAdapter.setItems(currentAlbum.imageList);
        }
        albumAdapter.setItems(this.albums);
    }

    /**
     * The field is nulled before release so onPermissionsGranted, which checks it, skips reloading
     * after destruction.
     */
    @Override
    protected void onDestroy() {
        selectionManager = null;
        SelectionManager.release();
        super.onDestroy();
    }

    /**
     * Title-bar back finishes without setting a result, unlike the OK path.
     */
    @Override
    public boolean onBackClick() {
        finish();
        return true;
    }


    /**
     * Reloads albums once storage access is granted, unless onDestroy has already cleared the
     * manager.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted
        if (selectionManager != null) {
            selectionManager.loadAlbums(new PickerConfig());
        }
    }

    /**
     * Any denial, whatever the request code, shows the same settings dialog used in onCreate.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        CustomDialog.showSettingsDialog(this, "请开启存储相关的权限，否则无法使用相关功能");
    }
}
