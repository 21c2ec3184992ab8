// Stand-in for the HighLight guide library (zhy.com.highlight, not served by a registry): the show and
// remove callbacks. Written for this app, called members only.
package zhy.com.highlight.interfaces;

public interface HighLightInterface {

    interface OnRemoveCallback {
        void onRemove();
    }

    interface OnShowCallback {
        void onShow();
    }
}
