// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// Base of the ad kinds: activity, slot id and a Handler on the main looper, through which every
// listener call is posted (under Robolectric they run when the test idles the main looper).
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public abstract class MmuProperties {

    public enum ACCT { VIEW, DATA }

    final Activity activity;
    final String slotId;
    final Handler handler = new Handler(Looper.getMainLooper());

    MmuProperties(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public void setAcct(ACCT acct) {
        // Each kind draws its ad (VIEW) or hands it as data (DATA) by itself, so the mode changes nothing.
    }

    /** Requests the ad; a request with an empty slot id fails through the listener. */
    abstract void load();

    /** A plain solid placeholder with a word, clickable. */
    static TextView placeholder(Activity activity, int color, String word, View.OnClickListener onClick) {
        TextView view = new TextView(activity);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setText(word);
        view.setOnClickListener(onClick);
        return view;
    }
}
