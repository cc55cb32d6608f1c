/*
 * Delivers screen on, screen off and user present broadcasts to a callback, with one monitor per
 * business type kept in a static map. register stores the callback and registers a receiver only
 * on the first call. unregister drops the receiver and removes the monitor from the map, so the
 * next getInstance for that type builds a new one.
 */
package com.reyun.tracking.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.reyun.tracking.common.ReYunConst;

import java.util.concurrent.ConcurrentHashMap;

public class ScreenStateMonitor {
    private ScreenCallback callback;
    private ScreenReceiver receiver;
    private IntentFilter filter = new IntentFilter();
    private static ConcurrentHashMap<ReYunConst.BusinessType, ScreenStateMonitor> instances;
    private ReYunConst.BusinessType businessType;
    static {
        instances = new ConcurrentHashMap<ReYunConst.BusinessType, ScreenStateMonitor>();
    }
    public static ScreenStateMonitor getInstance(ReYunConst.BusinessType businessType) {
        // The check and the insert run under a lock on the map, so two concurrent getInstance
        // calls for the same type create only one monitor.
        synchronized (instances){
            if(!instances.containsKey(businessType)){
                instances.put(businessType, new ScreenStateMonitor(businessType));
            }
        }
        return instances.get(businessType);
    }
    private ScreenStateMonitor(ReYunConst.BusinessType businessType){
        this.businessType = businessType;
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
    }

    public void register(Context context, ScreenCallback callback){
        // The callback is replaced on every call, even when a receiver already exists, so
        // broadcasts go to the most recent callback.
        this.callback = callback;
        try {
            if (context != null) {
                if(receiver == null) {
                    receiver = new ScreenReceiver();
                    context.registerReceiver(receiver, filter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister(Context context){
        try {
            if (context != null) {
                if(receiver != null) {
                    context.unregisterReceiver(receiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when unregisterReceiver threw, so this monitor no longer holds a receiver
        // after the call.
        receiver = null;
        instances.remove(businessType);
    }

    private class ScreenReceiver extends BroadcastReceiver {

        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the three filtered actions maps to one callback method. The callback used is
            // whichever one the latest register stored.
            lastAction = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                callback.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                callback.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                callback.onUserPresent();
            }
        }
    }

    public static interface ScreenCallback {
        void onScreenOn();
        void onScreenOff();
        void onUserPresent();
    }
}
