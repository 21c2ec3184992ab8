/*
 * Callback receiving a pressed flag together with an integer state when a click state changes.
 */
package com.dralevo.view.span;

public interface OnClickStateChangeListener
{
    public void onStateChange( boolean pressed, int state );
}
