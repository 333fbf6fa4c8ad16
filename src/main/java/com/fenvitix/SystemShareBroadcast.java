package com.fenvitix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvitix.foundation.INTLLog;

/** Told by the share sheet which app the user chose. */
public class SystemShareBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_CHOSEN_COMPONENT holds the chosen ComponentName; when it is absent the log line
        // reads "null".
        Object chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        INTLLog.i("system share chose " + chosen);
    }
}
