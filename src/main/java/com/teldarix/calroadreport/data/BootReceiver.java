/*
 * After the device finishes booting, makes sure the shared AlertManager instance is initialized.
 */
package com.teldarix.calroadreport.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // areEqual handles null, so an intent without an action is ignored.
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            AlertManager.instance.ensureInitialized(context);
        }
    }
}
