/*
 * Receives a door-open action and push-service broadcasts, picking the branch from the action
 * string. When logged in, a registration ID is bound to the account through the API. A custom
 * message with an extras JSON has its numeric "NewSendType" read; handleCode turns that code into
 * counters, preferences and bus events, then sendNotification maps the same code to a destination
 * intent shown as a notification. A forced logout goes through logoutAndShowAlert: it shows a
 * dialog that can't be dismissed on the top activity, or records a kickout flag, and
 * onLoginAlertConfirmed runs when that dialog is confirmed.
 */
package com.dorsario.lock.jpush;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.reactive.RxSchedulers;
import com.dorsario.baselib.utils.ActivityUtils;
import com.dorsario.baselib.utils.RandomUtils;
import com.dorsario.component.base.CommonFragmentActivity;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.component.dialog2.CustomDialog;
import com.dorsario.lock.AppPreferences;
import com.dorsario.lock.db.DaoManager;
import com.dorsario.lock.db.dao.DBAnnounce;
import com.dorsario.lock.db.dao.DBAnnounceDao;
import com.dorsario.lock.message.event.MessageEvent;
import com.dorsario.lock.activities.LauncherActivity;
import com.dorsario.lock.prefs.MessageCountStore;
import com.dorsario.lock.notification.DoorOpener;
import com.dorsario.lock.home.MainActivity;
import com.dorsario.lock.key.results.CodeResult;
import com.dorsario.lock.key.results.ProgressResult;
import com.dorsario.lock.key.results.VillageListResult;
import com.dorsario.lock.lite.R;
import com.dorsario.lock.login.UserSession;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.setting.securitysetting.gesture.fragment.VerificationGesturePasswordFragment;
import com.dorsario.lock.setting.securitysetting.number.fragment.VerificationNumberPasswordFragment;
import com.dorsario.lock.user.UserInfo;
import com.dorsario.lock.user.legacy.UserLogoutEvent;
import com.dorsario.lock.user.variant.alt.ConnectionChangedEvent;
import com.dorsario.lock.utils.NotificationHelper;
import com.dorsario.lock.utils.RouteHelper;
import com.dorsario.lock.weather.WeatherRefreshEvent;

