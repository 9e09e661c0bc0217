package com.drabevan.android;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started and bound service. Every 100 ms it adds incrementBy to a counter and sends the result to
 * each registered Messenger.
 */
public class DownloadService extends Service {
    private NotificationManager mNM;
    private Timer               mTimer  = new Timer();
    private int                 counter = 0;
    private int                 mValue  = 0;
    private static final String LOGTAG = "DownloadService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(LOGTAG, "Service Started.");
        showNotification();
        // The first tick runs immediately, then one every 100 ms on the Timer's own thread. With
        // incrementBy at 1, ten ticks bring the counter to 10.
        mTimer.scheduleAtFixedRate(new MyTask(), 0, 100L);
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOGTAG, "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    /**
     * Only looks up the NotificationManager; no notification is posted.
     */
    private void showNotification() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    private static boolean            isRunning = false;
    public static final int           MSG_REGISTER_CLIENT   = 1;
    public static final int           MSG_UNREGISTER_CLIENT = 2;
    public static final int           MSG_SET_INT_VALUE     = 3;
    public static final int           MSG_SET_STRING_VALUE  = 4;
    private static List<Messenger>    mClients              = Collections.synchronizedList(new ArrayList<Messenger>()); // Keeps track of all current registered clients, for the timer's thread too.
    /**
     * Static, so a value set through MSG_SET_INT_VALUE carries over to any later service instance.
     */
    private static int                incrementBy           = 1;
    private final Messenger           mMessenger            = new Messenger(new IncomingMessageHandler());

    private static class IncomingMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOGTAG, "handleMessage: " + msg.what);
            switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                mClients.add(msg.replyTo);
                break;
            case MSG_UNREGISTER_CLIENT:
                mClients.remove(msg.replyTo);
                break;
            case MSG_SET_INT_VALUE:
                // From the next tick on, the counter grows by arg1, e.g. by 5 per tick.
                incrementBy = msg.arg1;
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(LOGTAG, "onBind");
        return mMessenger.getBinder();
    }

    private void sendMessageToUI(int intvaluetosend) {
        // Each client gets two messages per tick: the counter in arg1, then the same value inside
        // the "str1" string, e.g. 7 becomes "ab7cd". The list is held so that no client is added or
        // removed while the loop runs.
        synchronized (mClients) {
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    // Send data as an Integer
                    mClients.get(i).send(Message.obtain(null, MSG_SET_INT_VALUE, intvaluetosend, 0));

                    // Send data as a String
                    Bundle b = new Bundle();
                    b.putString("str1", "ab" + intvaluetosend + "cd");
                    Message msg = Message.obtain(null, MSG_SET_STRING_VALUE);
                    msg.setData(b);
                    mClients.get(i).send(msg);

                } catch (RemoteException e) {
                    // The client is dead. Remove it from the list; we are going
                    // through the list
                    // from back to front so this is safe to do inside the loop.
                    mClients.remove(i);
                }
            }
        }
    }

    public static boolean isRunning() {
        return isRunning;
    }

    private class MyTask extends TimerTask {
        @Override
        public void run() {
            Log.i(LOGTAG, "Timer doing work." + counter);
            try {
                // Caught here because an exception escaping a TimerTask cancels the Timer and
                // stops all later ticks.
                counter += incrementBy;
                sendMessageToUI(counter);
            } catch (Throwable t) {
                Log.e("TimerTick", "Timer Tick Failed.", t);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks before isRunning is cleared.
        if (mTimer != null) {
            mTimer.cancel();
        }
        counter = 0;
        Log.i(LOGTAG, "Service Stopped.");
        isRunning = false;
    }

}
