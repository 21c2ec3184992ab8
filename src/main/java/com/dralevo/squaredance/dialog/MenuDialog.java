/*
 * A menu dialog that shows a list of strings with an optional title and reports taps to a
 * caller-supplied AdapterView.OnItemClickListener. The views and listeners are wired in onCreate,
 * so the item listener has to be set before the dialog is first shown. Dismissal on outside
 * touches is handled by this class's own touch listener and flag rather than by the base Dialog
 * behaviour.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.squaredance.R;

import java.util.List;

/**
 * 菜单对话框
 */
public class MenuDialog extends Dialog {

    private List<String> items;
    private LayoutInflater inflater;
    private AdapterView.OnItemClickListener itemClickListener;
    private String title;
    private ListView listView;
    private boolean touchOutsideCancel = true;


    public MenuDialog(Context context, List<String> items, String title) {
        super(context, R.style.translucentDialog);
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_menu);

        TextView tv = (TextView) findViewById(R.id.tv_dialog_title);
        // An empty or null title hides both the title and its divider line.
        if (!TextUtils.isEmpty(title)) {
            tv.setText(title);
        } else {
            tv.setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.listview_dialog_menu);
        listView.setAdapter(new MenuAdapter());
        // Passes on whatever listener is set at this moment; a later setItemClickListener call
        // does not reach the list.
        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event on the outer area dismisses the dialog, not only a completed
                // tap; returning false leaves the event unconsumed.
                if (touchOutsideCancel) {
                    MenuDialog.this.dismiss();
                }
                return false;
            }
        });
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.touchOutsideCancel = cancel;
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // The listener gets the position and no item object, so callers index into their own
            // list.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is ignored.
            TextView textView = (TextView) inflater.inflate(R.layout.dialog_menu_item, null);
            textView.setText(items.get(position));

            return textView;
        }

    }
}
