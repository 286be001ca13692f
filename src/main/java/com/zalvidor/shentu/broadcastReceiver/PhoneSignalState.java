/*
 * Logs signal-strength changes and stores nothing: the raw SignalStrength text, its twelfth
 * space-separated token when one exists, GSM strength in asu and dBm, and CDMA dBm.
 */
package com.zalvidor.shentu.broadcastReceiver;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.zalvidor.shentu.util.Tools;

public class PhoneSignalState extends PhoneStateListener {

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        String text = signalStrength.toString();
        Tools.log(text );
        String[] params = text.split(" ");
        if (params.length > 11) {
            Tools.log("params = "+params[11]);
        }
        // dBm = 2 × asu − 113; for example, asu 31 gives −51 dBm.
        int astSignal = signalStrength.getGsmSignalStrength()*2-113;
        Tools.log("GSM 信号强度asu :"+signalStrength.getGsmSignalStrength()+"   dBm :"+astSignal);
        Tools.log("cdma dbm = "+signalStrength.getCdmaDbm());
    }
}
