/*
 * Callback that receives two ints: a depth value and a mode.
 */
package com.dralevo.squaredance.clickspan;

public interface PairCallback {
    void onPair(int depth, int mode);
}
