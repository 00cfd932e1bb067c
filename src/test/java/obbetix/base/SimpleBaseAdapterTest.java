/*
 * Checks SimpleBaseAdapter through a one-text adapter: replaceAll is given either the very list
 * the adapter was built on or a separate filtered copy, and rows are built and reused through
 * getView.
 */
package obbetix.base;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SimpleBaseAdapterTest {

    static class NameAdapter extends SimpleBaseAdapter<String> {
        NameAdapter(List<String> data) {
            super(RuntimeEnvironment.getApplication(), data);
        }

        /**
         * Rows use the platform's one-line layout, whose only text view is android.R.id.text1.
         */
        @Override
        public int getItemResource() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            TextView text = holder.getView(android.R.id.text1);
            text.setText(data.get(position));
            return convertView;
        }
    }

    @Test
    public void pagingAddsToTheCallersOwnListThenReplaceAll() {
        List<String> dataSource = new ArrayList<>(Arrays.asList("朗逸", "速腾"));
        NameAdapter adapter = new NameAdapter(dataSource);
        dataSource.addAll(Arrays.asList("卡罗拉", "凯美瑞"));

        // replaceAll gets the same list the adapter already holds, grown by two; the asserts need
        // 4 items afterwards in both adapter and list, so that list is neither cleared nor
        // doubled.
        adapter.replaceAll(dataSource);

        assertEquals(4, adapter.getCount());
        assertEquals(4, dataSource.size());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A null convertView makes a new row; position 3 is the last item added, 凯美瑞.
        View row = adapter.getView(3, null, parent);
        assertEquals("凯美瑞", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // a recycled row keeps its holder
        assertSame(row, adapter.getView(0, row, parent));
        // The reused view now shows position 0's item, so its text view was bound again rather
        // than kept from position 3.
        assertEquals("朗逸", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void replaceAllWithAFilteredListLeavesTheCallersListWhole() {
        List<String> dataSource = new ArrayList<>(Arrays.asList("朗逸", "速腾", "雅阁"));
        NameAdapter adapter = new NameAdapter(dataSource);

        // The copy holds only the first item: the adapter drops to 1 while the caller's list keeps
        // its 3.
        adapter.replaceAll(new ArrayList<>(dataSource.subList(0, 1)));

        assertEquals(1, adapter.getCount());
        assertEquals(3, dataSource.size());
    }
}
