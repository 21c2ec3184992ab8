/*
 * Callback receiving the TextView that was clicked and the content string of the clicked part.
 */
package com.dralevo.view.span;

import android.widget.TextView;

public interface OnClickableSpanListener
{
    public void onClick( TextView view, String content );
}
