/*
 * Wraps another BaseAdapter in AnimationAdapter and adds no animators of its own. It only supplies
 * a 100 ms per-item delay and a 300 ms duration to the base class.
 */
package com.melvitia.wbaobei.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nineoldandroids.animation.Animator;
import com.melvitia.wbaobei.custom.AnimationAdapter;

/**
 * 渐显动画Adapter
 */

public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    //-------------------------------------Override--------------------------------

    /**
     * 不添加额外的动画,返回空数组
     *
     * @param parent
     * @param view
     * @return
     */
    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[0];
    }

    @Override
    protected long getAnimationDelayMillis() {
        // Returns 100 ms as the per-item delay value for the base class.
        return 100;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 300;
    }
}
