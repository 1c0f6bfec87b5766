/*
 * Watches the user's saved highway and incident-area alerts and posts a notification when the
 * watched data changes. ensureInitialized is the entry point: it creates the repositories once,
 * then on a background thread either schedules the periodic AlertWorker and shows an ongoing count
 * notification, or cancels both when alerts are disabled or none are active. Each alert keeps a
 * hash of its watched data: refreshAlerts and the worker fill in a zero hash silently, and the
 * worker notifies and sets state 2 when a later hash differs. Dismissing that notification reaches
 * AlertDismiss, which clears the hash and calls ensureInitialized again so that a fresh baseline
 * is stored.
 */
package com.teldarix.calroadreport.data

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import app.alert.data.Alert
import app.alert.data.AlertRepository
import app.highway.db.HighwaysRepository
import app.incident.data.IncidentRepository

import com.teldarix.calroadreport.MainActivity
import com.teldarix.calroadreport.R
import com.teldarix.calroadreport.ui.details.DetailsActivity

import org.jetbrains.anko.doAsync

import java.util.ArrayList
import java.util.concurrent.TimeUnit

object AlertManager {

    /**
     * Exposes the object to Java callers as a static field; it refers to AlertManager itself.
     */
    @JvmField val instance: AlertManager = this

    /**
     * Created lazily by ensureInitialized; while null, the hash loops see an empty list and
     * AlertDismiss does nothing.
     */
    private var alertRepository: AlertRepository? = null
    private var highwayRepository: HighwaysRepository? = null
    private var incidentAreaRepository: IncidentRepository? = null
    /**
     * Count last shown in the ongoing notification; zero means none is shown, so the next positive
     * count always posts.
     */
    @JvmField var alertCount: Int = 0
    /**
     * Only ever compared with null: non-null means this process has enqueued the periodic check,
     * and cancelAlerts setting it to null makes a running worker loop stop early.
     */
    private var alertWorkRequest: WorkRequest? = null
    /**
     * scheduleLock serialises whole ensureInitialized passes; alertsLock keeps refreshAlerts and
     * the worker from reading and writing alert hashes at the same time.
     */
    private val scheduleLock = Any()
    private val alertsLock = Any()

    /**
     * Can be called repeatedly: repositories are only created when missing, and the scheduling
     * decision runs on a background thread, so the caller returns before it is made.
     */
    fun ensureInitialized(context: Context){

        if(alertRepository == null)
            alertRepository = AlertRepository(AppDatabase.getInstance(context).alertDao())
        if(highwayRepository == null)
            highwayRepository = HighwaysRepository(AppDatabase.getInstance(context).highwayDao())
        if(incidentAreaRepository == null)
            incidentAreaRepository = IncidentRepository(AppDatabase.getInstance(context).areaDao())

        doAsync {
            synchronized(scheduleLock) {
                val activeCount = alertRepository?.countActive() ?: 0
                // Missing preferences count as enabled.
                val enabled = PreferenceManager.getDefaultSharedPreferences(context)?.getBoolean("alertsEnabled", true) ?: true

                if(enabled && activeCount > 0) {
                    // The first enabled pass in this process schedules the worker; later passes
                    // only fill in missing hashes.
                    if(alertWorkRequest == null){
                        //reset alert hashes
                        // unless a check stored by an earlier process still runs: its baselines stay valid
                        val storedWork = WorkManager.getInstance(context).getWorkInfosForUniqueWork("AlertManager").get()
                        // The list is empty when no work was ever stored, and all returns true on
                        // an empty list, so a first run also resets.
                        if (storedWork.all { it.state.isFinished }) alertRepository?.resetHashes()

                        // Fifteen minutes is the shortest period WorkManager accepts for periodic
                        // work.
                        val work = PeriodicWorkRequest.Builder(AlertWorker::class.java, 15, TimeUnit.MINUTES)
                            .addTag("AlertManager")
                            .build()
                        // KEEP leaves an already enqueued unique work in place and drops this
                        // request, so the stored field only records that scheduling happened.
                        WorkManager.getInstance(context).enqueueUniquePeriodicWork("AlertManager", ExistingPeriodicWorkPolicy.KEEP, work)
                        alertWorkRequest = work
                        // NotificationChannel exists only from API 26, and from then on
                        // notifications on calroad_alerts are not shown until the channel is
                        // created.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            createNotificationChannel(context)
                    } else {
                        // Reached on later passes, for example after AlertDismiss cleared a hash,
                        // to store the current value before the worker compares again.
                        refreshAlerts()
                    }

                    val showOngoing = PreferenceManager.getDefaultSharedPreferences(context)?.getBoolean("ongoing_alert", true) ?: true
                    if(showOngoing){
                        // activeCount is above zero here, as this branch requires it.
                        showOngoingNotification(context, activeCount)
                    }
                }else {
                    // Also runs when alerts are disabled or none are active, and also cancels
                    // the work and notification of an earlier process.
                    cancelAlerts(context)
                }
            }
        }
    }

