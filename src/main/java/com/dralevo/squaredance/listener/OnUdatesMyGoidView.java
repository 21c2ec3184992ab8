/*
 * Listener with two no-argument update hooks, Updata and UpdataSign, both called without data.
 */
package com.dralevo.squaredance.listener;

public interface OnUdatesMyGoidView {
	public void Updata();

	public void UpdataSign();
}
