/*
 * Turns a section's scanned keys into a list of key groups for display. Keys sharing a positive
 * groupId are merged into one group. expandGroupKeys then replaces that group with its keys from
 * LockKeyDatabase, at most three around the scanned key, each carrying the scanned key's
 * ScanDevice. Keys without a positive groupId each form a group of one. loadGroupedKeysAsync wraps
 * the same work in an Observable through GroupKeysSupplier.
 */
package com.dorsario.lock.pass.scan;

import com.dorsario.baselib.rx.RequestHelper;
import com.dorsario.lock.db.LockKeyDatabase;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.pass.domain.SectionWrapKeys;
import com.dorsario.lock.pass.domain.WraperKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import rx.Observable;

public class KeyGroupHelper {
    public static Observable<List<List<WraperKey>>> loadGroupedKeysAsync(SectionWrapKeys sectionWrapKeys) {
        // Wraps groupKeys in GroupKeysSupplier, so the grouping and its database lookups are
        // delivered as an Observable from RequestHelper.fromCallable.
        return RequestHelper.fromCallable(GroupKeysSupplier.of(sectionWrapKeys));
    }

    static List groupKeys(SectionWrapKeys sections) {
        // Raw-typed entry point used by GroupKeysSupplier; gives the same result as groupSections.
        return groupSections(sections);
    }

    public static List<List<WraperKey>> groupSections(SectionWrapKeys sectionWrapKeys) {
        List<List<WraperKey>> list;
        List<WraperKey> wraperKeys;
        List<List<WraperKey>> groupList;

        // Returns null, not an empty list, for a null section or a section with no keys, so
        // callers must handle null.
        if (sectionWrapKeys == null) {
            return null;
        }

        wraperKeys = sectionWrapKeys.getWraperKeys();
        if (wraperKeys.isEmpty()) {
            return null;
        }

        // Positive groupIds collect shared groups; each key without one is stored under minus its
        // index, so these entries never clash with each other or with positive ids.
        Map<Integer, List<WraperKey>> groupMap = new HashMap<>();
        for (int index = 0; index < wraperKeys.size(); index ++) {
            WraperKey wraperKey = wraperKeys.get(index);
            if (wraperKey == null) {
                continue;
            }

            int groupId = wraperKey.getKey().groupId;
            if (groupId <= 0) {
                // For example, ungrouped keys at index 0 and 3 become map keys 0 and -3, each
                // holding one key.
                groupId = -index;
                List<WraperKey> subList = new ArrayList<>();
                subList.add(wraperKey);
                groupMap.put(groupId, subList);
            } else {
                if (!groupMap.containsKey(wraperKey.getKey().groupId)) {
                    groupMap.put(wraperKey.getKey().groupId, new ArrayList<WraperKey>());
                }
                List<WraperKey> groupKeys = groupMap.get(wraperKey.getKey().groupId);
                groupKeys.add(wraperKey);
                groupMap.put(wraperKey.getKey().groupId, groupKeys);
            }
        }

        // The order of the returned groups follows HashMap iteration, not the order of the input
        // keys.
        groupList = buildGroupLists(groupMap);
        list = groupList;
        return list;
    }

    private static List<List<WraperKey>> buildGroupLists(Map<Integer, List<WraperKey>> groupMap) {
        List<WraperKey> wraperKeys;
        List<List<WraperKey>> groupList = new ArrayList<>();
        Iterator iterator = groupMap.entrySet().iterator();
        Entry<Integer, List<WraperKey>> entry;
        List<WraperKey> value;
        WraperKey wraperKey;


        while (iterator.hasNext()) {
            entry = (Entry<Integer, List<WraperKey>>) iterator.next();
            wraperKeys = value = entry.getValue();
            // Sorts the group in place by WraperKey's natural order; its first element then stands
            // for the group in the groupId check and the database lookup.
            Collections.sort(value);
            wraperKey = value.get(0);
            // Checking one key is enough: every non-positive entry holds a single key, and every
            // positive entry shares one groupId.
            if (wraperKey.getKey().groupId > 0) {
                // Positive groups are replaced by their full database group list; the scanned keys
                // are kept when the database returns no keys.
                List<WraperKey> expanded = expandGroupKeys(wraperKey);
                if (expanded != null) {
                    wraperKeys = expanded;
                }
            }
            groupList.add(wraperKeys);
        }
        return groupList;
    }

