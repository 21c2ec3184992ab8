/*
 * Holds two timestamps in memory only, in a lazily created singleton; both start at zero, and
 * reset sets both back to zero. Nothing is persisted, so a new process also starts from zero.
 */
package com.dralevo.squaredance.data;

public class RunningInfo {

    private static RunningInfo instance;
    /**
     * Units and meaning are set by the callers; this class stores whatever long it is given.
     */
    private long myInfoUpdateTime;
    private long circleUpdateTime;

    private RunningInfo() {
    }

    public static RunningInfo getInstance() {
        if (instance == null) {
            instance = new RunningInfo();
        }
        return instance;
    }

    public long getCircleUpdateTime() {
        return circleUpdateTime;
    }

    public long getMyInfoUpdateTime() {
        return myInfoUpdateTime;
    }

    public void reset() {
        this.myInfoUpdateTime = 0;
        this.circleUpdateTime = 0;
    }

    public void setCircleUpdateTime(long circleUpdateTime) {
        this.circleUpdateTime = circleUpdateTime;
    }

    public void setMyInfoUpdateTime(long myInfoUpdateTime) {
        this.myInfoUpdateTime = myInfoUpdateTime;
    }

}
