package org.altavo.android.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Activity launch helper class.
 * 
 */
public class ActivityLauncher {
	/**
	 * Default texts for the not-found toast. setToastForActivityNotFound can replace them, and the
	 * new values apply to every later toast in the process.
	 */
	private static String notFoundMsgTw = "無法找到相關應用程序";
	private static String notFoundMsgCn = "无法找到相关应用程序";
	private static String notFoundMsgEn = "Can't find relative application";
	
	private ActivityLauncher() {}
	
	/**
	 * A null argument keeps the current text for that language. Any other value, including an
	 * empty string, replaces it.
	 */
	public static void setToastForActivityNotFound(String tw, String cn, String en) {
		notFoundMsgTw = tw == null ? notFoundMsgTw : tw;
		notFoundMsgCn = cn == null ? notFoundMsgCn : cn;
		notFoundMsgEn = en == null ? notFoundMsgEn : en;
	}
	
	/**
	 * Toast a message for error state.
	 */
	public static void toastActivityNotFound(Context ctx) {
		// A null context shows nothing. The fragment overload relies on this when getActivity()
		// returns null.
		if(ctx != null) {
			Locale defloc = Locale.getDefault();
			String language = defloc.getLanguage();
			String country = defloc.getCountry();
			String toastMsg = null;
			
			// Only language "zh" picks a Chinese text: country TW or HK gets the Tw text, any
			// other zh country gets the Cn text. Every other language gets the English text.
			if(language.equals("zh")) {
				if(country.equals("TW") || country.equals("HK"))
					toastMsg = notFoundMsgTw;
				else
					toastMsg = notFoundMsgCn;
			}else
				toastMsg = notFoundMsgEn;
			Toast.makeText(ctx, toastMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Safely start an activity in calling context.
	 * 
	 * @param
	 * 		ctx Current context which need to be passed when starting an activity.
	 * 
	 * @param
	 * 		intent Intent that declare the activity to be started.
	 * 
	 * @param
	 * 		toast true means Toast a error message when Activity Not Found.
	 * 
	 * @return
	 * 		true : success, false : failed
	 * 		
	 */
	public static boolean startActivity(Context ctx, Intent intent, boolean toast) {
		boolean ret = true;
		// Only ActivityNotFoundException is turned into a false return. Any other exception thrown
		// by startActivity reaches the caller.
		try {
			ctx.startActivity(intent);
		}catch(android.content.ActivityNotFoundException e) {
			if(toast)
				toastActivityNotFound(ctx);
			ret = false;
		}
		return ret;
	}
	
	
	/**
	 * Safely start an activity in calling context for result.
	 * 
	 * @param
	 * 		act Current activity which need to be passed when starting an activity.
	 * 
	 * @param
	 * 		intent Intent that declare the activity to be started.
	 * 
	 * @param
	 * 		requestCode Request code to recognize the activity finished for result.
	 * 
	 * @param
	 * 		toast true means Toast a error message when Activity Not Found.
	 * 
	 * @return
	 * 		true : success, false : failed
	 */
	public static boolean startActivityForResult(Activity act, Intent intent, int requestCode, boolean toast) {
		boolean ret = true;
		try {
			act.startActivityForResult(intent, requestCode);
			
		}catch(android.content.ActivityNotFoundException e) {
			if(toast)
				toastActivityNotFound(act);
			ret = false;
		}
		return ret;
	}
	
	
	/**
	 * Safely start an activity in calling context for result.
	 * 
	 * @param
	 * 		fmt Current fragment which need to be passed when starting an activity.
	 * 
	 * @param
	 * 		intent Intent that declare the activity to be started.
	 * 
	 * @param
	 * 		requestCode Request code to recognize the activity finished for result.
	 * 
	 * @param
	 * 		toast true means Toast a error message when Activity Not Found.
	 * 
	 * @return
	 * 		true : success, false : failed
	 */
	public static boolean startActivityForResult(Fragment fmt, Intent intent, int requestCode, boolean toast) {
		boolean ret = true;
		try {
			fmt.startActivityForResult(intent, requestCode);
			
		}catch(android.content.ActivityNotFoundException e) {
			if(toast)
				toastActivityNotFound(fmt.getActivity());
			ret = false;
		}
		return ret;
	}
	
	
	
	/**
	 * Filter out some intent components from the relatively similar existing components in system.
	 * The intent components are divided into two groups, the one that should be removed,
	 * the other that should be retained.<br/>
	 * Normally those intent components which is more relative should have higher priority.<br/>
	 * 
	 * @param
	 * 		pkgNameFilterSet Set<String> which is used to filter out components,
	 * 		    prefer orderly.
	 * 
	 * @param
	 * 		onlyMatchFirstMeetPackage True means only the first meet package will be retained.
	 * 			that means multi components meet one package name will be retained,only the first.
	 * 
	 * @param
	 * 		ignorePackageNameCase Ignore package name case when filtering.
	 * 
	 * @return
	 * 		A intent which components are filtered.
	 */
	public static Intent filterOut(Context ctx, Intent intent, HashSet<String> pkgNameFilterSet,
			boolean onlyMatchFirstMeetPackage, boolean ignorePackageNameCase) {
		
		Intent retIntent = intent;
		
		// With no filter entries the caller's intent comes back unchanged, not wrapped in a
		// chooser.
		if(pkgNameFilterSet == null || pkgNameFilterSet.size() == 0)
			return retIntent;
		
		// Avoid null or empty string package name.
		Iterator<String> iter = pkgNameFilterSet.iterator();
		// This removes null and empty entries from the caller's own set, so the caller sees the
		// change. An empty entry would match every package through contains().
		while(iter.hasNext()) {
			String pkgName = iter.next();
			if(pkgName == null || pkgName.equals(""))
				iter.remove();
		}
		if(pkgNameFilterSet.size() == 0)
			return retIntent;
			
		
		final PackageManager pm = ctx.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that an implicit startActivity could reach. The
		// chooser offers nothing that the original intent could not open.
		List<ResolveInfo> resolves = pm.queryIntentActivities(retIntent, PackageManager.MATCH_DEFAULT_ONLY);
		// Prepare target intents for chooser.
		ArrayList<Intent> intentList = new ArrayList<Intent>();
		
		// If onlyMatchFirstMeetPackage is true, package refuse enabled.
		HashSet<String> matchedPackage = new HashSet<String>();
		
		for(ResolveInfo resolve : resolves) {
			ActivityInfo info = resolve.activityInfo;
			// Filter out those components which should be removed.
			for(String pkgName : pkgNameFilterSet) {
				// This is a substring test, not equality. The entry "mail" matches a package
				// "com.example.mail" as well as "mailbox.app". With case ignored, both sides are
				// lowered with Locale.ENGLISH, so the result does not change with the device
				// language.
				boolean contains = ignorePackageNameCase ?
						info.packageName.toLowerCase(Locale.ENGLISH).contains(pkgName.toLowerCase(Locale.ENGLISH))
						: info.packageName.contains(pkgName);
				
				if(contains) {
					// Examine only the first meet package.
					if(onlyMatchFirstMeetPackage && matchedPackage.contains(info.packageName))
						break;
						
					// Each target is a copy pinned to one component, so the caller's intent is
					// left untouched.
					Intent targetIntent = new Intent(retIntent);
					targetIntent.setPackage(info.packageName);
					targetIntent.setClassName(info.packageName, info.name);
					intentList.add(targetIntent);
					matchedPackage.add(info.packageName);
					break;
				}
			}
		}
		
		// No matching activity means the original intent is returned as is.
		if(intentList.size() == 0)
			return retIntent;
		
		// The last match becomes the chooser's target and the rest go into EXTRA_INITIAL_INTENTS.
		// With matches A, B and C, the target is C and the initial intents are [A, B]. The chooser
		// title is null.
		retIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), null);
		retIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				intentList.toArray(new Parcelable[0]));
		
		return retIntent;
	}
	
	
	/**
	 * Start an activity within the current application by class name. A component
     * started in this way is explicit to the system because the component is defined
     * using its class name. Usually activity is in current application,but application can
	 * also be used.And context could be an application object.
	 * 
	 * @param
	 * 		ctx Context of caller to start the specified activity.The ctx can be application context or activity context.
	 * 
	 * @param
	 * 		cls Class object of the activity to be start.
	 * 
	 * @param
	 * 		bundle Parameter bundle which is used to send data to the activity to be started.
	 */
	public static void startActivityByComponent(Context ctx, Class<?> cls,Bundle bundle) {
		Intent intent = new Intent();
		
		// The component is built from the caller's package and the given class, so this reaches
		// only activities of this application.
		intent.setClass(ctx, cls);
		
		if(bundle != null)
			intent.putExtras(bundle);
		
		// A context that is not an Activity has no task to start into, so the new activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if(!Activity.class.isInstance(ctx))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		ctx.startActivity(intent);
	}
	
	
	/**
	 * Start an activity within other applications by package name and activity name specified.
	 * 
	 * @param
	 * 		ctx Context of caller who want to start the specified activity.
	 * 
	 * @param
	 * 		packageName Package name of the application
	 * 
	 * @param
	 * 		classFullName Activity full class name which need to be started.
	 * 
	 * @param
	 * 		bundle Bundle object to bring the parameters to the activity to be started by this method.
	 */
	public static void launchAppByComponent(Context ctx,String packageName,String classFullName,Bundle bundle) {
		Intent intent = new Intent();
		
		ComponentName name = new ComponentName(packageName, 
				classFullName);
		intent.setComponent(name);
		
		if(bundle != null)
			intent.putExtras(bundle);
		
		// NEW_TASK is added even when ctx is an Activity, so the other application's activity is
		// always started in its own task. Unlike startActivity above, a missing component throws
		// to the caller.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
	}
	
	
	/**
	 * Launch an activity for which you have filed an IntentFilter which is specified
	 * by AndroidManifest.xml of your target application via a action of your choice.
	 * 
	 * @param
	 * 		ctx
	 * @param
	 * 		action
	 * @param
	 * 		bundle
	 */
	public static void launchAppByAction(Context ctx,String action,Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		if(bundle != null)
			intent.putExtras(bundle);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
	}
	
	
	/**
	 * 发送指定的广播通知应用程序启动
	 * 
	 * @param ctx
	 * @param action
	 * @param bundle
	 */
	public static void launchAppByBroadcast(Context ctx,String action,Bundle bundle) {
		Intent intent=new Intent();
		intent.setAction(action);
		if(bundle != null)
			intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.sendBroadcast(intent);
	}

	
	
}
