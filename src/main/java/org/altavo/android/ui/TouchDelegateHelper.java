/*
 * Enlarges the touchable area of a view to at least a given size in dp by installing a
 * TouchDelegate on its parent, centered on the view.
 */
package org.altavo.android.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;

public class TouchDelegateHelper {
   private TouchDelegateHelper(){}

   public static void setTouchDelegate(View view, int minTouchWidthDp, int minTouchHeightDp) {
      final ViewParent parent = view.getParent();
      // Nothing is done unless the view is attached to a parent that is itself a View, since only
      // a View can hold a TouchDelegate.
      if (parent == null || !View.class.isInstance(view.getParent())) {
         return;
      }

      final View touchableParent = (View) parent;
      final float density = touchableParent.getResources().getDisplayMetrics().density;
      final View delegateView = view;
      touchableParent.post(new Runnable() {
         @Override
         public void run() {
            // Posted to the parent's message queue so the parent lays out its children before their positions are read
            Rect outBounds = new Rect();
            final int targetWidth = (int) (minTouchWidthDp * density + 0.5f);
            final int targetHeight = (int) (minTouchHeightDp * density + 0.5f);
            // Example: a density of 2 and 48dp give 96px; a 40px-wide view then yields deltaX =
            // (96 - 40) / 2 = 28, so the bounds reach 28px beyond each side.
            final int deltaX = (targetWidth - delegateView.getWidth()) / 2;
            final int deltaY = (targetHeight - delegateView.getHeight()) / 2;
            outBounds.left = delegateView.getLeft() - deltaX;
            outBounds.top = delegateView.getTop() - deltaY;
            outBounds.right = delegateView.getRight() + deltaX;
            outBounds.bottom = delegateView.getBottom() + deltaY;
            System.out.println(String.format("bounds %s %s %s %s",outBounds.left,outBounds.top,outBounds.right,outBounds.bottom));
            // A parent holds one TouchDelegate, so this replaces any that was set earlier for
            // another child.
            touchableParent.setTouchDelegate(new TouchDelegate(outBounds, delegateView));
         }
      });
   }

}
