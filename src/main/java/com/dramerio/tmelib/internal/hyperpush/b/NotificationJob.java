/*
 * Background job that hands the next Hyperpush notification to HyperpushManager on the main thread
 * when its requirements hold, and otherwise asks the job library to reschedule it.
 */
package com.dramerio.tmelib.internal.hyperpush.b;

import android.os.Handler;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.dramerio.tmelib.internal.hyperpush.HyperpushManager;

public class NotificationJob extends Job {
    @Override
    protected Result onRunJob(Params params) {
        // When its requirements are not met, the job is rescheduled instead of run.
        if(!meetsRequirements()) {
            return Result.RESCHEDULE;
        }

        // Posted to the main looper because onRunJob runs off the main thread. SUCCESS is returned
        // without waiting for handleNextNotification to run.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new NotificationRunnable());

        return Result.SUCCESS;
    }

    private static class NotificationRunnable implements Runnable {
        @Override
        public void run() {
            HyperpushManager.getInstance().handleNextNotification();
        }
    }
}
