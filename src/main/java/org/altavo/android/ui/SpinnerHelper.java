/*
 * Builds ArrayAdapters for spinners from a string-array resource, an array or a list, choosing
 * default row layouts when none are given. Every overload funnels into the List version, which
 * returns null instead of an adapter when the context, the options or either layout id is missing.
 * Default layouts are looked up once by name in the app's package, fall back to the platform ones,
 * and stay cached in static fields for the rest of the process.
 */
package org.altavo.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.Arrays;
import java.util.List;

public class SpinnerHelper {
   /**
    * A value of 0 marks a layout id not yet resolved; once set, the cached value is reused for
    * every later context.
    */
   private static int defaultSpinnerLayout = 0;
   private static int defaultDropDownLayout = 0;

   private SpinnerHelper() {
   }

   // Prefers the app's own "simple_spinner_item" layout, falling back to the platform one
   private static int getDefaultSpinnerLayout(Context context){
      if (defaultSpinnerLayout <= 0) {
         // getIdentifier returns 0 when the app defines no such layout, which selects the platform
         // fallback.
         final int resId = context.getResources().getIdentifier("simple_spinner_item", "layout", context.getPackageName());
         if (resId > 0) {
            defaultSpinnerLayout = resId;
         } else {
            defaultSpinnerLayout = android.R.layout.simple_spinner_item;
         }
      }
      return defaultSpinnerLayout;
   }


   // Prefers the app's own "simple_spinner_dropdown_item" layout, falling back to the platform one
   private static int getDefaultDropDownLayout(Context context){
      if (defaultDropDownLayout <= 0) {
         final String packageName = context.getPackageName();
         final int resId = context.getResources().getIdentifier("simple_spinner_dropdown_item", "layout", packageName);
         if (resId > 0) {
            defaultDropDownLayout = resId;
         } else {
            defaultDropDownLayout = android.R.layout.simple_spinner_dropdown_item;
         }
      }

      return defaultDropDownLayout;
   }



   /**
    * The array is read from resources first, so an unknown array id fails in getStringArray before
    * any adapter is built.
    */
   public static ArrayAdapter<String> getArrayAdapter(Context context, int stringArray) {
      return getArrayAdapter(context, context.getResources().getStringArray(stringArray), getDefaultSpinnerLayout(context), getDefaultDropDownLayout(context));
   }

   public static ArrayAdapter<String> getArrayAdapter(Context context, int stringArray, int resource, int dropdownResource) {
      return getArrayAdapter(context, context.getResources().getStringArray(stringArray), resource, dropdownResource);
   }

   public static <T> ArrayAdapter<T> getArrayAdapter(Context context, T[] options) {
      return getArrayAdapter(context, options, getDefaultSpinnerLayout(context), getDefaultDropDownLayout(context));
   }

   public static <T> ArrayAdapter<T> getArrayAdapter(Context context, T[] options, int resource, int dropdownResource) {
      // Arrays.asList wraps the array without copying it, and the resulting list cannot grow or
      // shrink.
      return getArrayAdapter(context, Arrays.asList(options), resource, dropdownResource);
   }

   public static <T> ArrayAdapter<T> getArrayAdapter(Context context, List<T> options) {
      return getArrayAdapter(context, options, getDefaultSpinnerLayout(context), getDefaultDropDownLayout(context));
   }

   public static <T> ArrayAdapter<T> getArrayAdapter(Context context, List<T> options, int resource, int dropdownResource) {
      ArrayAdapter arrayAdapter = null;
      // A zero layout id counts as missing, as does a null context or list; any of these yields
      // null.
      if (context != null && options != null && resource != 0 && dropdownResource != 0) {
         arrayAdapter = new ArrayAdapter<T>(context, resource, options);
         arrayAdapter.setDropDownViewResource(dropdownResource);
      }
      return arrayAdapter;
   }

   public static View checkDropDownViewEnabled(View dropdownView, int position, boolean enabled) {
      dropdownView.setEnabled(enabled);
      dropdownView.setClickable(!enabled);
      return dropdownView;
   }


}
