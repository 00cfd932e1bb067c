/*
 * Adapts a list of items of any type to a spinner, showing each one as text in a TextView taken
 * from layouts that can be set separately for the closed spinner and for its drop-down. Both
 * getView and getDropDownView go through createItemView, which inflates or reuses a row, finds its
 * TextView and writes the item's text. The layout and TextView ids live in fields that the setters
 * change and later views read, so the setters belong before any views are built.
 */
package org.altavo.android.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpinnerBaseAdapter<T> extends BaseAdapter {
   private final static String TAG = SpinnerBaseAdapter.class.getSimpleName();

   private List<T> items;
   private Context mContext;
   private LayoutInflater layoutInflater;

   /**
    * The defaults are the platform spinner layouts, whose text sits in the view with id text1; a
    * TextView id of 0 instead means the layout root itself is the TextView.
    */
   private int viewLayoutResource = android.R.layout.simple_spinner_item;
   private int viewTextViewResource = android.R.id.text1;
   private int dropDownLayoutResource = android.R.layout.simple_spinner_dropdown_item;
   private int dropDownTextViewResource = android.R.id.text1;

   /**
    * The given list is kept, not copied, so later changes to it show in the spinner; a null list
    * is replaced by an empty one.
    */
   public SpinnerBaseAdapter(Context context, List<T> dropdownListItems) {
      mContext = context;
      if (dropdownListItems != null) {
         items = dropdownListItems;
      } else {
         items = new ArrayList<>();
      }
      layoutInflater = LayoutInflater.from(mContext);
   }

   @Override
   public int getCount() {
      return items != null ? items.size() : 0;
   }

   @Override
   public T getItem(int position) {
      return items != null ? items.get(position) : null;
   }

   @Override
   public long getItemId(int position) {
      // The position doubles as the id, so ids follow positions rather than items.
      return position;
   }

   private View createItemView(int position, View convertView, ViewGroup parent, int layoutResourceId, int textViewResourceId) {
      View view;
      // A recycled view is reused without checking, so it is assumed to come from the same layout.
      if (convertView == null) {
         view = layoutInflater.inflate(layoutResourceId, parent, false);
      } else {
         view = convertView;
      }
      TextView textView;
      try {
         if (textViewResourceId == 0) {
            textView = (TextView) view;
         } else {
            textView = (TextView) view.findViewById(textViewResourceId);
         }
      } catch (ClassCastException e) {
         Log.e(TAG, "You must supply a resource ID for a TextView");
         // A root or child that is not a TextView surfaces as an IllegalStateException carrying
         // the cast failure.
         throw new IllegalStateException(TAG + " requires the resource ID to be a TextView", e);
      }
      T item = getItem(position);
      // CharSequence items are set as they are, so any styling spans survive; other items show
      // their toString().
      if (item instanceof CharSequence) {
         textView.setText((CharSequence) item);
      } else {
         textView.setText(item.toString());
      }

      return view;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      return createItemView(position, convertView, parent, viewLayoutResource, viewTextViewResource);
   }

   @Override
   public View getDropDownView(int position, View convertView, ViewGroup parent) {
      return createItemView(position, convertView, parent, dropDownLayoutResource, dropDownTextViewResource);
   }

   /**
    * These overrides keep BaseAdapter's defaults: every item enabled and one view type for all
    * rows.
    */
   @Override
   public boolean areAllItemsEnabled() {
      return super.areAllItemsEnabled();
   }

   @Override
   public boolean isEnabled(int position) {
      return super.isEnabled(position);
   }

   @Override
   public int getItemViewType(int position) {
      return super.getItemViewType(position);
   }

   @Override
   public int getViewTypeCount() {
      return super.getViewTypeCount();
   }

   /**
    * Returns a List of the underlying spinner items. This will not return null if the constructor was
    * called with a null list.
    *
    * @return A List representing the underlying data of this adapter.
    */
   public List<T> getSpinnerItems() {
      return items;
   }

   /**
    * @param itemName the item to look up
    * @return The position of the specified item in the list, otherwise -1
    */
   public int getPosition(T itemName) {
      // indexOf compares with equals and returns the first match.
      return items == null ? -1 : items.indexOf(itemName);
   }

   public void setViewResource(int layoutResourceId) {
      // A TextView id of 0 makes createItemView cast the inflated root itself to TextView.
      viewLayoutResource = layoutResourceId;
      viewTextViewResource = 0;
   }

   public void setViewResource(int layoutResourceId, int textViewResourceId) {
      viewLayoutResource = layoutResourceId;
      viewTextViewResource = textViewResourceId;
   }

   public void setDropDownViewResource(int layoutResourceId) {
      dropDownLayoutResource = layoutResourceId;
      dropDownTextViewResource = 0;
   }

   public void setDropDownViewResource(int layoutResourceId, int textViewResourceId) {
      dropDownLayoutResource = layoutResourceId;
      dropDownTextViewResource = textViewResourceId;
   }
}
