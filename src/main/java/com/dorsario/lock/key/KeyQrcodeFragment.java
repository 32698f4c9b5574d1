/*
 * Shows a key's name and a QR code of its pairing URI, both built from the KeyBean passed in the
 * arguments under "extra_key". launch puts the key into a title-bar activity. onViewCreated builds
 * the URI and posts subscribeTask with KeyQrcodeGenerateCall and KeyQrcodeBitmapAction.
 * generateQrcode draws the bitmap at the ImageView's width at that moment, and showQrcode puts it
 * into the view.
 */
package com.dorsario.lock.key;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.base.TitleBarFragmentActivity;
import com.dorsario.component.qrcode.QrCodeUtils;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;
import com.google.zxing.WriterException;

/**
 * The pairing QR code of a lock: scanning it in the app opens terminus://pair_lock with the
 * lock's MAC and name, which pairs the scanning phone with that lock.
 */
public class KeyQrcodeFragment extends BaseFragment {

    private ImageView qrcodeView;
    private KeyBean key;

    public static void launch(Activity activity, KeyBean key) {
        Bundle args = new Bundle();
        // The key is required: onViewCreated reads it back under this same name and uses it
        // without a null check.
        args.putParcelable("extra_key", key);
        activity.startActivity(TitleBarFragmentActivity.createIntent(activity,
                activity.getString(R.string.key_menu_qrcode), args, KeyQrcodeFragment.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_key_qrcode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        key = getArguments().getParcelable("extra_key");
        qrcodeView = (ImageView) view.findViewById(R.id.iv_key_qrcode);
        ((TextView) view.findViewById(R.id.tv_key_name)).setText(key.name);
        // Uri.Builder percent-encodes both query values, so a MAC with colons or a name with
        // spaces stays intact; for example, "Front Door" becomes "Front%20Door".
        String content = new Uri.Builder().scheme("terminus").authority("pair_lock")
                .appendQueryParameter("mac", key.mac)
                .appendQueryParameter("name", key.name)
                .build().toString();
        // The view is measured first, so the code is drawn at its real size.
        qrcodeView.post(() -> subscribeTask(KeyQrcodeGenerateCall.create(this, content),
                KeyQrcodeBitmapAction.create(this), null));
    }

    final Bitmap generateQrcode(String content) throws WriterException {
        if (getActivity() == null) {
            // A detached fragment yields a null bitmap instead of drawing one.
            return null;
        }
        // Before the view is laid out its width is 0; the code is then drawn at 600 px.
        int size = qrcodeView.getWidth() > 0 ? qrcodeView.getWidth() : 600;
        return QrCodeUtils.createQrCode(content, size, size);
    }

    final void showQrcode(Bitmap bitmap) {
        qrcodeView.setImageBitmap(bitmap);
    }
}
