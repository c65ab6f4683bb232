/*
 * Fragment that inflates view_full_transparent and is shown or hidden through
 * ContainerFragment.ShowFragment.
 */
package com.mivevex.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivevex.ContainerFragment;
import com.mivevex.R;

// 全透明显示的控件
public class ViewFullTransparent extends Fragment {
	private static final String LOG_TAG = "ViewFullTransparent";
	
	private static ViewFullTransparent mView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.view_full_transparent, container, false);
		return view;
	}

	// * 公有函数 *
	
	public static ViewFullTransparent self() {
		// Creates one instance on first call and returns that same instance afterwards.
		if (mView == null) {
			mView = new ViewFullTransparent();
		}
		return mView;
	}

	public void show() {
		// Acts on the fragment from ContainerFragment.GetViewFullTransparent(), not on this
		// instance directly; true shows it, and hide() passes false.
		ContainerFragment.ShowFragment(ContainerFragment.GetViewFullTransparent(), true);
	}
	
	public void hide() {
		ContainerFragment.ShowFragment(ContainerFragment.GetViewFullTransparent(), false);
	}
}