    /**
     * Fills in a hash for each active alert whose hash is zero, without notifying; alerts whose
     * item is not found or hashes to zero stay unseeded for a later pass, and all changes are
     * written in one updateAll call.
     */
    private fun refreshAlerts() {
        synchronized<Unit>(alertsLock) {
            try {
                val alerts = alertRepository?.getAll() ?: listOf()
                val updated = ArrayList<Alert>()
                for(alert in alerts) {
                    if(alertWorkRequest == null)
                        break

                    if(alert.state > 0 && alert.hash == 0) {
                            when (alert.type) {
                                "incident_area" -> {
                                    // A failing or empty lookup skips this alert.
                                    val area = try {
                                        incidentAreaRepository?.areaDao?.findByName(alert.item)
                                    } catch (e: Exception) {
                                        null
                                    } ?: continue
                                    val hash = incidentAreaRepository?.fingerprint(area) ?: 0
                                    // Zero marks an unseeded alert, so it is never stored as a
                                    // baseline.
                                    if (hash == 0) continue
                                    alert.hash = hash
                                    updated.add(alert)
                                }
                                "highway" -> {
                                    val highway = try {
                                        highwayRepository?.highwayDao?.findByName(alert.item)
                                    } catch (e: Exception) {
                                        null
                                    } ?: continue
                                    val hash = highwayRepository?.conditionsHash(highway) ?: 0
                                    if (hash == 0) continue
                                    alert.hash = hash
                                    updated.add(alert)
                                }
                                else -> continue
                            }
                    }
                }
                if(updated.isNotEmpty()){
                    alertRepository?.updateAll(updated)
                }
            }catch (e: Exception){
                // If an exception comes before updateAll, none of the hashes gathered in this pass
                // are written.
                Log.e("AlertManager", "Error initializing alerts. ${e.message}")
            }
        }
    }

    private fun showOngoingNotification(context: Context, count: Int) {
        // Avoids re-posting an unchanged count: 3 then 3 posts once, while 3 then 4 replaces
        // notification 0 with the new title.
        if(alertCount == count) return
        alertCount = count

        val intent = Intent(context, MainActivity::class.java).apply {
            // Starts MainActivity in a fresh task, replacing any existing one.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            action = "Alerts"
        }

        val mPendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            0)

