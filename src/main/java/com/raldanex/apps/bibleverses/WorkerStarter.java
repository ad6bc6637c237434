/*
 * Schedules WorkerCustom to run every 15 minutes under one tag. Any work already under that tag is
 * cancelled first, so repeated calls leave a single periodic request.
 */
package com.raldanex.apps.bibleverses;

import android.content.Context;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class WorkerStarter extends main {
    public static final String worker_tag = "WORKER_RaldaNex_Verses_TAG";

    public static void startPeriodicalWorker(Context context) {

        WorkManager workManager = WorkManager.getInstance(context);
        // 15 minutes is the shortest interval WorkManager allows for periodic work.
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(WorkerCustom.class,
                    15, TimeUnit.MINUTES)
                .addTag(worker_tag)
                .build();
        workManager.cancelAllWorkByTag(worker_tag);
        workManager.enqueue(periodicWorkRequest);
    }

}
