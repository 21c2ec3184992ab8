/*
 * Callback that receives one arbitrary object, such as a span's tag.
 */
package com.dralevo.squaredance.clickspan;

public interface ItemCallback {
    void onItem(Object obj);
}
