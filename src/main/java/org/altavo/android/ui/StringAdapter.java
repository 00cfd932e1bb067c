package org.altavo.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds plain centred TextViews in code instead of inflating a layout.
 */
@TargetApi(8)
public class StringAdapter extends BaseAdapter {
   private Context mContext;
   private List<String> data;
   private int itemHeight;

   /**
    * Constructs a new, empty adapter to supply {@link android.widget.Spinner}s with Strings.
    *
    * @param context The context for creating the Views and inflating from resources
    */
   public StringAdapter(Context context) {
      // itemHeight must be known before any view is created.
      initItemHeight(context);
      mContext = context;
      data = new ArrayList<String>();
   }

   /**
    * Constructs a new adapter to supply {@link android.widget.Spinner}s with Strings.
    *
    * @param context The context for creating the Views and inflating from resources
    * @param objects An array of Strings used to populate this adapter
    */
   public StringAdapter(Context context, String[] objects) {
      initItemHeight(context);
      mContext = context;
      data = new ArrayList<String>();
      // The array is copied, so later changes to it are not seen.
      Collections.addAll(data, objects);
   }

   /**
    * Constructs a new adapter to supply {@link android.widget.Spinner}s with Strings.
    *
    * @param context The context for creating the Views and inflating from resources
    * @param objects A List of Strings used to populate this adapter; it is used directly, not copied
    */
   public StringAdapter(Context context, List<String> objects) {
      initItemHeight(context);
      mContext = context;
      // The list is used directly. A null list makes getCount report 0.
      data = objects;
   }

   // Item height of 48dp converted to pixels
   private void initItemHeight(Context context) {
      // Rounds 48dp to whole pixels. At density 1.33, 63.84 + 0.5 gives 64.
      itemHeight = (int) (48 * context.getResources().getDisplayMetrics().density + 0.5f);
   }

   /**
    * Replaces the data of the adapter/supplier of {@link android.widget.Spinner}s
    *
    * @param objects An array of Strings used to populate this adapter
    */
   public void setData(String[] objects) {
      // Clears in place. If the list came from a caller, that caller's list is emptied and
      // refilled too.
      data.clear();
      Collections.addAll(data, objects);
      notifyDataSetChanged();
   }

   /**
    * Replaces the data of the adapter/supplier of {@link android.widget.Spinner}s
    *
    * @param pairs A List of Strings used to populate this adapter; it is used directly, not copied
    */
   public void setData(List<String> pairs) {
      // Swaps the reference. Later clear and addAll calls act on this caller's list.
      data = pairs;
      notifyDataSetChanged();
   }

   public void addData(String[] objects) {
      Collections.addAll(data, objects);
      notifyDataSetChanged();
   }

   public void addData(List<String> pairs) {
      // Appends to the current list, which may be a caller's list.
      data.addAll(pairs);
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      return data == null ? 0 : data.size();
   }

   @Override
   public String getItem(int position) {
      return data.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      if (convertView == null) {
         // Size, gravity and text size are set only on new views. Recycled views keep them and get
         // only new text.
         view = new TextView(mContext);
         TextView textView = (TextView) view;
         textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
         textView.setGravity(Gravity.CENTER);
         // Sp units follow the user's font-size setting.
         textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      } else {
         view = convertView;
      }
      ((TextView) view).setText(getItem(position));
      return view;
   }
}
