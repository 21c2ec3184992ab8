/*
 * Contract for views that take a long-press flag and report a checked state.
 */
package com.dralevo.view;

public interface LongPressCheckable {
    public void setLongPress(boolean isSelected);

    public boolean isChecked();
}
