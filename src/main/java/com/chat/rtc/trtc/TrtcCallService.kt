/*
 * Foreground service that keeps a call's microphone and camera capture running while the call
 * lasts. TrtcCallManager starts it through start() only when it has a session, an entered room and
 * the capture permissions. onStartCommand checks the same conditions again and stops itself if any
 * fails. Otherwise it posts a silent, ongoing call notification that reopens TrtcCallActivity with
 * the restart extra. It then promotes itself with the microphone type, plus the camera type for
 * video calls; exitRoom ends it through stop().
 */
package com.chat.rtc.trtc

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.chat.rtc.R

internal class TrtcCallService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Checked again because the call may have ended or permissions changed between start() and
        // this callback.
        val session = TrtcCallManager.currentSession
        if (session == null || !TrtcCallManager.isInRoom()
            || !hasCapturePermissions(this, session.callType)) {
            stopSelf()
            // Not sticky, so the system does not recreate the service without a call after killing
            // it.
            return START_NOT_STICKY
        }

        try {
            val manager = getSystemService(NotificationManager::class.java)
            // Creating a channel that already exists does not add a second one; the null sound
            // keeps the call notification silent.
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.rtc_call_notification_channel),
                NotificationManager.IMPORTANCE_LOW,
            ).apply { setSound(null, null) }
            manager.createNotificationChannel(channel)

            val restoreIntent = Intent(this, TrtcCallActivity::class.java)
                .putExtra("trtc_call_is_restart", true)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP,
                )
            // NOTIFICATION_ID doubles as the request code, and FLAG_UPDATE_CURRENT refreshes the
            // extras of a matching existing PendingIntent.
            val restorePendingIntent = PendingIntent.getActivity(
                this,
                NOTIFICATION_ID,
                restoreIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
            val notification: Notification = NotificationCompat.Builder(
                this,
                CHANNEL_ID,
            )
                .setSmallIcon(R.drawable.ic_rtc_call_notification)
                .setContentTitle(packageManager.getApplicationLabel(applicationInfo))
                .setContentText(
                    getString(
                        if (session.callType == 1) {
                            R.string.rtc_video_call_notification
                        } else {
                            R.string.rtc_audio_call_notification
                        },
                    ),
                )
                .setContentIntent(restorePendingIntent)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build()

            // On R and above the declared type always includes the microphone and adds the camera
            // for callType 1; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(
                    NOTIFICATION_ID,
                    notification,
                    if (session.callType == 1) {
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                    } else {
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    },
                )
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
            Log.i(
                TAG,
                "Call capture foreground service running, video=" +
                    (session.callType == 1),
            )
        } catch (error: RuntimeException) {
            Log.e(TAG, "Cannot promote call capture service", error)
            stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Takes the call notification down along with the service.
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
        Log.i(TAG, "Call capture foreground service stopped")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Has TrtcFloatingViewManager recompute its window bounds after a rotation or other
        // configuration change.
        TrtcFloatingViewManager.updateWindowBounds()
    }

    companion object {
        private const val CHANNEL_ID = "rtc_ongoing_call"
        private const val NOTIFICATION_ID = 3043
        private const val TAG = "TrtcCallService"

        /**
         * The microphone is always required and the camera only for callType 1; for example,
         * callType 0 with the microphone granted and the camera denied returns true.
         */
        fun hasCapturePermissions(context: Context, callType: Int): Boolean {
            val needCamera = callType == 1
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED
                && (!needCamera ||
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CAMERA,
                    ) == PackageManager.PERMISSION_GRANTED)
        }

        /**
         * Returns true once the start request is sent, not once promotion has worked;
         * onStartCommand may still stop the service.
         */
        fun start(context: Context): Boolean {
            val session = TrtcCallManager.currentSession ?: return false
            if (!hasCapturePermissions(context, session.callType)) return false
            if (!TrtcCallManager.isInRoom()) return false
            return try {
                ContextCompat.startForegroundService(context, Intent(context, TrtcCallService::class.java))
                true
            } catch (error: RuntimeException) {
                Log.e(TAG, "Cannot start call capture service", error)
                false
            }
        }

        /**
         * Calling stopService when the service is not running does nothing harmful.
         */
        fun stop(context: Context) {
            context.stopService(Intent(context, TrtcCallService::class.java))
        }
    }
}
