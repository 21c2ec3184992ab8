/*
 * Holds two timestamps in a lazily created singleton kept only in memory, so both start at 0 in
 * each new process.
 */
package com.dralevo.squaredance.api;

public class SyncTimeRecorder {
    private static SyncTimeRecorder instance;
    private long lastRefreshTime;
    private long lastRequestTime;

    private SyncTimeRecorder() {

    }

    public static SyncTimeRecorder getInstance() {
        if (instance == null) {
            instance = new SyncTimeRecorder();
        }
        return instance;
    }

    /**
     * Resets both timestamps to 0, the same state as a freshly created instance.
     */
    public void clearTimes(){
        lastRefreshTime = 0;
        lastRequestTime = 0;
    }
    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public long getLastRequestTime() {
        return lastRequestTime;
    }

    public void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }
}
