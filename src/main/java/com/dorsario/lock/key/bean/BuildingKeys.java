/*
 * Pairs a building name with its keys and supplies a comparator that orders such groups by the
 * groupId of each group's first key.
 */
package com.dorsario.lock.key.bean;

import java.util.Comparator;
import java.util.List;

public class BuildingKeys {

    public String buildingName;

    public List<KeyBean> keyBeans;

    public static class GroupIdComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            return compareGroupId((BuildingKeys)o1,(BuildingKeys)o2);
        }
        public int compareGroupId(BuildingKeys buildingKeys1,BuildingKeys buildingKeys2){
            int result = 0;
            try {
                // Groups with groupIds 3 and 5 give -2, so the first sorts earlier. Any exception,
                // such as an empty or null key list, leaves 0, so those groups compare equal.
                result = buildingKeys1.keyBeans.get(0).groupId - buildingKeys2.keyBeans.get(0).groupId;
            } catch (Exception e) {
            }
            return result;
        }
    }
}
