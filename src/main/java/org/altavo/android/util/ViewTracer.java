/*
 * Prints the view hierarchy below a container to standard output, one line per descendant in
 * depth-first order. Each line carries an index path, the child's class name and a readable
 * resource name from getIdDesc alongside the raw id.
 */
package org.altavo.android.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class ViewTracer {
	private ViewTracer() {
	}
	
	public static void trace(ViewGroup contentView) {
		traceChildren(contentView, "");
	}
	
	private static void traceChildren(ViewGroup viewGroup, String indexPath) {
		if (viewGroup == null) {
			return;
		}
		try {
			int childCnt = viewGroup.getChildCount();
			for (int i = 0; i < childCnt; i++) {
				View child = viewGroup.getChildAt(i);
				// The path is the parent's path with this child's index appended, e.g. the third
				// child of the first child prints as "02".
				String temp = indexPath + i;
				System.out.println(String.format("trace %1$s : %2$s { %3$s, %4$s }",
						temp, child.getClass().getName(),
						getIdDesc(child.getResources(), child.getId()), child.getId()));
				if (child != null) {
					if (child instanceof ViewGroup) {
						traceChildren((ViewGroup) child, temp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getIdDesc(Resources resources, int id) {
		// View.NO_ID is -1, so views without an id print as "error_id[-1]".
		if (id <= 0 || resources == null) {
			return "error_id[" + id + "]";
		}
		String packageName = null;
		try {
			// The top byte selects the package label: 0x7F is printed as "app", 0x01 as "android",
			// anything else is looked up. An id such as 0x7F0A0012 prints like "app:id/<entry>".
			switch (id & 0xFF000000) {
			case 0x7F000000:
				packageName = "app";
				break;
			case 0x01000000:
				packageName = "android";
				break;
			default:
				packageName = resources.getResourcePackageName(id);
			}
			return String.format("%s:%s/%s", packageName,
					resources.getResourceTypeName(id),
					resources.getResourceEntryName(id));
		} catch (Resources.NotFoundException e) {
			return "error_id[" + id + "]";
		}
	}
}
