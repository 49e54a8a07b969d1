package com.tallerel.TallerelMobile.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * One periodic background job of the app, run by ScheduledJobService. Scheduling again while the
 * job is pending changes nothing.
 */
public class Scheduler {
    public static final int JOB_STARTUP_CHECKS = 1;
    public static final int JOB_SYNC = 2;

    private final Context context;
    private final int jobId;
    private final long periodMs;

    public Scheduler(Context context, int jobId, long periodMs) {
        this.context = context;
        this.jobId = jobId;
        this.periodMs = periodMs;
    }

    private JobScheduler jobScheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public void schedule() {
        JobScheduler jobs = jobScheduler();
        if (jobs.getPendingJob(jobId) != null) {
            return;
        }
        jobs.schedule(new JobInfo.Builder(jobId, new ComponentName(context, ScheduledJobService.class))
                .setPeriodic(periodMs)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    /**
     * Cancels every job of the app.
     */
    public void cancelAll() {
        jobScheduler().cancelAll();
    }
}
