/*
 * Click listener that ignores clicks; the activity argument is accepted but not kept.
 */
package cn.alletia.nga.plugin.tit.video;

import android.view.View;

final class NoOpClickListener implements android.view.View.OnClickListener
{
    NoOpClickListener(VideoAdActivity activity)
    {
    }

    @Override
    public final void onClick(View v)
    {
    }
}
