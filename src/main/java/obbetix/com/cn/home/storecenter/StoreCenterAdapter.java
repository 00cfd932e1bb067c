/*
 * Fills one row of store_list_item for each dealer in the list: the short name, the contact person
 * and the contact phone as labelled text, and the dealer logo. The logo is loaded through Glide,
 * which centre-crops it and shows a placeholder drawable until the image arrives.
 */
package obbetix.com.cn.home.storecenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.DealerInfo;

public class StoreCenterAdapter extends SimpleBaseAdapter {

    /**
     * Kept so Glide can be started with the same context the adapter was created with.
     */
    private Context mContext;

    public StoreCenterAdapter(Context context, List data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.store_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        TextView item1 = (TextView) holder.getView(R.id.store_listitem1);
        TextView item2 = (TextView) holder.getView(R.id.store_listitem2);
        TextView item3 = (TextView) holder.getView(R.id.store_listitem3);
        ImageView img = (ImageView) holder.getView(R.id.store_listitem_img);

        // The list is raw, so each element is cast here; an element that is not a DealerInfo
        // throws ClassCastException.
        DealerInfo dealerInfo = (DealerInfo) data.get(position);
        item1.setText(dealerInfo.getDealerShortName());
        item2.setText("联系人:" + dealerInfo.getLinkMan());
        item3.setText("联系电话:" + dealerInfo.getLinkPhone());

        // A new request is made on every bind, so a recycled row's ImageView is pointed at the
        // current dealer's logo instead of keeping the previous one.
        Glide.with(mContext)
                .load(dealerInfo.getLogo())
                .centerCrop()
                .placeholder(R.drawable.bg_none_car_img)
                .crossFade()
                .into(img);
        return convertView;
    }

}
