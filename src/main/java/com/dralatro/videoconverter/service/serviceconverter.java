/*
 * Runs a foreground service that works through the shared conversion list in AppPaths, keeping at
 * most two ConversionWorker threads running at once. A bound client calls start on the binder,
 * which posts a foreground notification and launches a control thread. Every 500 ms that thread
 * counts running and finished jobs, launches the next pending job when fewer than two are running,
 * refreshes the notification, and holds or releases a partial wake lock. Binder calls and the
 * thread share instance fields and the static stopRequested flag. stop sets that flag, and the
 * thread then exits, releasing the lock and clearing notificationShown so a later start can post
 * again.
 */
package com.dralatro.videoconverter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.dralatro.videoconverter.R;
import com.dralatro.videoconverter.mainList;

import java.lang.ref.WeakReference;

import unnamed.AppPaths;
import unnamed.ConversionJob;
import unnamed.ConversionWorker;
import unnamed.ConverterServiceInterface;

public class serviceconverter extends Service {

    /**
     * One binder per service instance, returned by onBind to every client, so all clients drive
     * the same control thread and notification.
     */
    private final IBinder binder = new ServiceBinder(this);

    /**
     * Holds the service through a weak reference; start and stop read the service through
     * serviceRef, while isRunning and cancel only touch the shared job list.
     */
    static final class ServiceBinder extends ConverterServiceInterface.ConverterServiceStub {
        WeakReference<serviceconverter> serviceRef;

        ServiceBinder(serviceconverter service) {
            this.serviceRef = new WeakReference<serviceconverter>(service);
        }

        @Override
        public final boolean isRunning() {
            // Answers from the job list rather than from the converting field, so it reflects
            // worker state without waiting for the control thread's next pass.
            return serviceconverter.isConverting();
        }

        @Override
        public final void start2()
        {
            // Delegates to start, which builds the notification and the control thread.
            start();
        }

        @Override
        public final void stop() {
            serviceconverter service = this.serviceRef.get();
            // The flag is static and volatile, so the control thread sees it at its next check and
            // exits within about one 500 ms sleep. stopForeground removes the notification at
            // once, but notificationShown stays true until that thread has ended.
            stopRequested = true;
            service.stopForeground(true);
        }

        @Override
        public final void cancel() {
            // Only running jobs are cancelled; jobs that are not running are untouched here, so
            // the control thread can still start them on a later pass.
            for (int i = 0; i < AppPaths.conversionList.size(); i++) {
                ConversionJob job = AppPaths.conversionList.get(i);
                if (job.running) job.cancel();
            }
        }

