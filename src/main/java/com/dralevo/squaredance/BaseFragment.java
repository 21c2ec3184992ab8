/*
 * Fragment base class that keeps a list of BaseView modules and forwards its lifecycle to them,
 * calling onCreate, onStart, onResume, onPause and onDestroy on each non-null module. The list is
 * rebuilt in every onCreateView before the parent builds the view, and the modules are destroyed
 * in onDestroyView, so their lifetime follows the view rather than the fragment. Subclasses supply
 * one module through createModule, or several by overriding createModules.
 */
package com.dralevo.squaredance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dralevo.squaredance.contract.BaseView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends com.dralevo.squaredance.circle.BaseFragment {
    public final String className2 = this.getClass().getSimpleName();
    private List<BaseView> modules;

    protected abstract BaseView createModule();

    /**
     * The default wraps the single createModule result; a null entry is allowed, because every
     * loop skips null modules.
     */
    protected List<BaseView> createModules() {
        List<BaseView> list = new ArrayList<>();
        list.add(createModule());
        return list;
    }

    private void initModules() {
        this.modules = createModules();
    }

    @Override
    protected abstract View createView();

    protected void initArguments(Bundle args) {

    }

    @Override
    protected abstract void initData();

    @Override
    protected abstract void initListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initModules();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Arguments are handed over after the view exists, and only when the fragment has some.
        if (getArguments() != null) {
            initArguments(getArguments());
        }
        if (modules != null) {
            for (BaseView module : modules) {
                if (module != null) {
                    module.onCreate();
                }
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (modules != null) {
            for (BaseView module : modules) {
                if (module != null) {
                    module.onResume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (modules != null) {
            for (BaseView module : modules) {
                if (module != null) {
                    module.onPause();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (modules != null) {
            for (BaseView module : modules) {
                if (module != null) {
                    module.onStart();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (modules != null) {
            for (BaseView module : modules) {
                if (module != null) {
                    module.onDestroy();
                }
            }
        }

    }

    public void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void setContentVisible(boolean visible) {
        // rootView comes from the parent class; the call does nothing while it is null.
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
