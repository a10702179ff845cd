/*
 * Keeps a lazily created, process-wide registry of live activities so they can all be closed at
 * once. Callers add an activity when it starts and remove it when it ends, and finishAll finishes
 * every registered one in insertion order and then empties the registry.
 */
package com.valnovio.zposplugin.model;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityCollector {
    /**
     * 单例
     */
    static ActivityCollector instance;
    LinkedHashMap activities;

    private ActivityCollector() {
        activities = new LinkedHashMap();
    }

    public static ActivityCollector getInstance() {
        if(instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    /**
     * 添加Activity到容器中
     * @param activity
     */
    public void addActivity(Activity activity) {
        // Keyed by hashCode, so adding the same activity twice keeps a single entry, and removal
        // must pass that same instance.
        activities.put(activity.hashCode(), activity);
    }

    /**
     * 移除
     * @param activity
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity.hashCode());
    }

    /**
     * finish所有activity
     */
    public void finishAll() {
        if (!activities.isEmpty()) {
           for(Object entryObj:activities.entrySet()){
               Map.Entry entry = (Map.Entry)entryObj;
               ((Activity)entry.getValue()).finish();
           }
            // Cleared only after the loop, so the map is not changed while it is being iterated.
            activities.clear();
        }
    }
}
