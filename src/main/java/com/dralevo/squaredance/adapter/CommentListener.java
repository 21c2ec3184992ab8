/*
 * Routes a click on a row's view to the adapter's item action listener, together with the row
 * position.
 */
package com.dralevo.squaredance.adapter;

import android.view.View;

class CommentListener implements View.OnClickListener {
    private final CircleAdapter adapter;

    public CommentListener(CircleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold an Integer position.
        int position = (Integer) v.getTag();
        if (adapter.itemActionListener != null) {
            adapter.itemActionListener.onItemAction(v, position);
        }
    }
}
