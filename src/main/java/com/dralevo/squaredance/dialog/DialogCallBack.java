/*
 * Callback interface extending DialogClickListener with an onClick that takes one int.
 */
package com.dralevo.squaredance.dialog;

public interface DialogCallBack extends DialogClickListener {
	public void onClick(final int which);

}
