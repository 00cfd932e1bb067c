/*
 * A fragment base class that logs each lifecycle callback under the tag "Lifecircle" after calling
 * the superclass. Each message names the class and, when set, the fragment tag. Attach, detach and
 * activity results log at info level; view creation, view destruction, state saving and
 * configuration changes log at debug level; and the other callbacks log at verbose level.
 */
package obbetix.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LifecircleLogFragment extends Fragment
{
    private static final String TAG = "Lifecircle";

    /**
     * Gives "SimpleName" for an untagged fragment, or "SimpleName-tag" when a tag is set, so
     * messages can be matched to positions a toggle assigned.
     */
    private String getFragmentName()
    {
        return ((getTag() == null || getTag().equals("")) ? getClass().getSimpleName()
            : (getClass().getSimpleName() + "-" + getTag()));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        Log.i(TAG, getFragmentName() + " onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The bundle is logged only when state is being restored, which distinguishes a fresh
        // creation from a re-creation.
        if (savedInstanceState == null)
        {
            Log.v(TAG, getFragmentName() + " onCreate()");
        } else
        {
            Log.v(TAG, getFragmentName() + " onCreate() : " + savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This logs before calling super and returns the superclass result, so any view comes from
        // a subclass override or from the superclass default.
        Log.d(TAG, getFragmentName() + " onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, getFragmentName() + " onViewCreated()");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG, getFragmentName() + " onActivityCreated()");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, getFragmentName() + " onActivityResult(" + requestCode + ", " + resultCode + ", "
            + data + ").");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.v(TAG, getFragmentName() + " onStart()");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.v(TAG, getFragmentName() + " onResume()");
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // This is called when a hide or show transaction changes visibility; the flag is true when
        // the fragment became hidden.
        Log.v(TAG, getFragmentName() + " onHiddenChanged() " + hidden);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.v(TAG, getFragmentName() + " onPause()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(TAG, getFragmentName() + " onSaveInstanceState()");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.v(TAG, getFragmentName() + " onStop()");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.d(TAG, getFragmentName() + " onDestroyView()");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.v(TAG, getFragmentName() + " onDestroy()");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Log.i(TAG, getFragmentName() + " onDetach()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, getFragmentName() + " onConfigurationChanged().");
    }
}
