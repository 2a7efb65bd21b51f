package com.mitarix.piuu.bridge;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the share chooser's callback and hands the chosen app's package to the listener set
 * on the shared instance; the system makes its own instance for the manifest receiver.
 */
public class ShareReceiver extends BroadcastReceiver {
    private ReceiverCallback listener;

    public interface ReceiverCallback {
        void onShared(String name);
    }

    public static class ReceiverHolder {
        public static final ShareReceiver instance = new ShareReceiver();
    }

    public void setListener(ReceiverCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName chosen = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        // Reads the listener from the holder instance rather than this one, because the instance
        // the system makes for the manifest receiver never has one set.
        ReceiverCallback callback = ReceiverHolder.instance.listener;
        // No chosen component or no listener: the broadcast is dropped and nothing is reported.
        if (chosen != null && callback != null) {
            callback.onShared(chosen.getPackageName());
        }
    }
}
