/*
 * Shows a plain background that follows the day or night setting. Once the activity exists,
 * onActivityCreated reads the current mode from the settings fragment through ContainerFragment
 * and applies it with ChangeMode, which can be called again whenever the mode changes.
 */
package com.mivevex.widget;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivevex.ContainerFragment;
import com.mivevex.R;

public class SettingModeFragment extends Fragment {
	private static final String LOG_TAG = "SettingModeFragment";
	private View mViewMain = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(LOG_TAG, "onCreateView");
		View viewMain = inflater.inflate(R.layout.fragment_setting_mode, container,
				false);
		mViewMain = viewMain;
				
		return viewMain;
	}		

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(LOG_TAG, "");

		boolean bIsDayMode = ContainerFragment.GetSettingFragment().isDayMode();
		ChangeMode(bIsDayMode);
	}
	
	public void ChangeMode(boolean bisDayMode) {
		Drawable d_mode = ContainerFragment.GetDrawable(R.drawable.color_day);
		if (!bisDayMode){
			d_mode = ContainerFragment.GetDrawable(R.drawable.color_night);
		}		
		// Before onCreateView runs, the view is null and a call changes nothing; the mode is
		// applied again in onActivityCreated.
		if (mViewMain != null)
			mViewMain.setBackgroundDrawable(d_mode);
	}

	// 在父Fragment里面调用子Fragment, 在使用hide和show时，fragment的生命周期函数并不会执行
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			Log.v(LOG_TAG, "hidden");
		} else {
			Log.v(LOG_TAG, "show");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.v(LOG_TAG, "onPause");
	}
		
	class MyOnClickListener implements View.OnClickListener {
		public void onClick(View view) {
		}		
	}
}
