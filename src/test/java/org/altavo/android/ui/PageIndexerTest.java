/*
 * Checks that PageIndexer makes one ImageView dot per page and swaps the selected and unselected
 * drawables as the selected index moves.
 */
package org.altavo.android.ui;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obbetix.com.cn.obbetix.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageIndexerTest {

    /**
     * Reads which drawable resource the i-th child's image was created from, through Robolectric's
     * shadow of that drawable.
     */
    private static int dotOf(PageIndexer indexer, int i) {
        return shadowOf(((ImageView) indexer.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void oneDotPerPhotoAndTheSelectedDotMoves() {
        PageIndexer indexer = new PageIndexer(RuntimeEnvironment.getApplication());
        indexer.generateViews(3, R.drawable.dot_selected, R.drawable.dot_unselected, 6);
        // Selection is set separately after generating the views, and dot 0 is asserted as
        // selected only after this call.
        indexer.updateSelected(0);
        assertEquals(3, indexer.getChildCount());
        assertEquals(R.drawable.dot_selected, dotOf(indexer, 0));

        indexer.updateSelected(2);
        assertEquals(R.drawable.dot_unselected, dotOf(indexer, 0));
        assertEquals(R.drawable.dot_selected, dotOf(indexer, 2));

        // a new photo set replaces the dots
        indexer.generateViews(1, R.drawable.dot_selected, R.drawable.dot_unselected, 6);
        assertEquals(1, indexer.getChildCount());
    }
}
