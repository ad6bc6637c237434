package com.raldanex.apps.bibleverses;

import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android's part for the tests: each test's application gets its own WorkManager, which runs work on the
 * calling thread so that a test sees the worker's result at once, then main is launched as the launcher does.
 */
final class AppHost {
    static ActivityController<main> start() {
        Context app = RuntimeEnvironment.getApplication();
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(app, configuration, new WorkManagerTaskExecutor(Runnable::run)));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(main.class, launcher).setup();
    }

    /** Closes main and this test's WorkManager; ads and the billing stand-in start anew, as in a new process. */
    static void stop(ActivityController<main> controller) {
        if (controller != null) controller.pause().stop().destroy();
        WorkManagerImplExtKt.close(WorkManagerImpl.getInstance());
        ads.setShowAd(false);
        BillingClient.storeProducts.clear();
        BillingClient.ownedPurchases.clear();
        BillingClient.flowPurchase = null;
    }
}
