/*
 * Runs as a WorkManager job that reads the "json_data" and "event_name" strings from its input
 * data and returns success, or failure if reading them throws.
 */
package com.garvefen.vikatan.utils.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class DeepbiEventWorker(appContext: Context, workerParams: WorkerParameters):
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        return try {
            val jsonString = inputData.getString("json_data")
            val eventName = inputData.getString("event_name")
            // Indicate whether the work finished successfully with the Result
            Result.success()
        } catch (e: Exception) {
            Result.failure()
        }
    }
}
