/*
 * Row adapter for the service shop list. Each row shows a ServiceShop's name, its description text
 * and its photo, loaded with Glide.
 */
package obbetix.com.cn.home.service;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.ServiceShop;

public class ServiceShopAdapter extends SimpleBaseAdapter {
    /**
     * Context handed to Glide.with for every row's image load; it is the same context given to the
     * superclass.
     */
    private Context mContext;
    public ServiceShopAdapter(Context context, List data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.service_property_shop_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        TextView title = holder.getView(R.id.service_property_shop_list_item_title);
        TextView content = holder.getView(R.id.service_property_shop_list_item_content);
        ImageView logo = holder.getView(R.id.service_property_shop_list_item_logo);

        // The raw data list must hold only ServiceShop objects, or this cast throws.
        ServiceShop item = (ServiceShop) data.get(position);
        title.setText(item.getShopName());
        content.setText(item.getContent());
        // Glide binds the load to the ImageView, so a recycled row's earlier request is replaced.
        // The placeholder shows until the photo arrives.
        Glide.with(mContext).load(item.getShopPhoto()).centerCrop().placeholder(R.drawable.bg_serviceproviders_none).crossFade().into(logo);

        return convertView;
    }
}
