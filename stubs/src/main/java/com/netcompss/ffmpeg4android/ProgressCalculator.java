// Stand-in for ffmpeg4android's ProgressCalculator (com.netcompss.ffmpeg4android): reads the
// transcoding progress (0..100) from the native vk.log; written for this app, called members
// only. Nothing transcodes here, so no log is written and progress stays 0.
package com.netcompss.ffmpeg4android;

public class ProgressCalculator {
    private final String vkLogPath;

    public ProgressCalculator(String vkLogPath) {
        this.vkLogPath = vkLogPath;
    }

    public int calcProgress() {
        return 0;
    }

    public void initCalcParamsForNextInter() {
    }
}
