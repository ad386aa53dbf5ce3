/*
 * Subclasses supply the layout, set up their views in initView and load content in initData. Both
 * run on every onCreateView, so they run again whenever the view is recreated.
 */
package com.tourye.library.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A fragment built from a layout: onCreateView inflates getLayoutId(), then calls initView(root)
 * and initData(). context is the host activity. Hiding and showing call onHidden() and onShown().
 */
public abstract class BaseFragment extends Fragment {
    protected Activity context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires an Activity host; any other Context throws ClassCastException.
        this.context = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is passed only for layout parameters; false leaves attaching the view to
        // the fragment manager.
        View root = inflater.inflate(getLayoutId(), container, false);
        initView(root);
        initData();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only show and hide transactions trigger this; being added or removed does not.
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        } else {
            onShown();
        }
    }

    public abstract int getLayoutId();

    public abstract void initView(View root);

    public abstract void initData();

    public boolean isFullScreen() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public void onHidden() {
    }

    public void onShown() {
    }
}
