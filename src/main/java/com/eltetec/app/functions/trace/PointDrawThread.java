/*
 * Draws a trace onto the activity's map in two stages: initPoint adds the markers on this worker
 * thread, then the polyline and, if requested, the recentering are posted to the UI thread.
 * Exceptions in either stage are printed and dropped.
 */
package com.eltetec.app.functions.trace;

import java.util.ArrayList;

/**
 * a point thread.
 *
 */
class PointDrawThread extends Thread
{
    final SingleGeoTraceActivity activity;
    final ArrayList list;
    final boolean setCenter;

    PointDrawThread(SingleGeoTraceActivity activity, ArrayList list, boolean setCenter)
    {
        this.activity = activity;
        this.list = list;
        this.setCenter = setCenter;
    }

    @Override
    public void run()
    {
        try
        {
            activity.initPoint(list);
            // 进行线程间切换
            activity.runOnUiThread(() -> {
                try
                {
                    // This runs on the UI thread only after initPoint has returned, so the lines
                    // are drawn after the markers are added.
                    activity.drawLine(list);
                    if (this.setCenter)
                    {
                        activity.setCenterPoint(list);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
