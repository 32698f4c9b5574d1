/*
 * Keeps a static map from string keys to live activities, so every registered one can be finished
 * at once; finishAll finishes each and then empties the map.
 */
package com.dorsario.lock;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class ActivityRegistry {
    private static Map<String,Activity> activities=new HashMap<>();

    public static void register(Activity activity,String key){
        activities.put(key,activity);
    }

    public static void unregister(String key){
        activities.remove(key);
    }

    public static void finishAll(){
        for (Activity activity:activities.values()){
            activity.finish();
        }

        activities.clear();
    }
}
