// Stand-in for advrecyclerview's RefactoredDefaultItemAnimator (not served by a registry): the
// support library's default item animations; written for this app.
package com.h6ah4i.android.widget.advrecyclerview.animator;

public class RefactoredDefaultItemAnimator extends GeneralItemAnimator {
}
