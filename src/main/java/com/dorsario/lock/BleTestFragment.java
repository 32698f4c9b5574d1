/*
 * Provides a test screen that runs repeated timed unlock attempts with a chosen key. It shows
 * counters and state, and keeps a running log both on screen and in a buffer. The start button
 * toggles testing. Each round counts an attempt and marks the state as unlocking. A Bluetooth
 * disconnect or the custom connection broadcast then schedules the next round through
 * messageHandler, and the round runs only while testing is still true. When the buffer reaches
 * 10000 characters, it is appended to a temp file on an io scheduler; on onDestroyView the rest of
 * the buffer, a summary and device info are written, and the temp file is renamed to .txt. A
 * screen-dim wake lock is held from onViewCreated until onDestroyView.
 */
package com.dorsario.lock;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.handler.MessageHandler;
import com.dorsario.component.base.BaseFragment;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.lite.R;

import java.io.File;
import java.io.FileWriter;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class BleTestFragment extends BaseFragment implements MessageHandler.MessageCallback {

    /**
     * What codes handled by handleMessage: MSG_LOG appends msg.obj as a log line, and
     * MSG_NEXT_TEST starts another round.
     */
    private final int MSG_LOG = 0x0b;
    private final int MSG_NEXT_TEST = 0x104;

    /**
     * updateStatusViews turns each state into a label; startTest refuses to begin while the state
     * is STATE_UNLOCKING.
     */
    private final int STATE_IDLE = 0x101;//等待开锁
    private final int STATE_UNLOCKING = 0x102;//正在开锁
    private final int STATE_UNLOCKED= 0x103;//已经开锁
    private int state = STATE_IDLE;
    private PowerManager.WakeLock wakeLock;
    /**
     * True from startTest until stopTest; while it is false, broadcasts schedule nothing and a
     * queued MSG_NEXT_TEST is ignored.
     */
    private boolean testing = false;

    private int totalCount = 0;
    private int successCount = 0;
    private int failCount = 0;
    private int retryCount = 0;
    private int averageTime = -1; //平均耗时(ms)
    private long startTime = 0; //本次开始时间


    private TextView macText;
    private TextView stateText;
    private TextView timesText;
    private TextView logText;
    private Button startButton;
    private Button clearLogButton;
    private File logFile;
    private Toast toast;
    private ScrollView logScrollView;
    /**
     * Static, so the chosen key is shared by every instance; connect will not count an attempt
     * without it, and writeLogToFile and buildTestSummary read its name.
     */
    private static KeyBean selectedKey;

    /**
     * Delivers messages back to handleMessage and also runs the posted scroll tasks.
     */
    private MessageHandler messageHandler = new MessageHandler(BleTestFragment.this);
    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(BleTestFragment.this.getClass().getSimpleName(), "-----mBroadcastReceiver ---- testing:" + testing);
            // Only while a test is running does a disconnect trigger another round, using
            // scheduleReconnect's 6000 ms delay.
            if (testing) {
                Log.i(BleTestFragment.class.getSimpleName(), "3S 后再次连接 " + intent.getAction());
                scheduleReconnect();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_le_test, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The wake lock keeps the screen on while attempts repeat unattended; it pairs with the
        // release in onDestroyView.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Terminus");
        wakeLock.acquire();
        initViews(view);
        // One receiver listens for both the system ACL-disconnect action and the custom
        // auto-connect action; it is unregistered in onDestroyView.
        IntentFilter mudtpassFilter=new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mudtpassFilter.addAction("BLEConnection.auto.conn");
        getActivity().registerReceiver(connectionReceiver, mudtpassFilter);
    }

    /**
     * 开始测试
     */
    private void startTest() {
        if (state == STATE_UNLOCKING) {//正在开锁，不能连续开
            logMessage("正在开锁，不能连续开...");
        } else {
            // totalCount + 1 is the number the coming attempt will get, because connect increments
            // the counter only once a key is selected.
            logMessage("开始测试 time : " + (totalCount + 1));
            testing = true;
            startButton.setText(R.string.test_btn_stop);
            connect();
        }
    }

    /**
     * 建立连接
     */
    private void connect() {
        // Without a key, only a toast appears; testing stays true and the button already reads
        // stop.
        if (selectedKey == null) {
            showToast("还没选择钥匙，点击右上角菜单选择钥匙");
        } else {
            totalCount++;
            state = STATE_UNLOCKING;
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * 点击停止按钮，停止测试
     */
    private void stopTest() {
        testing = false;
        state = STATE_IDLE;
        logMessage("已停止");
        startButton.setText(R.string.test_btn_start);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOG:
                appendLog(msg.obj.toString());
                break;
            case MSG_NEXT_TEST:
                if (testing) {
                    startTest();
                }
                break;
            default:
                logMessage("handleMessage other what : " + msg.what + " msg : " + msg.obj);
        }
        updateStatusViews();
    }

    private void scheduleReconnect() {
        scheduleNextTest(6000);
    }

    private void scheduleNextTest(long delay) {
        // Resetting to idle here lets the next startTest pass its unlocking check.
        state = STATE_IDLE;
        // Removing any queued round first keeps at most one pending; for example, two disconnects
        // 1 s apart leave only the second 6000 ms timer, which fires 7 s after the first.
        messageHandler.removeMessages(MSG_NEXT_TEST);
        if (testing) {
            messageHandler.sendEmptyMessageDelayed(MSG_NEXT_TEST, delay);
        }
    }

    private void initViews(View view) {
        logScrollView = (ScrollView) view.findViewById(R.id.sv_log);
        macText = (TextView) view.findViewById(R.id.tv_mac);
        macText.setText("无");
        stateText = (TextView) view.findViewById(R.id.tv_state);
        timesText = (TextView) view.findViewById(R.id.tv_times);
        logText = (TextView) view.findViewById(R.id.tv_log);
        startButton = (Button) view.findViewById(R.id.btn_start_test);
        startButton.setOnClickListener(BleTestClickListener.create(this));
        clearLogButton = (Button) view.findViewById(R.id.btn_cleaar_log);
        clearLogButton.setOnClickListener(BleTestOtherClickListener.create(this));
    }

    /**
     * The log is cleared only before the first attempt ever counted; totalCount is never reset
     * here, so restarting after a stop keeps the earlier log.
     */
    final void onStartClick(View v) {
        if (testing) {
            stopTest();
        } else {
            if (totalCount == 0) {
                //重新开始测试
                clearLog();
            }
            startTest();
        }
    }

    final void onClearClick(View v) {
        clearLog();
    }

    private void clearLog() {
        // Only the in-memory buffer and the on-screen text are cleared; anything already flushed
        // to the temp file stays.
        logBuffer = new StringBuffer();//清空日志
        logText.setText("");
    }

    private void logMessage(String msg) {
        appendLog(msg);
    }

    private void appendLog(String msg) {
        // Each entry gets a millisecond epoch timestamp and a newline, and goes to both the buffer
        // and the visible TextView.
        String newContent = System.currentTimeMillis() + " -- " + msg + "\n";
        logBuffer.append(newContent);
        logText.append(newContent);
        // Scrolling is posted rather than run now, so it happens after this message, giving layout
        // a chance to measure the appended text.
        postScrollToBottom(logScrollView, logText);
        saveLogIfNeeded();
        updateStatusViews();
    }

    private void updateStatusViews() {
        String timesStr = "共测试:" + totalCount + "次，" +
                "成功: " + successCount + "次，" +
                "失败: " + (totalCount - successCount) + "次，" +
                "重试: " + retryCount + "次，" +
                "平均耗时(ms)：" + averageTime;
        timesText.setText(timesStr);

        switch (state) {
            case STATE_IDLE:
                stateText.setText("当前状态：等待开锁");
                break;
            case STATE_UNLOCKING:
                stateText.setText("当前状态：正在开锁");
                break;
            case STATE_UNLOCKED:
                stateText.setText("当前状态：已开锁");
                break;
        }
    }

    private void postScrollToBottom(final ScrollView scrollView, final View inner) {
        messageHandler.post(ScrollToViewRunnable.create(scrollView, inner)
        );
    }    /**
     * 滚动到底部
     */
    static void scrollToBottom(ScrollView scrollView, View inner) {
        if (scrollView == null || inner == null) {
            return;
        }

        // Calculate the scrollable height of the content within the ScrollView
        // This is basically total height of the ScrollView's content subtracted by the visible
        // (laid out) height of the ScrollView. The offset is how far inside the container we
        // are scrolled.
        int offset = inner.getMeasuredHeight() - scrollView.getMeasuredHeight();

        if (offset < 0) {
            offset = 0;
        }

        scrollView.scrollTo(0, offset);
    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // that failure is ignored so teardown continues.
        try {
            getActivity().unregisterReceiver(connectionReceiver);
        } catch (Exception e) {
        }
        super.onDestroyView();
        logMessage("on destroy...");
        // Stopping sets testing to false, so an MSG_NEXT_TEST still in the queue does nothing when
        // it arrives.
        stopTest();
        // The final save is started before the wake lock is released.
        saveLogOnExit();

        wakeLock.release();
        wakeLock = null;

    }

    private StringBuffer logBuffer = new StringBuffer();

    private void saveLogIfNeeded() {
        // Flushes only once at least one attempt has been counted and the buffer has reached 10000
        // characters.
        if (totalCount <= 0 || logBuffer.length() < 10000) {//大于10K 保存
            return;
        }
        Log.i("Terminus", "save log");
        // The full buffer is handed to the background write, and a fresh buffer takes its place,
        // so appends made during the write do not go into the buffer being written.
        StringBuffer buffer = logBuffer;
        String currentLog = logBuffer.substring(logBuffer.length() - 800);
        int endLineIndex = currentLog.lastIndexOf("\n");
        // After the flush, the on-screen log is cut down to a short tail of the old buffer.
        logText.setText(logBuffer.substring(endLineIndex));
        logBuffer = new StringBuffer();
        Observable.create(BleTestResultAction.create(this, buffer))
                  .subscribeOn(SchedulerProvider.io())
                  .subscribe(StaticStringConsumer.getInstance());
    }

    void writeLogBufferAsync(StringBuffer buffer, Subscriber onLogSave) {
        // Intermediate flushes append to the temp file without finishing it, so the file is not
        // renamed yet.
        writeLogToFile(buffer, false);
    }

    static void logInfo(String str) {

    }

    /**
     * 退出页面时保存日志
     */
    private void saveLogOnExit() {
        // Nothing is written if no attempt was counted or the buffer is empty.
        if (totalCount <= 0 || logBuffer.length() <= 0) {
            return;
        }

        showToast("日志将保存到sd/TSL");
        // The write runs on an io scheduler, and its result is observed on the main thread so the
        // result consumer can show UI such as a toast.
        Observable.create(BleTestSubscriptionAction.create(this))
                  .subscribeOn(SchedulerProvider.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(BleTestStringConsumer.create(this));

    }

    void writeFullLog(Subscriber onLogSave) {
        // The summary and device info go after whatever log remains since the last flush, and then
        // the temp file is finalised.
        logBuffer.append(buildTestSummary());
        logBuffer.append(buildDeviceInfo());

        writeLogToFile(logBuffer, true);
    }

    final void onLogSaved(String filePath) {
        showToast("日志已保存到sd卡:" + filePath);
        // Clearing logFile makes the next write create and reset a new temp file.
        logFile = null;
    }

    /**
     * Synchronized so that background flushes and the final save write one at a time. The temp
     * file is created on the first write and any stale copy with the same name is deleted; later
     * writes append to it. On finish, for a key named A, A_test_log.temp under external storage
     * /TSL replaces any A_test_log.txt by rename.
     */
    private synchronized void writeLogToFile(StringBuffer logBuffer, boolean isFinish) {
        if (logFile == null) {
            String DIR = Environment
                    .getExternalStorageDirectory() + "/TSL";
            logFile = new File(DIR, selectedKey.name + "_test_log.temp");
            logFile.getParentFile().mkdirs();

            if (logFile.exists()) {
                logFile.delete();
            }
        }
        try {
            FileWriter writer = new FileWriter(logFile, true);
            writer.write(logBuffer.toString());
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isFinish) {
            String DIR = Environment
                    .getExternalStorageDirectory() + "/TSL";
            File finalLogFile = new File(DIR, selectedKey.name + "_test_log.txt");
            if (finalLogFile.exists()) {
                finalLogFile.delete();
            }
            logFile.renameTo(finalLogFile);
        }
    }


    private StringBuffer buildDeviceInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n\nOs Version : ").append(Build.VERSION.RELEASE).append("_").append(Build.VERSION.SDK_INT);
        sb.append("\nVendor: ").append(Build.MANUFACTURER);
        sb.append("\nModel: ").append(Build.MODEL);
        sb.append("\nCPU ABI: ").append(Build.CPU_ABI).append("\n");
        return sb;
    }

    private StringBuffer buildTestSummary() {
        StringBuffer sb = new StringBuffer();
        // Unlike the on-screen counters, the summary writes the failCount field and leaves out
        // retries.
        sb.append("\n\n当前测试：").append(selectedKey.name).append(" - ").append(selectedKey.mac).append(" -- type:").append(selectedKey.type);
        sb.append("\n共测试:").append(totalCount).append("次，")
          .append("成功: ").append(successCount).append("次，")
          .append("失败: ").append(failCount).append("次，")
          .append("平均耗时(ms)：").append(averageTime + "\n\n");
        return sb;
    }

    private void showToast(final String msg) {
        // One Toast is reused, so a new message replaces the text shown instead of queueing
        // another toast.
        if (toast == null) {
            toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
        }
        toast.setText(msg);
        toast.show();
    }
}
