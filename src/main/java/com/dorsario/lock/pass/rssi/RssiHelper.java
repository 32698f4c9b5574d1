/*
 * Decides whether a lock device is close enough by comparing a measured signal strength against a
 * suggested threshold looked up in an RSSI table. The table lives in rssi.json as a 10-character
 * date followed by JSON and is loaded from that cache or from the bundled asset. The constructor
 * loads it and starts a server fetch when its date is before today. A fetched table is written to
 * the cache and the static reloadPending flag makes the next isNearby call reload it. recordSignal
 * updates the in-memory table and saves it asynchronously, with small singleton Action classes
 * routing the Rx callbacks back to static handlers here.
 */
package com.dorsario.lock.pass.rssi;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.baselib.rx.SchedulerProvider;
import com.dorsario.baselib.task.TaskCallable;
import com.dorsario.baselib.util.Storage;
import com.dorsario.component.bean.ApiPresenter;
import com.dorsario.component.bean.ApiResponse;
import com.dorsario.lock.TerminusApplication;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.network.service.ServiceManager;
import com.dorsario.lock.pass.domain.RssiTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * RSSI 的帮助类，封装了与 RSSI 相关的常量以及操作
 */

public class RssiHelper {

    /**
     * The pattern yields exactly 10 characters, matching the date header that readTable reads and
     * that both save paths write at the start of rssi.json.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set after a fetched table reaches disk; because it is static, the next isNearby call on any
     * instance clears it and reloads the table.
     */
    private static final AtomicBoolean reloadPending = new AtomicBoolean(false);
    /**
     * Keeps uploadKeyMacs from starting a second request while one is in flight;
     * handleFetchResponse or onFetchFail clears it.
     */
    private static final AtomicBoolean fetching = new AtomicBoolean(false);
    /**
     * Static, so a value from a table's defaults is shared by every instance and returned by
     * getError; it stays 10 until such a table loads.
     */
    private static int error = 10;

    /**
     * Date from the loaded table's header; it stays null when the header could not be read in
     * full.
     */
    private Date lastDate;
    private RssiTable table;
    private ApiPresenter presenter;

    /**
     * Threshold used when neither the MAC nor the code has an entry; defaults.rssi replaces it
     * when the table has defaults.
     */
    private int defaultRssi = 75;
    private int fallbackRssi = 40;

    /**
     * The table is loaded first so that lastDate is known before refreshIfNewDay decides whether
     * to fetch.
     */
    public RssiHelper() {
        presenter = new ApiPresenter();
        loadTable();
        refreshIfNewDay();
    }

