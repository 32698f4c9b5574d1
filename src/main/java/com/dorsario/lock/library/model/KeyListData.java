/*
 * Holds a list of key entries, each with a type, user id, info text and admin flag, together with
 * a separate total count, and gives text forms of both through toString.
 */
package com.dorsario.lock.library.model;

import java.util.ArrayList;
import java.util.List;

public class KeyListData {
    /**
     * total is never computed from items; whoever fills the list sets it separately, so the two
     * can differ.
     */
    public final List<KeyItem> items = new ArrayList<KeyItem>();
    public int total = 0;   // items总条数

    public static class KeyItem {
        public int type = 0;
        public int uid = 0;         // 用户id
        public String info = "";
        public boolean isAdmin = false; // 是否管理员

        public KeyItem(int type, int uId, String info, boolean isAdmin) {
            this.type = type;
            this.uid = uId;
            this.info = info;
            this.isAdmin = isAdmin;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "type='" + type + '\'' +
                    ", uid=" + uid +
                    '\'' +", info=" + info +
                    ", isAdmin" +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Data{" +
                "total='" + total + '\'' +
                ", items=" + items +
                '}';
    }
}
