/*
 * A loading panel with a settable hint line and a frame animation that runs only while the panel
 * is shown. show() starts or stops the animation, toggles visibility through ContainerFragment and
 * then flushes the fragment transaction at once.
 */
package com.mivevex.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivevex.ContainerFragment;
import com.mivevex.R;

// 加载中面板：动画和提示文字
public class WidgetLoadingFragment extends Fragment
{
	private static final String LOG_TAG = "WidgetLoadingFragment";

	private TextView textViewHint = null;
	private AnimationDrawable mAnimation = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.v(LOG_TAG, "onCreateView");
		View view = inflater.inflate(R.layout.widget_loading, container, false);
		textViewHint = (TextView) view.findViewById(R.id.textViewHint);
		ImageView imageViewLoading = (ImageView) view.findViewById(R.id.imageViewLoading);
		// The ImageView's background must be an AnimationDrawable, or this cast throws.
		mAnimation = (AnimationDrawable) imageViewLoading.getBackground();
		return view;
	}

	public void setHintText(String text)
	{
		// The views exist only after onCreateView, so setHintText and show must not run before it.
		textViewHint.setText(text);
	}

	public void show(boolean bShow)
	{
		if (bShow)
		{
			mAnimation.start();
		}
		else
		{
			mAnimation.stop();
		}
		ContainerFragment.ShowFragment(this, bShow);
		// 立即生效：解压很快时，隐藏紧跟着显示到来，须看到已显示的状态
		getFragmentManager().executePendingTransactions();
	}
}