import java.net.SocketTimeoutException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class TerminusKeyReceiver extends BroadcastReceiver {
	private static final String TAG = "TerminusKeyReceiver";

    /**
     * Upper bound on the retry count passed to shouldRetry for the push-ID bind call.
     */
    private static final int RETRY_COUNT = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored.
		if(intent == null){
			return;
		}
		// The door action is checked before extras are read, so it needs no bundle.
		if("open_door".equals(intent.getAction())){
			DoorOpener.openDoor(context);
		}else{
		// Every push branch below reads from this bundle, so those branches rely on the broadcast
		// carrying extras.
		Bundle bundle = intent.getExtras();
		boolean isJpush;
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            // Binding needs the access token, so it runs only for a logged-in user.
            if (UserSession.isLoggedIn(context)) {
                // Timeouts are retried via shouldRetry, and a response that isn't successful logs
                // the user out through handleUnsuccessfulResponse; any other error ends in
                // ignoreError.
                ServiceManager.getInstance().getApiService().bindPushId(AppPreferences.getAccessToken(context), regId)
                        .retry(TerminusKeyReceiver::shouldRetry)
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(response -> handleUnsuccessfulResponse(context, response), TerminusKeyReceiver::ignoreError);
            }
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			logDebug("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			String content = bundle.getString("cn.jpush.android.MESSAGE");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			// Extras take precedence over the plain message. With content only, sendNotification
			// gets content as its title, R.string.test as its message, empty extras and type -1;
			// the empty string fails JSON parsing, and -1 falls to the default case, which opens
			// MainActivity with no tab extra.
			if(!TextUtils.isEmpty(extras)){
				handlePushPayload(extras,context,intent);
			}else if(!TextUtils.isEmpty(content)) {
				sendNotification(context,content, context.getString(R.string.test), "", -1);
			}
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			logDebug("[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			logDebug("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			logDebug("[MyReceiver] 用户点击打开了通知");
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			isJpush = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE",false);
            // The event is posted for every connection broadcast, whatever the flag's value.
            EventBusHelper.getDefault().post(new ConnectionChangedEvent());
		}
	}}

    /**
     * Only a SocketTimeoutException is retried, and only while the count is below RETRY_COUNT (3);
     * any other error stops at once.
     */
    static Boolean shouldRetry(Integer retryTimes, Throwable throwable) {
        return retryTimes < RETRY_COUNT && throwable instanceof SocketTimeoutException;
    }

    /**
     * A failed bind is treated as a lost session and shows the re-login alert when an activity is
     * on top.
     */
    static void handleUnsuccessfulResponse(Context context, ApiResponse response) {
        if (!response.isSuccess()) {
            logoutAndShowAlert(context, true, R.string.log_in_again);
        }
    }

    static void ignoreError(Throwable e) {
        // ignore
    }

    /**
     * If extras aren't JSON, the raw extras are sent as one notification and pushType stays -1.
     * handleCode then matches no case and returns true, so a second notification follows for type
     * -1.
     */
    private void handlePushPayload(String extras, Context context, Intent intent) {
        int pushType = -1;
        try {
            JSONObject payload = new JSONObject(extras);
            pushType = payload.optInt("NewSendType", -1);
        } catch (JSONException e) {
            sendNotification(context, extras, context.getString(R.string.test), "", -1);
            e.printStackTrace();
        }
        String message = intent.getStringExtra("cn.jpush.android.MESSAGE");
        String title = intent.getStringExtra("cn.jpush.android.TITLE");
        // handleCode returning true means the push should also be notified; the intent's title and
        // message go into sendNotification's title and message slots.
        if (handleCode(context, pushType, true)) {
            sendNotification(context, title, message, extras, pushType);
        } else if (pushType == 100101 && !TextUtils.isEmpty(message)) {
            // A new announcement is not notified: it is kept unread, and the home screen's announce
            // board gets every unread one (reported as read once seen there).
            DBAnnounceDao announces = DaoManager.getInstance(context).getAnnounceDao();
            // Keyed by the push message ID with the time in seconds and marked not synced;
            // insertOrReplace means a redelivered ID overwrites its row instead of adding one.
            announces.insertOrReplace(new DBAnnounce(intent.getStringExtra("cn.jpush.android.MSG_ID"), message, System.currentTimeMillis() / 1000, false));
            // The event carries every unsynced announcement, not only the new one.
            EventBusHelper.getDefault().post(new MessageEvent(new java.util.ArrayList<Object>(
                    announces.queryBuilder().where(DBAnnounceDao.Properties.IsSynced.eq(false)).list())));
        }
    }

    /**
     * Everything is gated by the system-message preference; when it is off, nothing is shown and
     * the counter update at 223 doesn't run either.
     */
    private void sendNotification(Context context, String title, String message, String extras, int pushType) {
		if (AppPreferences.isNotifySysMsg(context)) {
			// payload stays null when extras aren't valid JSON; only the 900102 case reads it.
			JSONObject payload = null;

			try {
				payload = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Intent intent = null;
			// The same value is the PendingIntent request code and the notification ID, so
			// notifications don't replace each other. nextInt() spans all ints, so the sum can be
			// negative or wrap and is not bounded below by 1000.
			int id = RandomUtils.getRandom().nextInt() + 1000;

			// Each push code picks a destination; most open LauncherActivity with a route URI
			// built by RouteHelper.
			switch (pushType){
				case 100201:
				case 100401:
				case 100402:
				case 200102:
				case 200202:
				case 200501:
					// These codes set the system-message count to 1 before routing to the message
					// list.
					MessageCountStore.setSysMsgCount(context, 1);
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("/system/message"));
                    break;
				case 100301:
				case 100302:
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("/property/bill/list"));
					break;
				case 100501:
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("/repair/query/path"));
					break;
				case 200101:
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("/key/manager/person/path"));
					break;
				case 200201:
				case 200801:
				case 200802:
				case 200803:
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("/key/manager/public/path"));
					break;
				// These codes leave intent null, so nothing is shown.
				case 200301:
				case 200401:
					break;
				case 200701:
				case 200703:
					//接收凭证
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("/my/credential/receive/path"));
					break;
				case 200702:
					//发送凭证
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("/my/credential/send/path"));
					break;
				case 300201:
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("/my_coupon_list_path"));
					break;
				// These open MainActivity and ask it to switch to tab 2.
				case 500101:
				case 500201:
					intent = new Intent(context, MainActivity.class);
					intent.putExtra("extra.change_tab", 2);
					break;
				case 500501:
					// 消息历史记录
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("notify_message_list_path"));
					break;
				case 700103:
					intent = new Intent(context, LauncherActivity.class);
					intent.setData(RouteHelper.toUri("/footprint_detail"));
					break;
				case 800101:
					intent = new Intent(context, MainActivity.class);
					// The literal text "id=value" is appended directly to the route string.
					intent.setData(Uri.parse(RouteHelper.toUri("/notification/message").toString().concat("id=value")));
					break;
				// This case reads payload, so its extras must have parsed. Without a URL, the
				// notification still opens MainActivity with no data.
				case 900102:
					intent = new Intent(context, MainActivity.class);
					String url = payload.optString("URL", null);
					if (url == null) {
						Log.e(TAG, "sendNotification: 900102 url null");
						break;
					}
					Log.i(TAG, "sendNotification: 900102 url: " + url);
					Uri uri = Uri.parse(url);
					Bundle params = new Bundle();
					// getQueryParameterNames throws on opaque URIs such as "mailto:x", so query
					// values are copied only from hierarchical ones.
					if (uri.isHierarchical()) {
						Set<String> keys = uri.getQueryParameterNames();
						for (String key : keys) {
							params.putString(key, uri.getQueryParameter(key));
						}
					}
					if ("terminus".equals(uri.getScheme())) {
						uri = RouteHelper.toUri(uri.getHost());
					}
					intent.setData(uri);
					intent.putExtra("params", params);
					break;
				// Also covers -1 and every unlisted code. 400101 selects tab 3, 400301 and 400401
				// select tab 0, and the rest open MainActivity without a tab extra.
				default:
					intent = new Intent(context, MainActivity.class);
					// app主页
					if (pushType == 400101) {
						intent.putExtra("extra.change_tab", 3);
					} else if (pushType == 400301) {
						intent.putExtra("extra.change_tab", 0);
					} else if(pushType == 400401){
						intent.putExtra("extra.change_tab", 0);
					}
					break;
			}

			if (intent != null) {
				// 通知类
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						id, intent, PendingIntent.FLAG_ONE_SHOT);
				// FLAG_ONE_SHOT lets the PendingIntent fire once; the first text argument is
				// message and title joined by joinWithColon.
				NotificationHelper.showNotification(context, 0, joinWithColon(message, title), message, title, pendingIntent, id);
			}
		}
	}

    /**
     * For "A" and "B" it returns "A:B", and with an empty title just "A"; a null message with
     * title "B" gives "null:B" through string concatenation.
     */
    private static String joinWithColon(String message, String title) {
        if (!TextUtils.isEmpty(title)) {
            message += ":" + title;
        }
        return message;
    }

    /**
     * Applies a push code's side effects; true tells the caller to go on and notify. Unlisted
     * codes return true with no effect.
     */
    public static boolean handleCode(Context context, int code, boolean isKeyMustRefresh) {
		switch (code) {
			case 100101:
				// The announcement code sets counters and a flag and refreshes the village list,
				// then returns false so handlePushPayload stores it instead of notifying.
				MessageCountStore.setServiceMsgCount(context, 1);
				AppPreferences.setNewAnnouncementBill(context, true);
				EventBusHelper.getDefault().post(new VillageListResult());
				return false;
			case 100201:
			case 100401:
				EventBusHelper.getDefault().post(new VillageListResult());
				break;
			case 100301:
			case 100302:
				MessageCountStore.setServiceMsgCount(context, 1);
				AppPreferences.setNewPropertyBill(context, true);
				break;
			case 100402:
				EventBusHelper.getDefault().post(new CodeResult());
				break;
			case 100501:
				break;
			case 200101:
				MessageCountStore.setSysMsgCount(context, 1);
				EventBusHelper.getDefault().post(new ProgressResult());
				break;
			case 200102:
				EventBusHelper.getDefault().post(new ProgressResult());
				break;
			case 200201:
				MessageCountStore.setSysMsgCount(context, 1);
				EventBusHelper.getDefault().post(new CodeResult());
				break;
			case 200202:
				EventBusHelper.getDefault().post(new CodeResult());
				break;
			case 200501:
			case 200702:
			case 200703:
				break;
			case 200801:
			case 200802:
			case 200803:
				EventBusHelper.getDefault().post(new CodeResult());
				break;
            // Posts the logout event and returns false without calling UserSession.logout itself.
            case 300101:
                EventBusHelper.getDefault().post(new UserLogoutEvent());
                return false;
            case 400101:
				// Returns false when the dialog was shown, or true when only the kickout flag was
				// set.
				return logoutAndShowAlert(context, true, R.string.log_in_again);
			case 400301:
                EventBusHelper.getDefault().post(new WeatherRefreshEvent());
                break;
		}
        return true;
	}

    // 处理异地登录逻辑，cancelable控制是否需要用户确定
    // 返回值表示是否需要处理后续逻辑
    public static boolean logoutAndShowAlert(final Context context, boolean cancelable, final int message) {
        // The session is cleared and a UserInfo event posted before any UI, so the logout happens
        // whether or not an alert can be shown.
        boolean ret = true;
        UserSession.logout(context);
        EventBusHelper.getDefault().post(new UserInfo());

        final Activity activity = ActivityUtils.getTopActivity();
        if (cancelable && activity != null) {
            showAlertDialog(activity, message);
            ret = false;
        } else {
            // With no top activity, or when cancelable is false, the kickout flag is recorded
            // instead and true is returned.
            AppPreferences.setShowKickout(context, true);
        }
        return ret;
    }

    /**
     * The dialog can't be dismissed by back or an outside touch, so only OK closes it; the kickout
     * flag is cleared because the alert is now on screen.
     */
    public static void showAlertDialog(final Activity activity, int message) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle(R.string.alert);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.ok, v -> onLoginAlertConfirmed(dialog, activity, v));
        dialog.setNegativeVisible(false);
        dialog.show();
        AppPreferences.setShowKickout(activity, false);
    }

    /**
     * If the top activity is showing a gesture or number verification fragment, "extra.is_kicked"
     * is set in that fragment's arguments, creating them if absent, and no navigation follows;
     * otherwise RouteHelper.navigate runs with 3.
     */
    static void onLoginAlertConfirmed(CustomDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        if (activity instanceof CommonFragmentActivity) {
            Fragment fragment = ((CommonFragmentActivity)activity).getFragment();
            if (fragment instanceof VerificationGesturePasswordFragment ||
                    fragment instanceof VerificationNumberPasswordFragment) {
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    bundle.putBoolean("extra.is_kicked", true);
                } else {
                    bundle = new Bundle();
                    bundle.putBoolean("extra.is_kicked", true);
                    fragment.setArguments(bundle);
                }
                return;
            }
        }
        RouteHelper.navigate(activity, 3);
    }

	/**
	 * The body is empty, so the calls above only build their message strings.
	 */
	private void logDebug(String message) {
    }
}
