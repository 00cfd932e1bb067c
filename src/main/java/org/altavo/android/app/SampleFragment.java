/*
 * Builds a full-size, centred TextView in code that shows the fragment's simple class name, plus
 * "-" and its tag when one is set.
 */
package org.altavo.android.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * SampleFragment.java<br/>
 * 示例 Fragment，显示自身的类名和标签。
 */
public class SampleFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tv = new TextView(getActivity());
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		// E.g. tag "home" gives "This is SampleFragment-home"; a null or empty tag drops the
		// suffix.
		if (getTag() != null && !getTag().equals("")) {
			tv.setText("This is " + getClass().getSimpleName() + "-" + getTag());
		} else {
			tv.setText("This is " + getClass().getSimpleName());
		}
		return tv;
	}

}
