/*
 * Callback that receives lat before lng, plus province, city and area strings.
 */
package com.dralevo.squaredance.listener;

public interface LocationCallback {
    void onLocationSelected(double lat, double lng, String province, String city, String area);
}
