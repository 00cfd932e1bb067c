package obbetix.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import obbetix.util.AppUtils;
import obbetix.util.LocationApplication;

public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setmContext(this);
		LocationApplication.getInstance().addActivity(this);
	}

	/**
	 * A fragment's request code as the activity's onActivityResult gets it, in the form the hosts'
	 * codes are written in (65536 + the fragment's code): support 28 puts a running request index,
	 * not the fragment's, above the low 16 bits, so a second request would come back as 131072 + code.
	 */
	protected static int fragmentRequestCode(int code) {
		return 0x10000 | (code & 0xffff);
	}

	/**
	 * Replaces the activity's content area with fragment, and always sets an arguments Bundle so
	 * getArguments() is never null.
	 */
	public static void setContentView(FragmentActivity act, Fragment fragment, Bundle args){
		if(args != null) {
			fragment.setArguments(args);
		} else {
			fragment.setArguments(new Bundle());
		}
		FragmentManager fm = act.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(android.R.id.content, fragment, null);
		ft.commit();
		// Runs the commit at once, so the fragment is in place when this returns.
		fm.executePendingTransactions();
	}

}
