/*
 * Robolectric tests of the notification jobs scheduled through the android-job JobManager under
 * HyperpushManager.JOB_TAG. App start leaves one pending job, and the job creator builds a
 * NotificationJob only for that tag. Handling a notification posts it and schedules the next one.
 */
package com.dramerio.tmelib.internal.hyperpush

import android.app.NotificationManager
import android.content.Context
import com.dramerio.tmelib.internal.hyperpush.b.HyperpushJobCreator
import com.dramerio.tmelib.internal.hyperpush.b.NotificationJob
import com.evernote.android.job.JobManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HyperpushTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun pendingJobs() = JobManager.instance().getAllJobRequestsForTag(HyperpushManager.JOB_TAG)

    @Test
    fun appStartSchedulesOneNotificationJob() {
        assertEquals(1, pendingJobs().size)
        // Running onCreate a second time must not add a second job.
        app.onCreate()
        assertEquals(1, pendingJobs().size)
    }

    @Test
    fun creatorMapsOnlyTheHyperpushTag() {
        assertTrue(HyperpushJobCreator().create(HyperpushManager.JOB_TAG) is NotificationJob)
        assertNull(HyperpushJobCreator().create("another-tag"))
    }

    @Test
    fun nextNotificationIsPostedAndTheOneAfterScheduled() {
        // Cancelling first means the job found afterwards can only be the one
        // handleNextNotification scheduled.
        JobManager.instance().cancelAllForTag(HyperpushManager.JOB_TAG)
        HyperpushManager.getInstance().handleNextNotification()

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, notifications.size)
        assertEquals(app.getString(com.dramerio.tmelib.R.string.tme_hyperpush_title),
                shadowOf(notifications[0]).contentTitle)
        // single() fails unless exactly one job is pending, and that job's start must be at least
        // 23 hours (82,800,000 ms) away.
        val next = pendingJobs().single()
        assertTrue(next.startMs >= 23 * 3600 * 1000L)
    }
}
