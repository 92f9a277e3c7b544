package com.prilavex.analogstarclock.base;

import android.os.Bundle;
import android.support.v4.b.o;
import android.view.View;

import com.prilavex.analogstarclock.util.CircleGeometry;

public abstract class BaseFragment extends o implements View.OnClickListener {

    private long lastClickTime = 0;

    /**
     * Called from a(View, Bundle) after super.a, with the view passed there. Subclasses look up
     * children with findView(id, view).
     */
    public abstract void initViews(View view);

    public <T extends View> T findView(int resId, View root) {
        return (T) root.findViewById(resId);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onClick(View view) {
        CircleGeometry.onUserAction(g());
    }
}
