/*
 * Base for fragments whose whole view is one layout resource that the subclass picks through
 * getLayoutId, inflated in onCreateView without attaching it to the container.
 */
package com.ixnevel.chateaudeversaille.activity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixnevel.chateaudeversaille.activity.R;

public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected String getLogTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Reads the is_tablet boolean resource; like getResources, this needs the fragment to be
     * attached.
     */
    protected boolean isTablet(){
        return getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
