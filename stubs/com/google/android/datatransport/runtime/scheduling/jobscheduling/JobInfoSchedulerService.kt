// Stand-in for the transport runtime's job service: the upload its job would run is not rebuilt; a
// started job is finished on the main looper without reschedule.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Handler
import android.os.Looper
import app.task.CaptureTask

class JobInfoSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        Handler(Looper.getMainLooper()).post(CaptureTask(20, this, params))
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
