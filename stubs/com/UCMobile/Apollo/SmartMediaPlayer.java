// Stand-in for the Apollo video player (a renderer): it decodes nothing. It "plays" a URL for a set
// time, timed by a Handler on the main looper, reports position and duration, and calls its
// completion listener at the end; what it shows is a plain black view.
package com.UCMobile.Apollo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

public class SmartMediaPlayer
{
    public interface OnCompletionListener
    {
        void onCompletion(SmartMediaPlayer player);
    }

    public interface OnErrorListener
    {
        boolean onError(SmartMediaPlayer player, int what, int extra);
    }

    /** How long every video "plays", in ms. */
    private static final int DURATION = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private String url;
    private long startTime = -1;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;

    public SmartMediaPlayer(Context context)
    {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
    }

    public View getView()
    {
        return view;
    }

    public void setDataSource(String url)
    {
        this.url = url;
    }

    public void setOnCompletionListener(OnCompletionListener listener)
    {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener)
    {
        errorListener = listener;
    }

    public void start()
    {
        if (TextUtils.isEmpty(url))
        {
            // Nothing to play: reports error 1 (unknown), as a player does, from the looper.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (errorListener != null)
                        errorListener.onError(SmartMediaPlayer.this, 1, 0);
                }
            });
            return;
        }
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (completionListener != null)
                    completionListener.onCompletion(SmartMediaPlayer.this);
            }
        }, DURATION);
    }

    public int getDuration()
    {
        return startTime < 0 ? 0 : DURATION;
    }

    public int getCurrentPosition()
    {
        return startTime < 0 ? 0 : (int) Math.min(SystemClock.uptimeMillis() - startTime, DURATION);
    }

    public void release()
    {
        handler.removeCallbacksAndMessages(null);
        startTime = -1;
    }
}
