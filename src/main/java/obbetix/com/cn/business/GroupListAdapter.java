/*
 * Binds each group in the shared data list, by position, to a row showing its name and its
 * portrait loaded with Glide.
 */
package obbetix.com.cn.business;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.GroupInfoModel;

public class GroupListAdapter extends SimpleBaseAdapter<GroupInfoModel> {

    private Context mContext;

    public GroupListAdapter(Context context, List<GroupInfoModel> data) {
        super(context, data);

        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.grouplist_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        TextView name = holder.getView(R.id.grouplist_item_name);
        ImageView poster = holder.getView(R.id.grouplist_item_avatar);

        GroupInfoModel groupInfoModel = data.get(position);

        name.setText(groupInfoModel.getGroupName());

        String url = groupInfoModel.getPortraitUri();
        // The join flag only picks the placeholder: blue for groups the user is in, gray
        // otherwise.
        boolean isJson = groupInfoModel.isJoin();

        Glide.with(mContext).load(url).centerCrop()
                .placeholder(isJson ? R.drawable.icon_portrait_blue : R.drawable.icon_portrait_gray)
                .crossFade()
                .into(poster);


        // Returns the passed-in row unchanged, because the holder's views were filled in place
        // above.
        return convertView;
    }
}
