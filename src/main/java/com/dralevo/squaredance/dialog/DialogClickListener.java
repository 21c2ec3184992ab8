/*
 * Receives the button constant or item position that a factory dialog reports.
 */
package com.dralevo.squaredance.dialog;

public interface DialogClickListener{
    void onClick(int which);
}
