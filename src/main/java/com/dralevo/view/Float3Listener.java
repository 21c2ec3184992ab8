/*
 * Callback that receives three float values together in one call.
 */
package com.dralevo.view;

interface Float3Listener {
    public void onValuesChanged(float x, float y, float z);
}