    private void refreshIfNewDay() {
        try {
            // Formatting and parsing again drops the time of day, so the check is by calendar
            // date: a table dated yesterday triggers a fetch, one dated today does not.
            Date date = dateFormat.parse(dateFormat.format(new Date()));
            if (lastDate == null || date.after(lastDate)) {
                uploadKeyMacs();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 这里是 RSSI 最终判断的地方
     *
     * @param mac  设备的 MAC 地址
     * @param code 用于查找建议值的 code
     * @param rssi 当前的信号强度
     * @return true，代表信号强于建议值；否则 false
     */
    public boolean isNearby(String mac, int code, int rssi) {
        // getAndSet means only one reload happens per successful fetch, however many calls arrive.
        if (reloadPending.getAndSet(false)) {
            loadTable();
        }

        // Turns "aa:bb:cc" into "AABBCC", the form stored in signal entries and sent by
        // uploadKeyMacs.
        mac = mac.replaceAll(":", "").toUpperCase();
        int suggestRssi = getSuggestByMac(mac);
        // A result of 0 means no entry, so the lookup falls back from MAC to device code and then
        // to defaultRssi.
        if (suggestRssi == 0) {
            suggestRssi = getSuggestByCode(code);
        }

        if (suggestRssi == 0) {
            suggestRssi = defaultRssi;
        }

        // Absolute values let negative readings and positive stored thresholds compare alike: rssi
        // -60 against suggest 75 gives 60 < 75, nearby; -80 gives 80 < 75, not nearby.
        boolean nearby = Math.abs(rssi) < Math.abs(suggestRssi);

        if (!nearby) {
            Log.d("RssiHelper", mac + " rssi: " + rssi + " suggest: " + suggestRssi);
        }

        return nearby;
    }

    /**
     * 把内置的 rssi 表复制到本地文件
     *
     * @param force 是否强制复制
     */
    public static void copyDefaultFile(Context context, boolean force) {
        //首先判断下文件是否已经存在了，如果存在的话，则不复制
        File file = new File(Storage.privateCacheDir, "rssi.json");
        // With force set, an existing cache is overwritten, replacing fetched or recorded data and
        // resetting its date.
        if (!file.exists() || force) {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = context.getAssets().open("rssi_sugguest.json");
                outputStream = new FileOutputStream(file);
                // The copy gets the date 1970-01-01 in place of the asset's own date, so
                // refreshIfNewDay treats it as old and fetches a fresh table.
                outputStream.write("1970-01-01".getBytes());
                inputStream.skip(10); // the bundled table's own date header

                byte[] buf = new byte[1024];
                int rc;

                while ((rc = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, rc);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 从本地加载信号建议表，本地文件不存在时使用内置的表
     */
    void loadTable() {
        InputStreamReader reader = null;

        try {
            File file = new File(Storage.privateCacheDir, "rssi.json");
            // Without a cache file the bundled asset is read; it has the same date-plus-JSON
            // layout.
            if (!file.exists()) {
                InputStream inputStream = TerminusApplication.getInstance().getAssets()
                        .open("rssi_sugguest.json");
                reader = new InputStreamReader(inputStream);
            } else {
                reader = new FileReader(file);
            }

            readTable(reader);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void readTable(InputStreamReader inputStreamReader)
            throws IOException, ParseException {

        // 文件的前 10 个字符是更新日期，其后是 JSON 内容
        char[] chars = new char[10];
        int rc = inputStreamReader.read(chars);

        // After a short read, lastDate keeps its previous value and the characters already read
        // are consumed before Gson parses the rest.
        if (rc == 10) {
            lastDate = dateFormat.parse(new String(chars));
        }

        Gson gson = new Gson();
        table = gson.fromJson(gson.newJsonReader(inputStreamReader), RssiTable.class);

        // Only a table with a defaults section overrides the thresholds and the shared error
        // value; otherwise the earlier values stay.
        if (table != null && table.defaults != null) {
            defaultRssi = (int) table.defaults.rssi;
            fallbackRssi = (int) table.defaults.signalRssi;
            error = table.defaults.error;
        }
    }

    /**
     * 记录设备的开门信号，并保存到本地文件
     */
    public void recordSignal(String mac, int rssi) {
        // Readings that are zero or negative are ignored.
        if (rssi > 0) {
            mac = mac.replaceAll(":", "").toUpperCase();

            boolean match = false;
            int matchIndex = -1;

            // Without a loaded table there is nothing to record into.
            if (table == null) {
                return;
            }
            List<RssiTable.SignalEntry> signals = table.signals;
            // A missing or empty list is replaced by a new one, which is why table.signals is
            // assigned again below.
            if (signals == null || signals.isEmpty()) {
                signals = new ArrayList<>();
            } else {
                RssiTable.SignalEntry entry;

                for (int i = 0; i < signals.size(); i++) {
                    entry = signals.get(i);
                    if (mac.equals(entry.mac)) {
                        match = true;
                        matchIndex = i;
                        entry.signalRssi = rssi;
                        break;
                    }
                }
            }

            // A new entry takes defaultRssi as its suggestion, so later lookups for that MAC find
            // it and skip the code lookup: with defaultRssi 75, recordSignal(mac, 60) makes 75 the
            // threshold for mac.
            if (!match) {
                RssiTable.SignalEntry signal = new RssiTable.SignalEntry();
                signal.mac = mac;
                signal.signalRssi = rssi;
                signal.suggestRssi = defaultRssi;
                signals.add(signal);
            } else {
                // The updated entry stays at its original position in the list.
                RssiTable.SignalEntry signal = signals.get(matchIndex);
                signal.signalRssi = rssi;
                signals.remove(matchIndex);
                signals.add(matchIndex, signal);
            }

            table.signals = signals;

            // The save runs as a task through the presenter, and the two singleton actions only
            // log the outcome.
            rx.Observable observable =
                    RequestHelper.fromTask(createSaveTask());
            presenter.subscribe(observable, UpdateSuccessAction.getInstance(), UpdateFailAction.getInstance());
        }
    }

    static void onUpdateSuccess(Object o) {
        Log.d("RssiHelper", "updateOpenSignal: Success");
    }

    static void onUpdateFail(Throwable e) {
        Log.d("RssiHelper", "updateOpenSignal: Fail");
    }

    /**
     * Overwrites rssi.json with today's date followed by the current table as JSON, the layout
     * readTable expects; both the normal path and the IOException path return true.
     */
    private TaskCallable createSaveTask() {
        return new TaskCallable() {
            @Override
            public Object call() {
                return saveTable();
            }

            public Boolean saveTable() {
                FileWriter fileWriter = null;
                Gson gson = new Gson();

                try {
                    fileWriter = new FileWriter(
                            new File(Storage.privateCacheDir, "rssi.json")
                    );
                    fileWriter.write(dateFormat.format(new Date()));

                    Type myType = new TypeToken<RssiTable>(){}.getType();
                    gson.toJson(table, myType, gson.newJsonWriter(fileWriter));
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        };
    }

    /**
     * Linear search by normalised MAC that returns the first match; it returns 0 when the table,
     * its list or a matching entry is missing.
     */
    int getSuggestByMac(String mac) {
        if (table != null && table.signals != null) {
            for (RssiTable.SignalEntry entry : table.signals) {
                if (mac.equals(entry.mac)) {
                    return (int) entry.suggestRssi;
                }
            }
        }
        return 0;
    }

    /**
     * Same search by device code over the suggests list, with 0 for no match.
     */
    int getSuggestByCode(int code) {
        if (table != null && table.suggests != null) {
            for (RssiTable.SuggestEntry entry : table.suggests) {
                if (code == entry.code) {
                    return (int) entry.rssi;
                }
            }
        }
        return 0;
    }

    /**
     * 上传钥匙的 MAC 列表，拉取最新的信号建议表
     */
    public static void uploadKeyMacs() {
        // Only the caller that switches fetching from false to true sends a request; the others
        // return at once.
        if (!fetching.getAndSet(true)) {
            StringBuilder builder = new StringBuilder();
            ArrayList<KeyBean> list = LockKeyDatabase.getInstance().findNormalKeys();

            if (list != null) {
                for (KeyBean bean : list) {
                    builder.append(bean.mac.replaceAll(":", "").toUpperCase()).append(",");
                }
            }

            String macs = "";

            // Drops the trailing comma: keys AA:BB and CC:DD build "AABB,CCDD," and send
            // "AABB,CCDD"; with no keys an empty string is sent.
            if (builder.length() > 1) {
                macs = builder.toString();
                macs = macs.substring(0, builder.length() - 1);
            }

            // Results arrive through singleton actions that call handleFetchResponse or
            // onFetchFail, and each of those clears fetching.
            ServiceManager.getInstance().getDeviceService().fetchRssiTable(macs)
                    .compose(SchedulerProvider.applySchedulers())
                    .subscribe(FetchResponseAction.getInstance(), FetchFailAction.getInstance());
        }
    }

    static void handleFetchResponse(ApiResponse response) {
        // Writes only a successful response whose data passes the isJsonNull check; either way the
        // fetching flag is cleared below.
        if (response.isSuccess() && !((JsonElement) response.data).isJsonNull()) {
            FileWriter fileWriter = null;

            try {
                fileWriter = new FileWriter(
                        new File(Storage.privateCacheDir, "rssi.json")
                );
                // Writing today's date means refreshIfNewDay will not fetch again on the same day,
                // and the date-plus-JSON layout matches what loadTable reads.
                fileWriter.write(dateFormat.format(new Date()));

                Gson gson = new Gson();
                gson.toJson((JsonElement) response.data, gson.newJsonWriter(fileWriter));

                // Set only after the write succeeds, so after a failed write the in-memory table
                // is not reloaded.
                reloadPending.set(true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        fetching.set(false);
    }

    static void onFetchFail(Throwable e) {
        fetching.set(false);
        e.printStackTrace();
    }

    /**
     * Returns the tolerance from the most recently loaded table that had defaults, or 10 if none
     * has loaded.
     */
    public static int getError() {
        return error;
    }
}
