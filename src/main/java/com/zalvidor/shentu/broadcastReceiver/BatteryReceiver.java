/*
 * Receives battery broadcasts and passes the charge level and charging flag to PlatformSDK. The
 * level is passed only when it differs from the last one seen, while the charging flag is sent on
 * every broadcast.
 */
package com.zalvidor.shentu.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zalvidor.shentu.PlatformSDK;

public class BatteryReceiver extends BroadcastReceiver {

    private int lastBattery = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        int current = intent.getExtras().getInt("level"); // 当前电量
        int total = intent.getExtras().getInt("scale"); // 总电量

        // lastBattery starts at 0, so a first reading of 0 is not passed on.
        if (this.lastBattery != current) {
            this.lastBattery = current;
            PlatformSDK.setBatteryLevel(this.lastBattery);
        }

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        if(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL){
            PlatformSDK.setBatteryIsCharging(true);
        } else {
            PlatformSDK.setBatteryIsCharging(false);
        }
    }
}
