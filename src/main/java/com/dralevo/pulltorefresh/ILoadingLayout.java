package com.dralevo.pulltorefresh;

import android.graphics.drawable.Drawable;

/**
 * Labels and drawable that a loading layout lets callers replace.
 */
public interface ILoadingLayout {

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);
}
