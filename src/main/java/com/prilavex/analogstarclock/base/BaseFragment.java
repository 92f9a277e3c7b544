package com.prilavex.analogstarclock.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.prilavex.analogstarclock.util.CircleGeometry;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private long lastClickTime = 0;

    /**
     * Called from onViewCreated(View, Bundle) after super.onViewCreated, with the view passed there. Subclasses look up
     * children with findView(id, view).
     */
    public abstract void initViews(View view);

    public <T extends View> T findView(int resId, View root) {
        return root.findViewById(resId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onClick(View view) {
        CircleGeometry.onUserAction(getActivity());
    }
}