        // Ongoing, so the user cannot swipe it away; cancelAlerts removes it through the same id
        // 0.
        val mBuilder = NotificationCompat
            .Builder(context, "calroad_alerts")
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notify_alarm)
            .setContentTitle("$count alerts are running")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setContentIntent(mPendingIntent)
            .setOnlyAlertOnce(true)

            // Before API 26 the sound is set per notification from the notify_sound preference,
            // and an empty string leaves it silent; from API 26 the channel's settings apply
            // instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val strUri = PreferenceManager.getDefaultSharedPreferences(context)?.getString("notify_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString()) ?: Settings.System.DEFAULT_NOTIFICATION_URI.toString()
            if(strUri.isNotEmpty())
                mBuilder.setSound(Uri.parse(strUri))
        }

        NotificationManagerCompat.from(context).notify(0, mBuilder.build())
    }

    /**
     * Registering an id that already exists leaves the user's settings for that channel in place,
     * so repeated calls do not reset them.
     */
    fun createNotificationChannel(context: Context) {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel("calroad_alerts", "Alerts", NotificationManager.IMPORTANCE_DEFAULT)
        channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        mNotificationManager.createNotificationChannel(channel)
    }

    /**
     * Clearing alertCount and alertWorkRequest makes the next enabled pass re-enqueue the worker
     * and re-post the ongoing notification; cancelling by tag also stops work enqueued by an
     * earlier process.
     */
    private fun cancelAlerts(context: Context) {
        run {
            WorkManager.getInstance(context).cancelAllWorkByTag("AlertManager")
            NotificationManagerCompat.from(context).cancel(0)
            alertCount = 0
            alertWorkRequest = null
        }
    }

    /**
     * Request code alert.id gives each alert its own PendingIntent, and FLAG_CANCEL_CURRENT
     * replaces an older one so the newest intent's extras are delivered.
     */
    private fun showAlertNotification(context: Context, alert: Alert, intent: Intent, message: String){

        val mPendingIntent = PendingIntent.getActivity(
            context,
            alert.id,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        // Sent to AlertDismiss when the user swipes the notification away, carrying the alert id.
        val resultIntent = Intent(context, AlertDismiss::class.java)
        resultIntent.action = "alert_dismissed"
        resultIntent.putExtra("alertID", alert.id)
        val resultPendingIntent = PendingIntent.getBroadcast(
            context,
            alert.id,
            resultIntent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )

        val mBuilder = NotificationCompat.Builder(context, "calroad_alerts")
            .setSmallIcon(
                when(alert.type){
                    "incident_area" ->
                        R.drawable.ic_notify_incident
                    "highway" ->
                        R.drawable.ic_notify_highway
                    else ->
                        R.drawable.ic_launcher
                }
            )
            .setContentTitle("${alert.name} updated!")
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(mPendingIntent)
            .setDeleteIntent(resultPendingIntent)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val strUri = PreferenceManager.getDefaultSharedPreferences(context)?.getString("notify_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString())
                ?: Settings.System.DEFAULT_NOTIFICATION_URI.toString()
            if(strUri.isNotEmpty())
                mBuilder.setSound(Uri.parse(strUri))
            if(PreferenceManager.getDefaultSharedPreferences(context)?.getBoolean("notify_vibrate", true) != false)
                // Pattern is a 0 ms delay, then 1000 ms of vibration; the != false test treats
                // missing preferences as on.
                mBuilder.setVibrate(longArrayOf(0, 1000))
            if(PreferenceManager.getDefaultSharedPreferences(context)?.getBoolean("notify_lights", true) != false) {
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
            }
        }

        // Offset by 100 so alert notifications do not take id 0 of the ongoing one: alert 5 posts
        // as 105, and a later change to alert 5 replaces it.
        NotificationManagerCompat.from(context).notify(100+alert.id, mBuilder.build())
    }


    /**
     * Compares each active alert's stored hash with a freshly computed one and notifies on a
     * difference. It returns success whether or not the loop throws an Exception, so WorkManager
     * schedules no retry and the next period runs as usual.
     */
    class AlertWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

        override fun doWork(): ListenableWorker.Result {
            Log.d("AlertManager", "updating alerts..")
            // Holding alertsLock keeps refreshAlerts from writing hashes between this loop's reads
            // and its updateAll.
            synchronized<Unit>(alertsLock) {
                try {
                    val alerts = alertRepository?.getAll() ?: listOf()
                    val updated = ArrayList<Alert>()
                    for(alert in alerts) {
                        // cancelAlerts does not take alertsLock, so it can clear the field during
                        // this loop and stop further notifications; in a process where
                        // ensureInitialized has not run, the field is null and the loop stops at
                        // once.
                        if(alertWorkRequest == null)
                            break
                        if(alert.state == 0) {
                            continue
                        }else{
                            when(alert.type){
                                "incident_area" -> {
                                    val area = try {
                                        incidentAreaRepository?.areaDao?.findByName(alert.item)
                                    } catch (e: Exception) {
                                        null
                                    } ?: continue
                                    val hash = incidentAreaRepository?.fingerprint(area) ?: 0
                                    if (hash == 0) continue
                                    // Worked case: stored 0 and new 42 stores 42 silently; stored
                                    // 42 and new 42 skips; stored 42 and new 57 stores 57, sets
                                    // state 2 and notifies.
                                    if(alert.hash == hash) continue //didn't change
                                    if(alert.hash == 0) { //seeding initial data
                                        alert.hash = hash
                                        updated.add(alert)
                                        continue
                                    }
                                    alert.state = 2
                                    alert.hash = hash
                                    updated.add(alert)
                                    val i = Intent(context, DetailsActivity::class.java)
                                    // The area object travels as an intent extra, so its type must
                                    // be Parcelable or Serializable.
                                    i.putExtra("incidentArea", area)
                                    i.putExtra("alertID", alert.id)
                                    val message = "The incident list for ${area.name} have changed. Tap to view."
                                    showAlertNotification(context, alert, i, message)
                                }
                                "highway" -> {
                                    val highway = try {
                                        highwayRepository?.highwayDao?.findByName(alert.item)
                                    } catch (e: Exception) {
                                        null
                                    } ?: continue
                                    val hash = highwayRepository?.conditionsHash(highway) ?: 0
                                    if (hash == 0) continue
                                    if(alert.hash == hash) continue //didn't change
                                    if(alert.hash == 0) { //seeding initial data
                                        alert.hash = hash
                                        updated.add(alert)
                                        continue
                                    }
                                    alert.state = 2
                                    alert.hash = hash
                                    updated.add(alert)
                                    val i = Intent(context, DetailsActivity::class.java)
                                    // Same rule as for areas: the highway object itself is passed
                                    // to DetailsActivity.
                                    i.putExtra("highway", highway)
                                    i.putExtra("alertID", alert.id)
                                    val message = "The conditions for ${highway.name} have changed. Tap to view."
                                    showAlertNotification(context, alert, i, message)
                                }
                                else -> {
                                    continue
                                }
                            }
                        }
                    }
                    if(updated.isNotEmpty()){
                        alertRepository?.updateAll(updated)
                    }
                }catch (e: Exception){
                    Log.e("AlertManager", "Error updating alerts. ${e.message}")
                }
            }
            return ListenableWorker.Result.success()
        }
    }

    /**
     * Handles the delete intent of an alert notification off the main thread; it acts only once
     * alertRepository exists in this process, and an intent without alertID looks up id -1.
     */
    class AlertDismiss: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            doAsync {
                if(intent.action == "alert_dismissed"){
                    alertRepository?.let {
                        val alertID = intent.getIntExtra("alertID", -1)
                        val alert = try {
                            it.alertDao.findById(alertID)
                        } catch (e: Exception){
                            null
                        }
                        if(alert != null){
                            // State 2 marks a notified change; dismissing turns it back to 1,
                            // which keeps the alert active.
                            if(alert.state == 2)
                                alert.state = 1
                            // Clearing the hash and then calling ensureInitialized makes either
                            // refreshAlerts or the next worker run store the current data as the
                            // new baseline, so only changes after the dismissal notify.
                            alert.hash = 0
                            alertRepository?.updateAlert(alert, false)
                            ensureInitialized(context)
                        }
                    }
                }
            }
        }
    }
}
