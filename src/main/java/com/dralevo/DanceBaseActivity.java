/*
 * Base activity that passes its lifecycle on to a list of BaseView components and adds toast and
 * empty-view helpers. onCreate builds the list through createComponents, runs the framework setup,
 * hands the launching Intent to handleIntent and then calls onCreate on each component. onStart,
 * onResume, onPause and onDestroy each call the superclass first and then the same method on every
 * component, in list order. A null list or null entries are skipped. setEmptyViewVisible has an
 * effect only after initEmptyView has found its container.
 */
package com.dralevo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class DanceBaseActivity extends BaseActivity {

    /**
     * Assigned only in onCreate from createComponents and read by every lifecycle forwarder below;
     * it may be null, or hold nulls, if a subclass returns them.
     */
    private List<BaseView> components;

    /**
     * By default the list holds just the component returned by createPresenter(); subclasses
     * override this to supply more.
     */
    protected List<BaseView> createComponents() {
        List<BaseView> mComponents = new ArrayList<>();
        mComponents.add(createPresenter());
        return mComponents;
    }

    /**
     * May return null: the default createComponents adds the result as is, and the forwarders skip
     * null entries.
     */
    protected abstract BaseView createPresenter();

    private void initComponents() {
        this.components = createComponents();

    }

    /**
     * Empty hook that receives getIntent() during onCreate, after super.onCreate and before any
     * component's onCreate, so a subclass can read extras before its components start.
     */
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected <T> T findView(int id) {
        // Unchecked cast: T is whatever the caller assigns the result to, so a mismatched view
        // type fails with ClassCastException at the call site, not here.
        return (T) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Components are built before super.onCreate, so createPresenter() cannot rely on anything
        // the base class sets up there.
        initComponents();
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            handleIntent(getIntent());
        }
        if (this.components != null) {
            for (BaseView component : this.components) {
                if (component != null) {
                    component.onCreate();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.components != null) {
            for (BaseView component : this.components) {
                if (component != null) {
                    component.onResume();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.components != null) {
            for (BaseView component : this.components) {
                if (component != null) {
                    component.onPause();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.components != null) {
            for (BaseView component : this.components) {
                if (component != null) {
                    component.onStart();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.components != null) {
            for (BaseView component : this.components) {
                if (component != null) {
                    component.onDestroy();
                }
            }
        }
    }

    public void showToast(String tip) {
        ToastUtils.showShortToast(this, tip);
    }

    private ViewGroup container;
    private View emptyView;

    /**
     * Inflates emptyId with the container's layout params (attachToRoot false), adds it as the
     * last child and hides it. If containerId is not found, nothing is inflated and
     * setEmptyViewVisible stays a no-op.
     */
    protected void initEmptyView(int containerId, int emptyId) {
        container = (ViewGroup) findViewById(containerId);
        if (container != null) {
            emptyView = LayoutInflater.from(this).inflate(emptyId, container, false);
            container.addView(emptyView);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches between VISIBLE and GONE, so a hidden empty view takes no space in the container.
     */
    public void setEmptyViewVisible(boolean visible) {
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
