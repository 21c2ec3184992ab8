// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): the audio track of
// a stream; it sends nothing. Written for this app, called members only.
package com.duanqu.qupai.live;

public class LiveAudioStream {

    public void init(int sampleRate, int bitRate) {
    }
}
