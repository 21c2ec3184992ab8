// Stand-in for advrecyclerview's GeneralItemAnimator (not served by a registry): the support
// library's default item animations; written for this app.
package com.h6ah4i.android.widget.advrecyclerview.animator;

import android.support.v7.widget.DefaultItemAnimator;

public abstract class GeneralItemAnimator extends DefaultItemAnimator {
}