        /**
         * Entry point for running the queue. While a notification is shown, a repeated call
         * returns early at the notificationShown check, so only one control thread exists at a
         * time.
         */
        public final void start() {

            final serviceconverter service = this.serviceRef.get();

            // A control thread that was asked to stop may still be sleeping: wake it and wait for
            // it to end, so that this start launches the next one.
            if (stopRequested && service.controlThread != null) {
                service.controlThread.interrupt();
                try {
                    service.controlThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Checked only after the join, because the stopping thread clears this flag as its
            // last step; checking first would return early and leave no control thread running.
            if (service.notificationShown) return;
            service.notificationShown = true;
            Intent intNotif = new Intent(service, mainList.class);
            // SINGLE_TOP makes a tap reuse mainList when it is already on top rather than stacking
            // another copy.
            intNotif.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(service, 0, intNotif, 0);

            RemoteViews notificationView = new RemoteViews(appContext.getPackageName(),
                    R.layout.customnotification);
            notificationView.setTextViewText(R.id.txt_title, service.getString(R.string.app_name));
            notificationView.setTextViewText(R.id.txt_subtitle, service.getString(R.string.service_running));

            Notification n = new Notification.Builder(service)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setContentText(service.getString(R.string.service_running))
                    .setContent(notificationView)
                    .setSmallIcon(R.drawable.convert_anim01).build();



            n.contentIntent = pi;

            // notification id used for the foreground service and its status updates
            final int NOTIFICATION_ID = 654254627;
            // The loop later calls notify with this same id, so its status updates replace this
            // notification rather than adding new ones.
            service.startForeground(NOTIFICATION_ID, n);

            // -------------------------- CONTROL THREAD ------------------------------------------------
            stopRequested = false;
            // Resetting this below any count makes the first pass refresh the notification and
            // take the wake lock again if work is active.
            service.lastDoneCount = -1;
            service.controlThread = new Thread(new Runnable()
            {
                Handler h = new Handler();

                @Override
                public void run() {

                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

                    while (!stopRequested)
                    {
                        try {
                            Thread.sleep(500);
                            // Both counts are rebuilt from the list on every pass, so jobs added
                            // or removed between passes are picked up without extra bookkeeping.
                            service.activeCount = 0;


                            boolean updateList = false;
                            int doneCount = 0;
                            for(int i=0;i<AppPaths.conversionList.size();i++)
                            {
                                ConversionJob conv = AppPaths.conversionList.get(i);
                                if (conv.running) service.activeCount++;
                                if (conv.finished) doneCount++;
                            }
                            // Reflects the count taken before any launch; a launch later in this
                            // pass sets converting to true again.
                            if (service.activeCount == 0) service.converting = false;
                            else service.converting = true;

                            // daemon main loop
                            if (!stopRequested) {
                                // An empty list forces a refresh on every pass. Otherwise
                                // doneCount would be 0, which is not greater than the stored 0
                                // after the first pass, and no refresh would happen.
                                if (AppPaths.conversionList.size() == 0) updateList =true;
                                // ------------------------- run new threads  -------------------------
                                boolean started  = false;
                                // A new worker is launched only while fewer than two jobs count as
                                // running, and the break below limits each pass to a single
                                // launch.
                                if (service.activeCount < 2) {

                                    // find the next job that is neither running, finished nor failed
                                    for(int i=0;i<AppPaths.conversionList.size();i++)
                                    {
                                        ConversionJob job = AppPaths.conversionList.get(i);
                                        if (!job.running && !job.finished && !job.failed)
                                        {
                                            ConversionWorker worker = new ConversionWorker(job);
                                            worker.start();
                                            service.converting = true;
                                            started = true;
                                            // startCount persists across stops and starts.
                                            // Launches 1 to 4 only mark a refresh; launch 5 sends
                                            // the apprater sticky broadcast and resets the count
                                            // to 0.
                                            service.startCount++;
                                            if (service.startCount >= 5) {
                                                Intent intConv = new Intent("com.dralatro.videoconverter.apprater");
                                                intConv.putExtra("id", 0);
                                                service.sendStickyBroadcast(intConv);
                                                service.startCount = 0;
                                                updateList = true;
                                            }else
                                                updateList = true;
                                            break;
                                        }
                                    }
                                }

                                // Refreshes only when something changed: a job was started, the
                                // list is empty, or more jobs are done than at the last refresh.
                                // Because start sets lastDoneCount to -1, the first pass always
                                // refreshes. If jobs are removed and doneCount drops, say from 3
                                // to 1, nothing refreshes until the count passes 3 again.
                                if (updateList || doneCount > service.lastDoneCount)
                                {
                                    service.lastDoneCount = doneCount;

                                    String statusMessage = "";
                                    int statusIcon = R.drawable.notificon;


                                    if (AppPaths.conversionList.size() > 0) {
                                        // For example, 3 finished jobs out of 5 shows the done
                                        // string followed by "3 / 5".
                                        statusMessage = service.getString(R.string.conversion_done) + " " + String.valueOf(doneCount) + " / " + String.valueOf(AppPaths.conversionList.size());
                                    }
                                    else
                                        statusMessage = service.getString(R.string.service_running);

                                    try {

                                        Intent intNotif = new Intent(service, mainList.class);
                                        PendingIntent pi = PendingIntent.getActivity(service, 0, intNotif, 0);

                                        // A launch in this pass also counts as active, because
                                        // activeCount was taken before the launch.
                                        if (service.activeCount != 0)
                                            statusIcon = R.drawable.anim_back;

                                        if (started)
                                            statusIcon = R.drawable.anim_back;

                                        RemoteViews notificationView = new RemoteViews(appContext
                                                .getPackageName(), R.layout.customnotification);
                                        notificationView.setTextViewText(R.id.txt_title,service.getString(R.string.app_name));
                                        notificationView.setTextViewText(R.id.txt_subtitle,statusMessage);

                                        Notification n = new Notification.Builder(appContext)
                                                .setContentTitle(service.getString(R.string.app_name))
                                                .setContentText(statusMessage)
                                                .setContent(notificationView)
                                                .setSmallIcon(statusIcon).build();

                                        // Keeps the latest status notification on the service.
                                        service.notification = n;

                                        service.notification.contentIntent = pi;
                                        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                                        notificationManager.notify(NOTIFICATION_ID, service.notification);
                                    } catch(Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }


                                    // ------------------------- Timer Work -------------------------
                                    boolean isActive = false;

                                    if (service.activeCount != 0)
                                        isActive = true;

                                    if (started)
                                        isActive = true;

                                    // Wake-lock changes and the converting or stopconverting
                                    // broadcasts happen only on refresh passes, so they follow the
                                    // status changes rather than every tick.
                                    if (isActive)
                                    {

                                        // raise boolean that conversion is running (In case some apps need to know this)
                                        Intent intConv = new Intent("com.dralatro.videoconverter.converting");
                                        intConv.putExtra("id", 0);
                                        service.sendStickyBroadcast(intConv);

                                        // Acquire WAKE_CPU lock
                                        try {
                                            Log.d("LocalService", "Video Converter - Acquire WakeLock");
                                            // An existing lock is released before a new one is
                                            // made, so repeated refreshes while busy never hold
                                            // more than one partial wake lock.
                                            if (service.wakeLock != null) {
                                                service.wakeLock.release();
                                                service.wakeLock = null;
                                            }

                                            PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
                                            service.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "conversionTask");
                                            service.wakeLock.acquire();
                                        } catch(Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                    else
                                    {

                                        // conversion finished
                                        Intent intConv = new Intent("com.dralatro.videoconverter.stopconverting");
                                        intConv.putExtra("id", 0);
                                        // Sent on a refresh that finds nothing running and nothing
                                        // started, together with releasing the lock.
                                        service.sendStickyBroadcast(intConv);

                                        // Release WAKE_CPU lock
                                        try {
                                            Log.d("LocalService", "Video Converter - Release WakeLock");
                                            if (service.wakeLock != null) {
                                                service.wakeLock.release();
                                                service.wakeLock = null;
                                            }
                                        } catch(Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }


                                }
                                // force a list refresh
                                Intent intUpdList = new Intent("com.dralatro.videoconverter.updatelist");
                                intUpdList.putExtra("id", 0);
                                // Sent on every pass that is not stopping, even when nothing
                                // changed, so listeners are prompted about twice a second.
                                service.sendStickyBroadcast(intUpdList);
                            }


                        } catch (InterruptedException e) {
                            // An interrupt from start during a stop lands here; the loop condition
                            // then sees stopRequested and exits.
                            e.printStackTrace();
                        }

                    }

                    // A stop while work is active leaves the wake lock held, so it ends with the thread
                    if (service.wakeLock != null) {
                        service.wakeLock.release();
                        service.wakeLock = null;
                    }
                    // Cleared last, so a start waiting in join can post a fresh notification once
                    // this thread has ended.
                    service.notificationShown = false;
                }

            });
            service.controlThread.start();

        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.v("TAG", "onBind-> serviceconverter");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so that a later start on this instance is not stopped by the early return.
        this.notificationShown = false;
    }

    private String statusText = "";
    /**
     * Set in onCreate. start and the loop use it for the package name and the notification
     * builder, so binder calls must come after onCreate.
     */
    static Context appContext;
    /**
     * Written by the control thread on each pass; isRunning does not read it.
     */
    boolean converting = false;
    Notification notification;
    PowerManager.WakeLock wakeLock;
    // set to end the control thread
    public static volatile boolean stopRequested = false;
    private static boolean started = false;
    int startCount = 0;
    int activeCount = 0;
    int lastDoneCount = 0;
    /**
     * True from the first start until the control thread exits or the service is destroyed; it
     * guards against a second notification and control thread.
     */
    boolean notificationShown = false;
    /**
     * Kept so that a later start can interrupt and join it.
     */
    Thread controlThread;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    /**
     * Scans the shared list directly. Any exception during the scan, such as an index error if the
     * list shrinks midway, is printed and reported as not converting.
     */
    public static boolean isConverting()
    {
        try {
            for(int i=0;i<AppPaths.conversionList.size();i++)
            {
                ConversionJob job = AppPaths.conversionList.get(i);
                if (job.running) return true;
            }
        } catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return false;
    }


}
