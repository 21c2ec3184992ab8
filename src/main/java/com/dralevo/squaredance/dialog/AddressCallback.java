/*
 * Callback for an address pick, delivering which plus the chosen province, code, city and
 * district.
 */
package com.dralevo.squaredance.dialog;

public interface AddressCallback {

    void onAddressSelected(int which, String province, String code, String city,
                           String district);

}
