/*
 * Pops up a card for one discovered Bluetooth device showing its name, signal strength, key type
 * and pair state, and starts pairing when the halo button is tapped. showPairDialog reuses any
 * instance already registered under the class-name tag and stores the device and a cover flag in
 * its arguments. It shows the dialog only if it is not already added. onCreateDialog then builds a
 * KeyDialogHost from the layout, and initViews fills it in. A tap on the button or on the
 * background dismisses the card, but only the button passes the device on to pairing.
 */
package com.dorsario.lock.key;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.views.HaloButton;
import com.dorsario.lock.key.bean.DeviceBean;
import com.dorsario.lock.key.listeners.KeyDialogHost;
import com.dorsario.lock.lite.R;

public class KeyPairDialog extends DialogFragment implements
		View.OnClickListener {

	private DeviceBean deviceBean;

	private ImageView signalIcon;
	private TextView nameText;
	private ImageView typeIcon;
	private TextView typeText;
	private HaloButton pairButton;
	private TextView pairText;
	private ImageView backgroundView;

	public static void showPairDialog(FragmentManager fm, DeviceBean deviceBean, boolean cover) {
		final String TAG = KeyPairDialog.class.getSimpleName();
		Fragment pairDialog = fm.findFragmentByTag(TAG);
		KeyPairDialog tmp;
		if (pairDialog == null) {
			tmp = new KeyPairDialog();
		} else {
			tmp = (KeyPairDialog)pairDialog;
		}
		Bundle args = new Bundle();
		args.putBoolean("extra.cover", cover);
		args.putParcelable("extra.device", deviceBean);
		// setArguments throws IllegalStateException once the fragment is active. In that case the
		// exception is only printed and the earlier arguments remain in place.
		try {
			tmp.setArguments(args);
		} catch (IllegalStateException e) {
			System.out.println("fragment already active");
			e.printStackTrace();
		}

		// An instance that is already added is not shown a second time.
		if (!tmp.isAdded()) {
			tmp.show(fm, TAG);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		KeyDialogHost dialog = new KeyDialogHost(getActivity());

		View parent = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_key_pair_layout, null);

		initViews(parent);

		dialog.setContentView(parent);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	private void initViews(View parent) {
		this.deviceBean = getArguments().getParcelable("extra.device");

		signalIcon = (ImageView) parent.findViewById(R.id.iv_key_signal);
		nameText = (TextView) parent.findViewById(R.id.tv_key_name);
		pairButton = (HaloButton)parent.findViewById(R.id.halo_button);
		pairText = (TextView)parent.findViewById(R.id.tv_pair_key);
		typeText = (TextView) parent.findViewById(R.id.tv_key_type);
		typeIcon = (ImageView) parent.findViewById(R.id.iv_key_icon);
		backgroundView = (ImageView)parent.findViewById(R.id.iv_bg);

		pairButton.setOnClickListener(this);
		// A bonded device gets the paired text in white, with the button set to status 1 and
		// disabled. Other devices get status 0, which onClick reads back to tell the two cases
		// apart.
		if (this.deviceBean.isBounded) {
			pairText.setText(getActivity().getString(R.string.has_paired));
			pairText.setTextColor(getActivity().getResources().getColor(R.color.white));
			pairButton.setStatus(1);
			pairButton.setEnabled(false);
		} else {
			pairButton.setStatus(0);
		}

		parent.findViewById(R.id.iv_bg).setOnClickListener(this);
		parent.findViewById(R.id.ll_signal_layout).setVisibility(View.VISIBLE);
		// An rssi of 0 hides the whole signal row. Any other value picks an icon through
		// signalIconFor.
		if (deviceBean.rssi == 0) {
			parent.findViewById(R.id.ll_signal_layout).setVisibility(View.GONE);
		} else {
			signalIcon.setImageResource(signalIconFor(deviceBean.rssi));
		}
		nameText.setText(deviceBean.bluetoothName);

		// COMPANY and VILLAGE_PUBLIC share the gate label and icon. A type that matches no branch
		// falls back to the "other" label and icon.
		if (deviceBean.deviceType == DeviceBean.KeyType.COMPANY
				|| deviceBean.deviceType == DeviceBean.KeyType.VILLAGE_PUBLIC) {
			typeText.setText(R.string.key_cate_gate);
			typeIcon.setImageResource(R.drawable.ic_device_cate_gate);
		} else if (deviceBean.deviceType == DeviceBean.KeyType.FAMILY) {
			typeText.setText(R.string.key_cate_home);
			typeIcon.setImageResource(R.drawable.ic_device_cate_home);
		} else if (deviceBean.deviceType == DeviceBean.KeyType.VILLAGE) {
			typeText.setText(R.string.key_cate_village);
			typeIcon.setImageResource(R.drawable.ic_device_cate_village);
		} else if (deviceBean.deviceType == DeviceBean.KeyType.DISUO) {
			typeText.setText(R.string.device_cate_auto);
			typeIcon.setImageResource(R.drawable.ic_device_cate_garage);
		} else if (deviceBean.deviceType == DeviceBean.KeyType.HOTEL) {
			typeText.setText(R.string.device_cate_hotel);
			typeIcon.setImageResource(R.drawable.ic_device_cate_hotel);
		} else if (deviceBean.deviceType == DeviceBean.KeyType.ELEVATOR_IN) {
			typeText.setText(R.string.device_cate_elevator);
			typeIcon.setImageResource(R.drawable.dialog_open_tk_1);
		}else if (deviceBean.deviceType == DeviceBean.KeyType.TAlk) {
			typeText.setText(R.string.key_cate_talk);
			typeIcon.setImageResource(R.drawable.ic_device_cate_talk);
		} else {
			typeIcon.setImageResource(R.drawable.ic_device_cate_other);
			typeText.setText(getString(R.string.other));
		}

		// The cover flag picks a fixed opaque dark backdrop. Without it, a 10 percent transparent
		// color is used.
		if (getArguments().getBoolean("extra.cover")) {
			backgroundView.setBackgroundColor(Color.parseColor("#1F353F"));
		} else {
			backgroundView.setBackgroundColor(getResources().getColor(R.color.common_10_percent_transparent));
		}
	}

	/**
	 * Lower values give more bars. The bands are checked in rising order, so 70 maps to signal_4,
	 * 90 to signal_3, 100 to signal_2, and 110 or more to signal_1.
	 */
	private int signalIconFor(int rssi) {
		if (rssi < 80)
			return R.drawable.ic_key_signal_4;
		if (rssi < 95)
			return R.drawable.ic_key_signal_3;
		if (rssi < 110)
			return R.drawable.ic_key_signal_2;
		return R.drawable.ic_key_signal_1;
	}

	@Override
	public void onClick(View view) {
		// Clicks that arrive after the dialog has lost its activity are ignored.
		if (getActivity() == null)
			return;
		dismiss();
		if (view.getId() == R.id.halo_button) {
			// Status 1 is the bonded state set in initViews. In that state the host activity is
			// finished.
			if (pairButton.getStatus() == 1) {
				getActivity().finish();
			}

			SearchDeviceFragment searchFragment = null;
			try {
				// If the host is not a CommonFragmentActivity, or its fragment is not a
				// SearchDeviceFragment, the cast fails and searchFragment stays null. A null
				// returned by getFragment does the same. In either case the device goes to
				// KeyPairFragment.startPair instead.
				searchFragment = (SearchDeviceFragment) ((CommonFragmentActivity)getActivity()).getFragment();
			} catch (Exception e) {}
			if (searchFragment != null)
				searchFragment.startKeyPair(deviceBean);
			else
				KeyPairFragment.startPair(getActivity(), deviceBean);
		}
		onDestroy();
	}
}
