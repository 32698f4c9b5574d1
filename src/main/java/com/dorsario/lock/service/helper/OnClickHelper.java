/*
 * Routes a tap described by a ClickLink, with checks that run in order. A disable text shows a
 * toast and stops; a login flag on the link sends logged-out users to login. A link containing
 * "terminus" has its query parameters copied into a bundle and is dispatched through
 * LauncherActivity, while other links containing "http" open in a web view. ClickLink holds these
 * fields and writes itself to a Parcel.
 */
package com.dorsario.lock.service.helper;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dorsario.baselib.analytics.Analytics;
import com.dorsario.baselib.analytics.AnalyticsEvents;
import com.dorsario.baselib.util.UriBuilder;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.component.dialog.ToastUtils;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.login.LoginFragment;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.utils.PageActions;
import com.dorsario.lock.utils.RouteMapper;
import com.dorsario.lock.webkit.WebViewFragment;

import java.util.Set;

public class OnClickHelper {
    public static void handleClick(BaseFragment fragment, ClickLink link) {
        // The disable text wins over every other check, including the login requirement.
        if (!TextUtils.isEmpty(link.disableText)) {
            ToastUtils.show(link.disableText, fragment.getContext());
            return;
        }
        if (link.needLogin && !UserSession.isLoggedIn(fragment.getContext())) {
            LoginFragment.startLogin(fragment.getContext());
            return;
        }
        if (!TextUtils.isEmpty(link.link)) {
            // This is a substring test on the whole link and runs before the "http" test, so a web
            // address containing "terminus" anywhere takes this branch.
            if (link.link.contains("terminus")) {
                Uri uri = Uri.parse(link.link);
                Bundle bundle = new Bundle();
                // getQueryParameterNames throws on opaque URIs, so parameters are copied only for
                // hierarchical ones.
                if (uri.isHierarchical()) {
                    Set<String> pKeys = uri.getQueryParameterNames();
                    for (String key : pKeys) {
                        // For a repeated key, getQueryParameter gives the first value, so only
                        // that value lands in the bundle.
                        bundle.putString(key, uri.getQueryParameter(key));
                    }
                }
                boolean isLoggedIn = UserSession.isLoggedIn(fragment.getContext());
                // A missing needlogin parameter defaults to "0", and only the exact string "1"
                // demands login; for example, needlogin=true does not.
                String needLogin = bundle.getString("needlogin", "0");
                if (TextUtils.equals(needLogin, "1") && !isLoggedIn) {
                    LoginFragment.startLogin(fragment.getContext());
                } else {
                    bundle.putBoolean("custom_scheme", true);
                    // Only an exact "terminus" scheme is rewritten: the host is mapped to a path
                    // by RouteMapper and the raw query is appended again. Links that merely
                    // contain the word are dispatched unchanged.
                    if("terminus".equals(uri.getScheme())){
                        String fragmentName = uri.getHost();
                        String params =  uri.getQuery();
                        uri = UriBuilder.from(RouteMapper.toPath(fragmentName))
                                .appendQuery(params)
                                .build();
                    }

                    if (!TextUtils.isEmpty(link.messageId)) {
                        bundle.putString("MessageId", link.messageId);
                    }
                    // -1 is the field's default and marks an unset type, so the value is added
                    // only when a real type was set.
                    if (link.messageType != -1) {
                        bundle.putInt("MessageType", link.messageType);
                    }
                    if (!TextUtils.isEmpty(link.messageData)) {
                        bundle.putString("MessageData", link.messageData);
                    }
                    LauncherActivity.dispatchUri(uri, bundle,
                            fragment.getActivity().getIntent(), fragment.getActivity());

                    // After dispatch, a "/house_service" link also runs the page action and logs
                    // an analytics event. It uses the login state read before dispatch, and starts
                    // login instead if the user is logged out.
                    if(link.link.contains("/house_service")){
                        if(isLoggedIn) {
                            PageActions.perform(fragment,
                                    PageActions.HOUSE_SERVICE);
                            Analytics.trackEvent(fragment.getContext(),
                                    AnalyticsEvents.HOUSE_SERVICE_EVENT, AnalyticsEvents.HOUSE_SERVICE_LABEL);
                        }else {
                            LoginFragment.startLogin(fragment.getContext());
                        }
                    }
                }
            } else if (link.link.contains("http")) {
                WebViewFragment.launch(link.link, fragment.getContext());
            }
        }
    }

    public static class ClickLink implements Parcelable {
        public String link;
        public boolean needLogin;
        public String disableText;
        public String messageId;
        public int messageType = -1;
        public String messageData;

        public ClickLink() {
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them; changing the order
         * on either side shifts every later field.
         */
        protected ClickLink(Parcel in) {
            link = in.readString();
            needLogin = in.readByte() != 0;
            disableText = in.readString();
            messageId = in.readString();
            messageType = in.readInt();
            messageData = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(link);
            // The boolean is stored as a byte 1 or 0 and read back as true for any nonzero byte.
            dest.writeByte((byte) (needLogin ? 1 : 0));
            dest.writeString(disableText);
            dest.writeString(messageId);
            dest.writeInt(messageType);
            dest.writeString(messageData);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android's Parcelable mechanism finds this public static CREATOR field to rebuild
         * instances and arrays.
         */
        public static final Creator<ClickLink> CREATOR = new Creator<ClickLink>() {
            @Override
            public ClickLink createFromParcel(Parcel in) {
                return new ClickLink(in);
            }

            @Override
            public ClickLink[] newArray(int size) {
                return new ClickLink[size];
            }
        };
    }
}
