package com.mivevex.widget;

import android.support.v4.app.Fragment;

import com.mivevex.ContainerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the screens shown over the others, so that Back hides them again, the last first.
 */
public class FragmentStatusManager
{
	private List<Fragment> mShownList = new ArrayList<Fragment>();

	public void ShowOnTop(Fragment fragment)
	{
		mShownList.remove(fragment);
		mShownList.add(fragment);
		ContainerFragment.ShowFragment(fragment, true);
	}

	public void GoBack()
	{
		if (mShownList.size() > 0)
		{
			ContainerFragment.ShowFragment(mShownList.remove(mShownList.size() - 1), false);
		}
	}

	public int GetSize()
	{
		return mShownList.size();
	}

	/**
	 * True while the sound download or the loading panel is up: Back must not leave them.
	 */
	public boolean isLocked()
	{
		return !ContainerFragment.GetWordsDownloadSoundFragment().isHidden()
				|| !ContainerFragment.GetWidgetLoadingFragment().isHidden();
	}
}
