/*
 * Binds BrandInfo items to brand_item rows: each row shows the brand name and starts a Glide load
 * of its logo into the poster view. A letter header is shown on a row whose brand letter differs
 * from the previous row's, so sections follow list order. The isFilter flag matters only for the
 * first row: in filter mode that row hides both header and logo, otherwise it shows both.
 */
package obbetix.customview.FilterPort;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.BrandInfo;

public class BrandAdapter extends SimpleBaseAdapter<BrandInfo> {

    private Context mContext;

    /**
     * Defaults to filter mode, which hides the header and logo on the first row.
     */
    private boolean isFilter = true;

    public void setIsFilter(boolean isFilter) {
        this.isFilter = isFilter;
    }


    public BrandAdapter(Context context, List<BrandInfo> data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.brand_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView textview = holder.getView(R.id.brandport_item_text);
        TextView section = holder.getView(R.id.brandlist_section);
        ImageView poster = holder.getView(R.id.brandport_item_logo);

        textview.setTextSize(12);

        BrandInfo info = data.get(position);
        BrandInfo lastInfo = null;
        // The previous item is the only one the section decision compares against; it stays null
        // at position 0.
        if (position > 0)
            lastInfo = data.get(position - 1);
        textview.setText(info.getBrandName());
        String url = info.getLogo();
        // The load starts even when the poster is hidden below.
        Glide.with(mContext).load(url).centerCrop().crossFade().into(poster);

        if (lastInfo == null) {
            section.setVisibility(View.GONE);
            poster.setVisibility(View.GONE);

            if (!isFilter) {
                section.setVisibility(View.VISIBLE);
                section.setText(info.getBrandLetter());
                poster.setVisibility(View.VISIBLE);
            }
        } else if (!lastInfo.getBrandLetter().equals(info.getBrandLetter())) {
            section.setVisibility(View.VISIBLE);
            section.setText(info.getBrandLetter());
            poster.setVisibility(View.VISIBLE);
        } else {
            section.setVisibility(View.GONE);
            poster.setVisibility(View.VISIBLE);
        }
        // The holder's views were updated in place, so the recycled row view is returned as is.
        return convertView;
    }
}
