/*
 * Maps job tags to jobs for the Evernote job library. HyperpushManager.JOB_TAG gets a new
 * NotificationJob each time, and any other tag gets null, so this creator does not handle it.
 */
package com.dramerio.tmelib.internal.hyperpush.b;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.dramerio.tmelib.internal.hyperpush.HyperpushManager;

public class HyperpushJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case HyperpushManager.JOB_TAG:
                return new NotificationJob();
            default:
                return null;
        }
    }
}
