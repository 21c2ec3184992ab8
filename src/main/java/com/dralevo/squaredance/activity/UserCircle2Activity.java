/*
 * Hosts a DanceCircleFragment for the user named in the intent, passing user_id, nickname and
 * avatar through as fragment arguments. Touch and key events go first to handlers the fragment
 * side can register, and the activity's own handling runs only when they decline. The fragment is
 * added only on a fresh start, since after recreation the fragment manager restores the one it
 * had.
 */
package com.dralevo.squaredance.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.KeyEventListener;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.TouchEventListener;
import com.dralevo.squaredance.circle.DanceCircleFragment;

public class UserCircle2Activity extends BaseActivity {

    /**
     * Both handlers stay null until their setters are called; a true result from either consumes
     * the event.
     */
    KeyEventListener keyHandler;
    TouchEventListener touchHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user_id = getIntent().getStringExtra("user_id");
        String nickname = getIntent().getStringExtra("nickname");
        String avatar = getIntent().getStringExtra("avatar");
        DanceCircleFragment mFragment = new DanceCircleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user_id);
        bundle.putString("nickname", nickname);
        bundle.putString("avatar", avatar);
        mFragment.setArguments(bundle);

        // Skipped when restoring state, which would otherwise stack a second fragment on the
        // restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_activity, mFragment, "list view").commit();
        }
    }


    public void setKeyHandler(KeyEventListener keyHandler) {
        this.keyHandler = keyHandler;
    }

    public void setTouchHandler(TouchEventListener touchHandler) {
        this.touchHandler = touchHandler;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch handler sees the event first; true stops normal dispatch.
        if (touchHandler != null && touchHandler.dispatchTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The same rule for key presses: true from the handler skips the default handling.
        if (keyHandler != null && keyHandler.onKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_demo);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
