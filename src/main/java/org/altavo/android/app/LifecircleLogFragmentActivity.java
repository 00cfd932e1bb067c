/*
 * Logs the lifecycle callbacks, key events, menu preparation and focus queries of a
 * support-library FragmentActivity to logcat under the tag "Lifecircle", so any subclass inherits
 * the trace. Every override calls the superclass, so behaviour is unchanged. Lifecycle callbacks
 * log after the super call. Key, menu and focus handlers return the superclass result. The level
 * varies: configuration change, state save/restore and destroy use warning; create, results,
 * resume, new intent, stop and menu preparation use info; the rest use debug.
 */
package org.altavo.android.app;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

public class LifecircleLogFragmentActivity extends FragmentActivity {
	/**
	 * Label put before every message; by default the simple class name, e.g. "MainActivity".
	 * Subclasses may override it to rename the trace.
	 */
	protected String getActivityName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is appended as-is, so a fresh start prints "null" and a recreation prints the
		// saved bundle.
		Log.i("Lifecircle", getActivityName() + " onCreate() : " + savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("Lifecircle", getActivityName() + " onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ").");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.w("Lifecircle", getActivityName() + " onConfigurationChanged() : " + newConfig);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("Lifecircle", getActivityName() + " onRestart().");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("Lifecircle", getActivityName() + " onStart().");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Unlike the other callbacks, this one logs the fully qualified class name, so an override
		// of getActivityName does not change this message.
		Log.w("Lifecircle", getClass().getName() + " onRestoreInstanceState().");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("Lifecircle", getActivityName() + " onResume().");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.d("Lifecircle", getActivityName() + " onAttachedToWindow().");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i("Lifecircle", getActivityName() + " onNewIntent().");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("Lifecircle", getActivityName() + " onPause().");

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.w("Lifecircle", getActivityName() + " onSaveInstanceState() : " + outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("Lifecircle", getActivityName() + " onStop().");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.w("Lifecircle", getActivityName() + " onDestroy().");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Logged before delegating, so this line comes ahead of any onKeyDown or onKeyUp line that
		// the superclass dispatch leads to.
		Log.d("Lifecircle", getActivityName() + " dispatchKeyEvent().");
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Lifecircle", getActivityName() + " onKeyDown().");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("Lifecircle", getActivityName() + " onKeyUp().");
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i("Lifecircle", getActivityName() + " onPrepareOptionsMenu().");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean hasWindowFocus() {
		// The real focus state is read first so that the logged value is exactly the one returned.
		boolean has = super.hasWindowFocus();
		Log.d("Lifecircle", getActivityName() + " hasWindowFocus : " + has);
		return has;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Pure pass-through with no logging, like onPrepareDialog below.
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

}
