/*
 * Provides an Activity Result contract that launches the given Intent unchanged and returns the
 * raw result code and data as an ActivityResult.
 */
package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/**
 * Activity Result API
 */
class PassThroughContract : ActivityResultContract<Intent, ActivityResult>() {
    override fun createIntent(context: Context, input: Intent): Intent {
        return passThrough(context, input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }

    /**
     * Returns the caller's Intent as it is, with no extras or flags added.
     */
    fun passThrough(context: Context, input: Intent): Intent {
        return input
    }

    companion object {
    }
}
