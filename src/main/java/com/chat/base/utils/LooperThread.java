/*
 * Runs a dedicated thread with its own Android Looper, so other threads can post work to it
 * immediately or after a delay. run creates the Handler and then releases a latch; post and
 * postDelayed wait on that latch, so they block until the thread is ready. Subclasses can override
 * handleMessage to receive messages sent to that handler.
 */
package com.chat.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;

class LooperThread  extends Thread {
    private long lastPostTime;

    public long getLastPostTime() {
        return lastPostTime;
    }

    /**
     * 消息处理
     */
    public void handleMessage(Message msg) {
    }

    private volatile Handler handler = null;

    public LooperThread(String name) {
        this(name, true);
    }

    /**
     * With runNow false the caller must call start(), or every post blocks forever waiting on the
     * latch.
     */
    public LooperThread(String name, boolean runNow) {
        this.setName(name);
        if (runNow){
            start();
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so that the no-argument Handler binds to this thread's
        // looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LooperThread.this.handleMessage(msg);
            }
        };
        readyLatch.countDown();
        Looper.loop();
    }

    private final CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * Only post updates lastPostTime; calling postDelayed directly leaves it unchanged.
     */
    public boolean post(Runnable runnable) {
        this.lastPostTime=SystemClock.elapsedRealtime();
        return postDelayed(runnable, 0);
    }

    public boolean postDelayed(Runnable runnable, long delay) {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the interrupt flag is restored and the runnable is not
            // queued.
            Thread.currentThread().interrupt();
            return false;
        }
        if (delay <= 0) {
            return handler.post(runnable);
        } else {
            return handler.postDelayed(runnable, delay);
        }
    }

    public void quit() {
        handler.getLooper().quit();
    }

}