    /**
     * Returns null when the database has no keys for the group, which makes buildGroupLists keep
     * the scanned keys instead.
     */
    private static List<WraperKey> expandGroupKeys(WraperKey wraperKey) {
        List<KeyBean> keyBeanList = LockKeyDatabase.getInstance()
                .findKeysByGroup(wraperKey.getKey().groupId);
        List<WraperKey> wraperKeyList = null;
        if (null != keyBeanList && !keyBeanList.isEmpty()) {
            Collections.sort(keyBeanList, new KeyBean.SortComparator());
            wraperKeyList = new ArrayList<>();
            WraperKey key;
            for (KeyBean bean : keyBeanList) {
                key = new WraperKey(bean);
                // Every database key gets the scanned key's ScanDevice, so RSSI and timestamp for
                // the whole group come from that one scan.
                key.updateScanDevice(wraperKey.getScanDevice());
                wraperKeyList.add(key);
            }

            // 如果组内有三个以上钥匙，则取当前钥匙及其左右各一把钥匙
            if (keyBeanList.size() > 3) {
                // With at least four keys, every three-key window below stays within bounds.
                int i = 0;
                for (i = 0; i < keyBeanList.size(); i ++) {
                    // The scanned key is located by MAC in the comparator order; with five keys
                    // and a match at index 3, the window is indexes 2, 3 and 4.
                    if (wraperKey.getKey().mac.equals(keyBeanList.get(i).mac)) {
                        break;
                    }
                }
                // 未找到当前钥匙时按第一把处理
                if (i >= keyBeanList.size()) {
                    i = 0;
                }
                wraperKeyList.clear();
                // A match at index 0, or no match at all, yields indexes 0, 1 and 2.
                if (i == 0) {
                    // 取前3把
                    key = new WraperKey(keyBeanList.get(0));
                    key.updateScanDevice(wraperKey.getScanDevice());
                    wraperKeyList.add(key);

                    key = new WraperKey(keyBeanList.get(1));
                    key.updateScanDevice(wraperKey.getScanDevice());
                    wraperKeyList.add(key);

                    key = new WraperKey(keyBeanList.get(2));
                    key.updateScanDevice(wraperKey.getScanDevice());
                    wraperKeyList.add(key);
                } else if (i == keyBeanList.size() - 1) {
                    key = new WraperKey(keyBeanList.get(keyBeanList.size() - 3));
                    key.updateScanDevice(wraperKey.getScanDevice());
                    wraperKeyList.add(key);

                    key = new WraperKey(keyBeanList.get(keyBeanList.size() - 2));
                    key.updateScanDevice(wraperKey.getScanDevice());
                    wraperKeyList.add(key);

                    key = new WraperKey(keyBeanList.get(keyBeanList.size() - 1));
                    key.updateScanDevice(wraperKey.getScanDevice());
                    wraperKeyList.add(key);
                } else {
                    // Otherwise the window is centred on the match: indexes i - 1, i and i + 1.
                    key = new WraperKey(keyBeanList.get(i - 1));
                    key.updateScanDevice(wraperKey.getScanDevice());
                    wraperKeyList.add(key);

                    key = new WraperKey(keyBeanList.get(i));
                    key.updateScanDevice(wraperKey.getScanDevice());
                    wraperKeyList.add(key);

                    key = new WraperKey(keyBeanList.get(i + 1));
                    key.updateScanDevice(wraperKey.getScanDevice());
                    wraperKeyList.add(key);
                }
            }

        }

        // With three or fewer database keys, all of them are returned.
        return wraperKeyList;
    }
}
