// Stand-in for the HighLight guide library (zhy.com.highlight, hongyang's "Highlight", not served by a
// registry): a translucent overlay over the activity's content with a hole cut around each highlighted
// view and the tip layout placed next to it. Written for this app, called members only.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.interfaces.HighLightInterface;

public class HighLight {

    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public static class ViewPosInfo {
        public int layoutId = -1;
        public RectF rectF;
        public MarginInfo marginInfo;
        public View view;
        public OnPosCallback onPosCallback;
        public LightShape lightShape;
    }

    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface LightShape {
        void shape(Bitmap bitmap, ViewPosInfo viewPosInfo);
    }

    private final Context context;
    private View anchor;
    private final List<ViewPosInfo> viewRects = new ArrayList<ViewPosInfo>();
    private boolean autoRemove = true;
    private boolean intercept = true;
    private boolean next;
    private int maskColor = 0xCC000000;
    private int position;
    private OverlayView overlay;
    private HighLightInterface.OnRemoveCallback onRemoveCallback;
    private HighLightInterface.OnShowCallback onShowCallback;

    public HighLight(Context context) {
        this.context = context;
        this.anchor = ((Activity) context).findViewById(android.R.id.content);
    }

    public HighLight anchor(View anchor) {
        this.anchor = anchor;
        return this;
    }

    public HighLight intercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    public HighLight autoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public HighLight enableNext() {
        this.next = true;
        return this;
    }

    public HighLight maskColor(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    public HighLight addHighLight(int viewId, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        View view = anchor == null ? null : anchor.findViewById(viewId);
        if (view != null) {
            ViewPosInfo info = new ViewPosInfo();
            info.layoutId = decorLayoutId;
            info.view = view;
            info.onPosCallback = onPosCallback;
            info.lightShape = lightShape;
            viewRects.add(info);
        }
        return this;
    }

    public HighLight setOnRemoveCallback(HighLightInterface.OnRemoveCallback onRemoveCallback) {
        this.onRemoveCallback = onRemoveCallback;
        return this;
    }

    public HighLight setOnShowCallback(HighLightInterface.OnShowCallback onShowCallback) {
        this.onShowCallback = onShowCallback;
        return this;
    }

    public boolean isShowing() {
        return overlay != null;
    }

    public boolean isNext() {
        return next;
    }

    public HighLight show() {
        if (overlay != null || viewRects.isEmpty()) {
            return this;
        }
        ViewGroup root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        overlay = new OverlayView(context);
        if (intercept) {
            overlay.setClickable(true);
        }
        if (autoRemove) {
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove();
                }
            });
        }
        position = 0;
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Positions are read once the overlay has been laid out.
        overlay.post(new Runnable() {
            @Override
            public void run() {
                if (overlay != null) {
                    showTips();
                }
            }
        });
        if (onShowCallback != null) {
            onShowCallback.onShow();
        }
        return this;
    }

    /** Next tip; removes the overlay when there are none left */
    public HighLight next() {
        if (overlay == null) {
            return this;
        }
        position++;
        if (position >= viewRects.size()) {
            remove();
        } else {
            showTips();
        }
        return this;
    }

    public HighLight remove() {
        if (overlay == null) {
            return this;
        }
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        overlay = null;
        if (onRemoveCallback != null) {
            onRemoveCallback.onRemove();
        }
        return this;
    }

    // Computes the highlight areas and places the tip layouts (one at a time in next mode, otherwise all)
    private void showTips() {
        overlay.removeAllViews();
        int[] rootLoc = new int[2];
        overlay.getLocationInWindow(rootLoc);
        int width = ((View) overlay.getParent()).getWidth();
        int height = ((View) overlay.getParent()).getHeight();
        int from = next ? position : 0;
        int to = next ? position + 1 : viewRects.size();
        for (int i = from; i < to; i++) {
            ViewPosInfo info = viewRects.get(i);
            int[] loc = new int[2];
            info.view.getLocationInWindow(loc);
            float left = loc[0] - rootLoc[0];
            float top = loc[1] - rootLoc[1];
            info.rectF = new RectF(left, top, left + info.view.getWidth(), top + info.view.getHeight());
            info.marginInfo = new MarginInfo();
            if (info.onPosCallback != null) {
                info.onPosCallback.getPos(width - info.rectF.right, height - info.rectF.bottom, info.rectF, info.marginInfo);
            }
            View tip = LayoutInflater.from(context).inflate(info.layoutId, overlay, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) info.marginInfo.leftMargin;
            lp.topMargin = (int) info.marginInfo.topMargin;
            lp.rightMargin = (int) info.marginInfo.rightMargin;
            lp.bottomMargin = (int) info.marginInfo.bottomMargin;
            lp.gravity = (info.marginInfo.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
                    | (info.marginInfo.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
            overlay.addView(tip, lp);
        }
        overlay.from = from;
        overlay.to = to;
        overlay.invalidate();
    }

    // Overlay: translucent over the whole screen, with each highlight shape cut out
    private class OverlayView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int from;
        int to;

        OverlayView(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            if (w <= 0 || h <= 0) {
                return;
            }
            Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            new Canvas(mask).drawColor(maskColor);
            Bitmap light = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (int i = from; i < to && i < viewRects.size(); i++) {
                ViewPosInfo info = viewRects.get(i);
                if (info.lightShape != null && info.rectF != null) {
                    info.lightShape.shape(light, info);
                }
            }
            new Canvas(mask).drawBitmap(light, 0, 0, paint);
            canvas.drawBitmap(mask, 0, 0, null);
            light.recycle();
            mask.recycle();
        }
    }
}
