/*
 * Row adapter for the service type list. SimpleBaseAdapter supplies each row from getItemResource
 * and a ViewHolder, and getItemView writes the ServiceProperty name into the row's single text
 * view.
 */
package obbetix.com.cn.home.service;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.ServiceProperty;

public class ServicePropertyAdapter extends SimpleBaseAdapter {
    public ServicePropertyAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemResource() {
        return R.layout.service_property_list_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView text = holder.getView(R.id.service_property_list_item_text);
        // data is a raw List, so every element must be a ServiceProperty or this cast throws.
        ServiceProperty item = (ServiceProperty) data.get(position);
        text.setText(item.getPropertyName());
        return convertView;
    }
}
