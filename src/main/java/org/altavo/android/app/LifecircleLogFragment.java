/*
 * Base fragment that writes one log line under the tag "Lifecircle" for each lifecycle callback it
 * overrides. The line is written after the superclass call, except in onCreateView, where it is
 * written before. Each line starts with a name built once from the class and the fragment tag, so
 * a subclass is traced by extending this class.
 */
package org.altavo.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LifecircleLogFragment extends Fragment {
	/**
	 * Filled by getFragmentName on first use and never recomputed.
	 */
	private String fragmentName;

	// for supporting lifecircle log
	protected String getFragmentName() {
		// Examples for a class HomeFragment: no tag gives "HomeFragment", tag "7-0" gives
		// "HomeFragment-7-0", and tag "HomeFragment-main" is used as is. Because the result is
		// cached, a name built before the tag exists stays without the tag.
		if (this.fragmentName == null) {
			if (getTag() == null) {
				this.fragmentName = getClass().getSimpleName();
			} else if (getTag().contains(getClass().getSimpleName())) {
				this.fragmentName = getTag();
			} else {
				this.fragmentName = getClass().getSimpleName() + "-" + getTag();
			}
		}
		return this.fragmentName;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Log levels differ by callback: info for attach, detach and results; verbose for create,
		// start, resume, pause, stop and destroy; debug for view steps; warn for state and
		// configuration events.
		Log.i("Lifecircle", getFragmentName() + " onAttach()");
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("Lifecircle", getFragmentName() + " onCreate() : " + savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Logs first and returns the superclass view unchanged, so a subclass overriding this
		// method keeps the log line only if it calls super.
		Log.d("Lifecircle", getFragmentName() + " onCreateView()");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d("Lifecircle", getFragmentName() + " onViewCreated()");
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("Lifecircle", getFragmentName() + " onActivityCreated()");
	}

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.w("Lifecircle", getFragmentName() + " onViewStateRestored()");
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("Lifecircle", getFragmentName() + " onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ").");
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.w("Lifecircle", getFragmentName() + " onConfigurationChanged() : " + newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v("Lifecircle", getFragmentName() + " onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("Lifecircle", getFragmentName() + " onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("Lifecircle", getFragmentName() + " onPause()");
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Logged after super has written into outState, so the bundle shown includes the
		// superclass entries.
		Log.w("Lifecircle", getFragmentName() + " onSaveInstanceState() : " + outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v("Lifecircle", getFragmentName() + " onStop()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d("Lifecircle", getFragmentName() + " onDestroyView()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("Lifecircle", getFragmentName() + " onDestroy()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("Lifecircle", getFragmentName() + " onDetach()");
	}
}
