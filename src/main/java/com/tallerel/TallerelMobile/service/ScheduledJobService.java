/*
 * Does the work of the app's two periodic jobs, telling them apart by job id. The start-up checks
 * job starts two services and ends at once, while the sync job runs the front-page sync and the
 * widget refresh on a worker thread and reports back through jobFinished.
 */
package com.tallerel.TallerelMobile.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.tallerel.TallerelMobile.activity.Tallerel;
import com.tallerel.TallerelMobile.database.ContentLoader;
import com.tallerel.TallerelMobile.widget.TallerelWidgetProvider;

/**
 * Runs the app's periodic jobs: the start-up checks (push registration, mood-meter client) are
 * retried, and the front page is synced and the home-screen widget refreshed.
 */
public class ScheduledJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (params.getJobId() == Scheduler.JOB_STARTUP_CHECKS) {
            // The registration service starts only while the preferences show no push
            // registration; the hash generator service starts every time.
            if (!Tallerel.getAppPrefs().isGcmRegistered()) {
                startService(new Intent(this, TallerelIIDService.class));
            }
            startService(new Intent(this, XClientHashGenerator.class));
            // False, because the work now runs in the started services, so the job counts as done.
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean synced = ContentLoader.syncFrontPage(false);
                TallerelWidgetProvider.refresh(ScheduledJobService.this);
                // A failed sync asks the scheduler to run the job again later; the widget is
                // refreshed either way.
                jobFinished(params, !synced);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job stopped by the system asks to be rescheduled.
        return true;
    }
}
