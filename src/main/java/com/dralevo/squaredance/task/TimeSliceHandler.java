/*
 * Runs posted Runnables on the looper's thread in batches bounded by a time budget, so a long
 * queue is spread over several messages instead of holding the thread in one go. enqueue adds work
 * under the queue's lock and sends a run message only when none is pending, which the scheduled
 * flag records. handleMessage drains work until sliceMillis has passed, then sends another message
 * for the rest. A second queue of BlockingTask objects is drained the same way under its own
 * message id and flag.
 */
package com.dralevo.squaredance.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;

final class TimeSliceHandler extends Handler {
    private final Queue<Runnable> runnables;
    private final Queue<BlockingTask> tasks;
    /**
     * The two ids let one Handler serve both queues; what selects the branch in handleMessage.
     */
    private final int runMessageId = 1;
    private final int taskMessageId = 2;
    private final int sliceMillis;
    /**
     * True from the moment a run message is sent until handleMessage finds the queue empty or
     * throws; it keeps enqueue from sending a second message while one is pending.
     */
    private boolean scheduled;
    /**
     * Plays the same role as scheduled for the tasks queue.
     */
    private boolean taskScheduled;

    TimeSliceHandler(Looper looper, int sliceMillis) {
        super(looper);
        this.sliceMillis = sliceMillis;
        runnables = new LinkedList<>();
        tasks = new LinkedList<>();
    }

    void enqueue(Runnable runnable) {
        synchronized (runnables) {
            runnables.offer(runnable);

            if (!scheduled) {
                scheduled = true;
                if (!sendMessage(obtainMessage(runMessageId)))
                    throw new RuntimeException("Could not send handler message");
            }
        }
    }

    // Runs queued work until the time slice is used up, then reposts itself for the rest.
    @Override
    public void handleMessage(Message message) {
        if (message.what == runMessageId) {
            try {
                long t1 = SystemClock.uptimeMillis();
                Runnable poll;

                do {
                    // Polling and clearing the flag under enqueue's lock make "queue empty" and
                    // "not scheduled" one step: a concurrent enqueue is either polled here or sees
                    // the flag false and reposts.
                    synchronized (runnables) {
                        poll = runnables.poll();
                        if (poll == null) {
                            scheduled = false;
                            return;
                        }
                    }

                    // Runs outside the lock so other threads can keep enqueuing meanwhile. The
                    // do-while runs at least one Runnable per message: with sliceMillis 100 and 30
                    // ms Runnables, the checks at 30, 60 and 90 pass and the one at 120 fails, so
                    // four run before reposting.
                    poll.run();
                } while (SystemClock.uptimeMillis() - t1 < sliceMillis);

                if (!sendMessage(obtainMessage(runMessageId)))
                    throw new RuntimeException("Could not send handler message");

                scheduled = true;
            } catch (Throwable e) {
                // Cleared before rethrowing so a later enqueue sends a fresh message instead of
                // waiting on one that will never arrive.
                scheduled = false;
                throw e;
            }
        } else if (message.what == taskMessageId) {
            try {
                long t1 = SystemClock.uptimeMillis();
                BlockingTask poll;

                do {
                    // The first poll takes no lock; only an empty result is checked again under
                    // the tasks lock before taskScheduled is cleared.
                    poll = tasks.poll();
                    if (poll == null) {
                        synchronized (tasks) {
                            poll = tasks.poll();
                            if (poll == null) {
                                taskScheduled = false;
                                return;
                            }
                        }
                    }

                    // Runs the task and wakes any thread waiting on that task's monitor.
                    poll.execute();
                } while (SystemClock.uptimeMillis() - t1 < sliceMillis);

                if (!sendMessage(obtainMessage(taskMessageId)))
                    throw new RuntimeException("Could not send handler message");

                taskScheduled = true;
            } catch (Throwable e) {
                taskScheduled = false;
                throw e;
            }
        } else {
            // Any other what value goes to Handler's default handling, which does nothing.
            super.handleMessage(message);
        }
    }
}
