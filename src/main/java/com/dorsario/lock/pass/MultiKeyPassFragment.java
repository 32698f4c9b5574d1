/*
 * Shows each key category's section as a card stacked in a FrameLayout, placing cards by top
 * margin, and keeps the stack in step with the scan manager's listener callbacks. On view creation
 * it registers as the listener, covers the layout with a fading overlay, then scales in the two
 * menu buttons. Section callbacks insert, refresh, remove or reorder cards. Bluetooth on orders
 * them by section RSSI; otherwise location orders them by device RSSI or section time, and with
 * neither they go by section time. After each change scrollToCard stacks the selected card and
 * those before it from the top and collapses later ones at the bottom. The listener is cleared in
 * onPause and set again from onResume.
 */
package com.dorsario.lock.pass;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.mapapi.model.LatLng;
import com.github.florent37.viewanimator.ViewAnimator;
import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.helper.DensityUtils;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.key.utils.KeyShortcutHelper;
import com.dorsario.lock.library.scan.ScanDevice;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.SectionWrapKeys;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.pass.rssi.RssiHelper;
import com.dorsario.lock.pass.scan.ScanDeviceManager;
import com.dorsario.lock.pass.scan.SectionListener;
import com.dorsario.lock.pass.view.KeyCardView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiKeyPassFragment extends BaseFragment implements View.OnClickListener, SectionListener {

  /**
   * One KeyCardView per category; child order is display order, and selectedIndex indexes into it.
   */
  FrameLayout keyCardContainer;
  ImageView qrMenuButton;
  private View keyListMenuButton;
  private LayoutInflater mInflater;
  private PopupWindow popupWindow;

  ScanDeviceManager presenter;

  /**
   * Index of the expanded card; cards at or before it stack from the top, later ones collapse at
   * the bottom.
   */
  int selectedIndex = 0;

  private int initialIndex = 2;
  private int maxIndex = 3;

  final Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Set at construction, in onResume and in onPause; it picks the resume delay and blocks
   * shouldGoBack for one second after resume.
   */
  long lastResumeTime = System.currentTimeMillis();
  private Runnable refreshRunnable = new Runnable() {
    @Override
    public void run() {
      presenter.setListener(MultiKeyPassFragment.this);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    return inflater.inflate(R.layout.frag_pass_multi_key, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    keyCardContainer = (FrameLayout) view.findViewById(R.id.fl_key_list);

    presenter = ScanDeviceManager.getInstance(getContext());
    // Registers this fragment so section added, updated, removed and changed callbacks reach it.
    presenter.setListener(this);

    mInflater = LayoutInflater.from(getContext());

    View mAnimView = new View(getContext());
    // Given an id so removeAnimLayout can find and remove it later.
    mAnimView.setId(R.id.multi_pass_anim_layout);
    mAnimView.setBackgroundColor(getResources().getColor(R.color.card_key_color_bg));
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    ViewGroup parent = (ViewGroup) view;
    // 把全部布局遮住
    parent.addView(mAnimView, lp);

    // Fades the overlay from alpha 0.8 to 0 over 50 ms, but only once it has a height.
    ViewAnimator.animate(mAnimView).waitForHeight().onStop(MultiKeyStopCallback.create(this))
        .alpha(0.8F, 0).duration(50L).start();

    qrMenuButton = (ImageView) getView().findViewById(R.id.iv_menu_qr);
    qrMenuButton.setOnClickListener(this);

    keyListMenuButton = view.findViewById(R.id.iv_menu_keylist);
    keyListMenuButton.setOnClickListener(this);
  }

  /**
   * The isAdded guard covers the overlay animation ending after the fragment has been detached.
   */
  final void finishEnterAnimation() {
    if (!isAdded()) {
      return;
    }
    removeAnimLayout();
    animateMenuButtons();
  }

  private void removeAnimLayout() {
    // Looked up by id, so the call does nothing once the overlay is gone; finishEnterAnimation,
    // onPause and onDestroyView all call it.
    View mAnimView = getView().findViewById(R.id.multi_pass_anim_layout);
    if (mAnimView != null) {
      ((ViewGroup) getView()).removeView(mAnimView);
    }
  }

  private void animateMenuButtons() {
    com.github.florent37.viewanimator.AnimationBuilder menuAnimator = ViewAnimator.animate(qrMenuButton, keyListMenuButton);
    menuAnimator.onStart(MultiKeyStartCallback.create(this));
    menuAnimator.onStop(MultiKeyAttachCheckCallback.create(this));
    // Both buttons grow from 20% to full size over 200 ms.
    menuAnimator.scale(0.2F, 1.0F).duration(200L).start();
  }

  final void showMenuButtons() {
    qrMenuButton.setVisibility(View.VISIBLE);
    keyListMenuButton.setVisibility(View.VISIBLE);
  }

  final void checkAttached() {
    if (!isAdded()) {
      return;
    }
  }


  @Override
  public void onResume() {
    super.onResume();

    //延时
    mHandler.postDelayed(refreshRunnable,
        System.currentTimeMillis() - lastResumeTime > 8000 ? 1000 : 0);
    lastResumeTime = System.currentTimeMillis();
  }

  @Override
  public void onPause() {
    super.onPause();
    removeAnimLayout();
    // Drops every pending runnable, including refresh and scroll runnables, so none runs while
    // paused.
    mHandler.removeCallbacksAndMessages(null);

    // Callbacks stay off until refreshRunnable sets the listener again after resume.
    presenter.clearListener();

    lastResumeTime = System.currentTimeMillis();
  }

  @Override
  public void onDestroyView() {
    removeAnimLayout();
    super.onDestroyView();
  }

  private View createCardView(SectionWrapKeys sectionKeys) {
    KeyCardView cardView = new KeyCardView(this.getContext(), sectionKeys);

    cardView.setOnClickListener(MultiKeyCardClickListener.create(this));
    return cardView;
  }

  /**
   * Sets categoryClicked, so later reorders in onSectionsChanged scroll to the selected card
   * instead of the last one.
   */
  final void onItemClicked(View view) {
    categoryClicked = true;
    scrollToCard(view);
  }

  private void scrollToCard(final View view) {
    final int indexOfChild = keyCardContainer.indexOfChild(view);
    Log.e("MultiKeyPassFragment", "clickItemCategory: " + indexOfChild);
    Runnable showRunnable = new Runnable() {
      @Override
      public void run() {
        //== 0是开始加载的时候跳转到这个位置, 先延时再来跳一次
        if (keyCardContainer.getHeight() == 0) {
          mHandler.postDelayed(this, 50);
          return;
        }
        if (!isAdded()) {
          return;
        }

        final int count = keyCardContainer.getChildCount();
        int parentHeight = keyCardContainer.getHeight();
        Log.e("MultiKeyPassFragment", "parentHeight: " + parentHeight +
            " showIndex: " + indexOfChild);
        final int margin = (int) getResources().getDimensionPixelSize(R.dimen.key_card_margin_top);
        for (int i = 0; i < count; i++) {
          View cardView = keyCardContainer.getChildAt(i);
          // Gap left below card i when it is collapsed. For example, with margin 20 and count 3:
          // i=0 gives 67, i=1 gives 47, i=2 gives 27. The last card collapses lowest.
          int fOffset = (int) ((count - i - 1) * margin + 1.36 * margin);
          int topMargin;
          // Worked example: parentHeight 1000, margin 20, three cards, index 0 selected. Card 0
          // goes to top 0 with bottom padding 47, card 1 to 953 and card 2 to 973.
          if (indexOfChild < i) {
            topMargin = parentHeight - fOffset;
          } else {
            topMargin = margin * i;
            // The selected card gets bottom padding of fOffset minus margin so its content clears
            // the collapsed cards beneath it. The last card has nothing beneath it, so its padding
            // is zero.
            if (indexOfChild == i && i != count - 1) {
              ((KeyCardView) cardView).categoryRootLayout.setPadding(0, 0, 0, fOffset - margin);
            } else {
              ((KeyCardView) cardView).categoryRootLayout.setPadding(0, 0, 0, 0);
            }
          }
          int curMargin = ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams()).topMargin;
          Log.e("MultiKeyPassFragment", "run: i=" + i + ", topMargin=" + curMargin + ", animValue=" +
              topMargin);
          // Custom animation from the current top margin to the target over 180 ms.
          ViewAnimator.animate(cardView).custom(ViewAnimationCallback.create(cardView),
              curMargin, topMargin).duration(180L).start();
          // Assigned on each pass with the same value, so after the loop the clicked index is the
          // selection.
          selectedIndex = indexOfChild;
        }
      }
    };

    if (keyCardContainer.getHeight() == 0) {
      mHandler.postDelayed(showRunnable, 50);
    } else {
      mHandler.post(showRunnable);
    }
  }

  // 动画过程中更新卡片的topMargin
  static void setCardTopMargin(View cardView, View animatedView, float topMargin) {
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView
        .getLayoutParams();
    layoutParams.topMargin = (int) topMargin;
    cardView.setLayoutParams(layoutParams);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_menu_qr:
        ((MainActivity) getActivity()).openQrScanner();
        break;
      case R.id.iv_menu_keylist:
        showMenuPopup();
        break;
    }
  }

  private void showMenuPopup() {
    // A new PopupWindow each time; the field keeps the latest one so the item handlers and
    // shouldGoBack can dismiss it.
    View menuView = mInflater.inflate(R.layout.pp_menu_key, null);
    popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
        .LayoutParams.WRAP_CONTENT, true);
    menuView.findViewById(R.id.tv_my_keys).setOnClickListener(MultiKeyTextClickListener
        .create(this));
    menuView.findViewById(R.id.tv_key_list).setOnClickListener(MultiKeySwitchClickListener
        .create(this));
    menuView.findViewById(R.id.tv_key_quick).setOnClickListener(MultiKeyFooterClickListener
        .create(this));
    popupWindow.setTouchable(true);
    popupWindow.setOutsideTouchable(true);
    // A background drawable together with outside touchable lets a touch outside the popup close
    // it.
    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    popupWindow.showAsDropDown(keyListMenuButton, 0, DensityUtils.dp2px(getContext(), 0.0F));
  }

  final void onMyKeysClicked(View view) {
    popupWindow.dismiss();
    ((MainActivity) getActivity()).openKeyManage();
  }

  final void onKeyListClicked(View view) {
    popupWindow.dismiss();
    ((MainActivity) getActivity()).openKeyList();
  }

  final void onQuickKeyClicked(View view) {
    popupWindow.dismiss();
    // Adds a one-tap unlock shortcut to the launcher and logs an analytics event for it.
    KeyShortcutHelper.createOneKeyShortcut(getContext(), getString(R.string.key_lock));
    Analytics.logEvent(TerminusApplication.getInstance(), "Click_Pass", "创建一键开锁");
  }

  /**
   * Only onItemClicked sets it, and nothing here resets it, so after the first card click reorders
   * always scroll to the selected card.
   */
  boolean categoryClicked = false;

  private void addCardAt(int index, SectionWrapKeys sectionKeys) {
    int count = keyCardContainer.getChildCount();
    // An index equal to count appends (the -1 at addView); anything past count is logged and
    // ignored.
    if (index > count) {
      Log.e("MultiKeyPassFragment", "addCard: index error " + index + ", size: " + count);
      return;
    }

    // The new card starts with its top margin at the container's measured height, below the
    // visible stack. The runnable posted 150 ms later gets the count from before the insert and
    // the target index.
    int parentHeight = keyCardContainer.getMeasuredHeight();

    final View cardView = createCardView(sectionKeys); //最后新增的
    keyCardContainer.addView(cardView, index == count ? -1 : index);
    int topMargin = parentHeight;
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView
        .getLayoutParams();
    layoutParams.topMargin = topMargin;
    cardView.setLayoutParams(layoutParams);

    mHandler.postDelayed(MultiKeyShowRunnable.create(this, count, index), 150);
  }

  /**
   * Keeps the selection on the same card after an insert. For example, with card 2 selected, an
   * insert at section 1 moves the selection to 3. An index of 0 resets the selection to the first
   * card.
   */
  final void onCardIndexChanged(int index, int section) {
    if (index == 0) {
      selectedIndex = 0;
    } else if (section <= selectedIndex) {
      selectedIndex += 1;
    }
    Log.e("MultiKeyPassFragment", "addCard - ClickItemCategory" + selectedIndex);
    scrollToCard(keyCardContainer.getChildAt(selectedIndex));
  }

  private void removeCardAt(int index) {
    if (shouldGoBack() || !isAdded()) {
      return;
    }

    // The selected card slides down by the container height over 200 ms, and removal is left to
    // the dismiss callback.
    if (index == selectedIndex) {
      ViewAnimator.animate(keyCardContainer.getChildAt(selectedIndex))
          .translationY(keyCardContainer.getHeight())
          .duration(200L)
          .onStop(MultiKeyDismissCallback.create(MultiKeyPassFragment.this))
          .start();
    } else {
      keyCardContainer.removeViewAt(index);
      // Removing an earlier card shifts the selected one down by one: with card 3 selected,
      // removing card 1 selects card 2.
      if (index < selectedIndex) {
        selectedIndex--;
      }
      scrollToCard(keyCardContainer.getChildAt(selectedIndex));
    }
  }

  /**
   * Removes the selected card, then selects the one before it, or stays at 0. With card 2 selected
   * and removed, card 1 is selected.
   */
  final void removeSelectedCard() {
    if (!isAdded() || keyCardContainer == null || keyCardContainer.getChildAt
        (selectedIndex) == null) {
      return;
    }
    keyCardContainer.removeViewAt(selectedIndex);
    if (selectedIndex == 0) {
      scrollToCard(keyCardContainer.getChildAt(0));
    } else {
      scrollToCard(keyCardContainer.getChildAt(--selectedIndex));
    }
  }

  // 无key时，自动返回
  private boolean shouldGoBack() {
    // 恢复后1秒内不做判断
    if (System.currentTimeMillis() - lastResumeTime < 1000) {
      return false;
    }
    boolean flag = false;
    // Goes back when there are no sections, or when the one section holds no keys or a single key
    // that is not GATE. A single section with one GATE key, or with two or more keys, stays.
    Map<KeyCategory, SectionWrapKeys> mapKeys = presenter.getSections();
    if (mapKeys.size() == 0) {
      Log.w("MultiKeyPassFragment", "sections.size() == 0");
      flag = true;
    } else if (mapKeys.size() == 1) {
      Iterator<SectionWrapKeys> iterator = mapKeys.values().iterator();
      SectionWrapKeys sectionWrapKeys = iterator.next();
      List<WraperKey> keys = sectionWrapKeys.getWraperKeys();
      int keyCount = keys.size();
      if (keyCount <= 1) {
        if (keyCount != 1 || keys.get(0).getCategory() != KeyCategory.GATE) {
          Log.w("MultiKeyPassFragment", "Keys.size() <= 1");
          flag = true;
        }
      }
    }
    if (flag) {
      // The popup is closed before the parent, cast to MainPassFragment, refreshes its default
      // fragment and pops this one.
      if (popupWindow != null) {
        if (popupWindow.isShowing()) popupWindow.dismiss();
      }
      ((MainPassFragment) getParentFragment()).refreshDefaultPassFragment();
      ((MainPassFragment) getParentFragment()).popMultiKeyPassFragment();
      Log.w("MultiKeyPassFragment", "go back to pre view success");
    }
    return flag;
  }

  @Override
  public void onSectionUpdated(SectionWrapKeys sectionKeys) {
    // Only the first card whose category matches is refreshed, on the UI thread; a section with no
    // card is ignored.
    if (shouldGoBack()) return;

    int count = keyCardContainer.getChildCount();
    for (int index = 0; index < count; index++) {
      View child = keyCardContainer.getChildAt(index);
      KeyCardView cardView = (KeyCardView) child;
      if (cardView.getCategory() == sectionKeys.getCategory()) {
        if (getActivity() != null) {
          getActivity().runOnUiThread(MultiKeyRemoveRunnable.create(this, sectionKeys, child));
        }
        break;
      }
    }
  }

  /**
   * A section whose key list is empty loses its card through onCategoryRemoved; otherwise the card
   * shows the new section.
   */
  void updateSectionCard(SectionWrapKeys sectionKeys, View child) {
    // Keys为空的时候，删除对应的卡片
    if (sectionKeys.getWraperKeys().size() ==0) {
      Log.w("MultiKeyPassFragment", "onDeviceChange: invoke onRemoveSection");
      onCategoryRemoved(sectionKeys.getCategory());
    } else {
      ((KeyCardView)child).updateSection(sectionKeys);
    }
  }

  @Override
  public void onCategoryRemoved(KeyCategory category) {
    int count = this.keyCardContainer.getChildCount();
    for (int index = 0; index < count; index++) {
      // Only the first card with the category is removed.
      if (((KeyCardView) keyCardContainer.getChildAt(index)).getCategory() == category) {
        removeCardAt(index);
        break;
      }
    }
  }

  @Override
  public void onSectionAdded(SectionWrapKeys sectionKeys) {
    // Bluetooth is off here. A category that already has a card is handled as an update instead of
    // getting a second card.
    if (!OpenDoorChecker.isBluetoothEnabled()) {
      int count = keyCardContainer.getChildCount();
      for (int index = count - 1; index >= 0; index--) {
        if (((KeyCardView) this.keyCardContainer.getChildAt(index)).getCategory() == sectionKeys
            .getCategory()) {
          Log.w("MultiKeyPassFragment",
              "onAddSection: " + sectionKeys.getCategory().name() + " exits");
          onSectionUpdated(sectionKeys);
          return;
        }
      }
      LatLng latLng = ScanDeviceManager.getInstance(getContext()).getCurrentLocation();
      boolean hasGPS = OpenDoorChecker.isLocationEnabled(getContext()) && latLng != null;
      // Scanning from the last card back, the new card goes after the first card it should follow.
      // If the two device RSSIs differ by more than 100, that is a card with a stronger signal;
      // otherwise it is a card with an older section time. If none is found, it goes first.
      if (hasGPS) {
        for (int index = count - 1; index >= 0; index--) {
          View child = keyCardContainer.getChildAt(index);
          ScanDevice currentDevice = sectionKeys.getSectionDevice();
          ScanDevice childDevice = ((KeyCardView) child).getSectionWrapKeys().getSectionDevice();
          int currentDeviceRssi = currentDevice.getRssi();
          int childDeviceRssi = childDevice.getRssi();
          if (Math.abs(currentDeviceRssi - childDeviceRssi) > 100) {
            if (currentDeviceRssi < childDeviceRssi) {
              addCardAt(index + 1, sectionKeys);
              return;
            }
          } else {
            if (sectionKeys.getSectionTime()
                > ((KeyCardView) child).getSectionWrapKeys().getSectionTime()) {
              addCardAt(index + 1, sectionKeys);
              return;
            }
          }
        }
        addCardAt(0, sectionKeys);
      } else {
        // Without location, the new card goes after the last card with an older section time, so
        // section times rise from first to last, and the oldest stays at index 0.
        for (int index = count - 1; index >= 0; index--) {
          View child = keyCardContainer.getChildAt(index);
          SectionWrapKeys existKeys = ((KeyCardView) child).getSectionWrapKeys();
          if (sectionKeys.getSectionTime() > existKeys.getSectionTime()) {
            addCardAt(index + 1, sectionKeys);
            return;
          }
        }
        //最旧的
        addCardAt(0, sectionKeys);
      }
      return;
    }
    // Bluetooth is on. A duplicate category turns into an update, and otherwise every card's
    // section RSSI is collected to find the slot.
    int count = keyCardContainer.getChildCount();
    int[] rssis = new int[count];
    for (int index = 0; index < count; index++) {
      View child = keyCardContainer.getChildAt(index);
      if (((KeyCardView) child).getCategory() == sectionKeys.getCategory()) {
        Log.w("MultiKeyPassFragment",
            "onAddSection: " + sectionKeys.getCategory().name() + " exits");
        onSectionUpdated(sectionKeys);
        return;
      }
      rssis[index] = ((KeyCardView) child).getSectionWrapKeys().getSectionRssi();
    }

    Log.i("MultiKeyPassFragment", "onAddSection: " + Arrays.toString(rssis));

    // rssis is ordered strongest first, so the new card goes after every card whose RSSI is at
    // least its own. For example, inserting 5 into [8, 4, 2] gives index 1.
    int index = 0;
    while (index < count && rssis[index] >= sectionKeys.getSectionRssi()) {
      index++;
    }

    //FIXME 假设为有序正数
    if (index < 0) {
      index = -index - 1;
    }

    // Builds a readable RSSI list just for the log line below.
    StringBuilder str = new StringBuilder();
    str.append("[ ");
    for (int k = 0; k < rssis.length; k++) {
      str.append(rssis[k]).append(", ");
    }
    str.append("]");

    Log.i("MultiKeyPassFragment", "onAddSection index: " + index +
        " new section rssi " + sectionKeys.getSectionRssi() + " old group rssi " + str.toString());
    addCardAt(index, sectionKeys);
  }

  @Override
  public void onSectionsChanged() {
    // Rebuilds the card order from presenter.getSections(), reusing existing cards and creating
    // cards for new categories.
    if (shouldGoBack() || getContext() == null) {
      return;
    }

    boolean isChanged = false;

    Map<KeyCategory, SectionWrapKeys> mapKeys = presenter.getSections();
    ArrayList<KeyCategory> orders = new ArrayList<>(mapKeys.size());

    Map<KeyCategory, View> tempMap = new HashMap<>();

    KeyCategory selectedId = null;

    // Cards whose category is gone are dropped. The selected card's content is refreshed and its
    // category remembered, so the selection can follow it after reordering.
    for (int index = 0; index < keyCardContainer.getChildCount(); index++) {
      View child = keyCardContainer.getChildAt(index);
      KeyCardView cardView = (KeyCardView) child;// 原始卡片
      KeyCategory id = cardView.getCategory();// 原始ID
      if (!mapKeys.containsKey(id)) {
        isChanged = true;
        Log.w("MultiKeyPassFragment", "onSectionOrderChange: delete category " + id.name());
        continue;
      }
      if (selectedIndex == index) {
        cardView.updateSection(mapKeys.get(id));
        selectedId = id;
      }
      tempMap.put(id, child);
      orders.add(id);
    }

    // 多了或者没有更新
    for (KeyCategory key : mapKeys.keySet()) {
      if (!orders.contains(key)) {
        if (mapKeys.get(key).getWraperKeys().size() < 0) {
          continue;
        } else {
          isChanged = true;
          View keyCardView = createCardView(mapKeys.get(key));
          tempMap.put(key, keyCardView);
          orders.add(key);

          Log.w("MultiKeyPassFragment", "onSectionOrderChange: new category " + key.name());
        }
      }
    }

    int size = orders.size();

    //bubble 排序
    int errorValue = 0;
    boolean postionChange = false;
    boolean signalChange = false;
    if (OpenDoorChecker.isBluetoothEnabled()) {
      errorValue = RssiHelper.getError();
      signalChange = true;
    } else {
      LatLng latLng = ScanDeviceManager.getInstance(getContext()).getCurrentLocation();
      boolean hasGPS = OpenDoorChecker.isLocationEnabled(getContext()) && latLng != null;
      postionChange = hasGPS;
    }
    for (int i = 0; i < size; i++) {
      for (int j = i + 1; j < size; j++) {
        if (signalChange) {
          int iValue = mapKeys.get(orders.get(i)).getSectionRssi();
          int jValue = mapKeys.get(orders.get(j)).getSectionRssi();
          // With Bluetooth on, j moves ahead only if its RSSI beats i's by more than the error
          // tolerance. With a tolerance of 5 and i at -70, a j of -60 swaps but a j of -67 does
          // not.
          if (jValue > iValue + errorValue) {
            isChanged = true;
            Collections.swap(orders, i, j);
            continue;
          }
        } else {
          if (postionChange) {
            ScanDevice iDevice = mapKeys.get(orders.get(i)).getSectionDevice();
            ScanDevice jDevice = mapKeys.get(orders.get(j)).getSectionDevice();
            int iRssi = iDevice.getRssi();
            int jRssi = jDevice.getRssi();
            // With location, a device RSSI gap over 100 puts the stronger device first; a smaller
            // gap falls back to the older section time first.
            if (Math.abs(iRssi - jRssi) > 100) {
              if (jRssi > iRssi) {// 前面的小于后面的rssi
                isChanged = true;
                Collections.swap(orders, i, j);
                continue;
              }
            } else {
              long iSection = mapKeys.get(orders.get(i)).getSectionTime();
              long jSection = mapKeys.get(orders.get(j)).getSectionTime();

              if (jSection < iSection) {
                isChanged = true;
                Collections.swap(orders, i, j);
                continue;
              }
            }
          } else {
            long iSection = mapKeys.get(orders.get(i)).getSectionTime();
            long jSection = mapKeys.get(orders.get(j)).getSectionTime();
            if (jSection < iSection) {// 把旧的向后移动
              isChanged = true;
              Collections.swap(orders, i, j);
              continue;
            }
          }
        }
      }
    }

    // Children are re-added in the new order. The selection defaults to the last card, or follows
    // the previously selected category. After 100 ms it scrolls to the last card, or to the
    // selected one if a card was ever clicked.
    if (isChanged) {
      // 延迟更新列表
      Log.w("MultiKeyPassFragment", "onSectionOrderChange: change " + isChanged);
      selectedIndex = orders.size() - 1;
      keyCardContainer.removeAllViews();
      for (int index = 0; index < orders.size(); index++) {
        KeyCategory category = orders.get(index);
        View child = tempMap.get(category);
        keyCardContainer.addView(child);
        if (category == selectedId) selectedIndex = index;
      }
      Log.e("MultiKeyPassFragment", "onSectionOrderChange - ClickItemCategory" + selectedIndex);
      if (!categoryClicked) {
        mHandler.postDelayed(MultiKeyScrollToLastRunnable.create(this), 100);
      } else {
        mHandler.postDelayed(MultiKeyScrollToSelectedRunnable.create(this), 100);
      }
    } else {
      Log.d("MultiKeyPassFragment", "onSectionOrderChange: change " + isChanged);
    }
  }

  final void scrollToLastCard() {
    // Passes the last child to scrollToCard so it becomes the expanded card.
    View child = keyCardContainer.getChildAt(keyCardContainer.getChildCount() - 1);
    scrollToCard(child);
  }

  final void scrollToSelectedCard() {
    View child = keyCardContainer.getChildAt(selectedIndex);
    scrollToCard(child);
  }
}
