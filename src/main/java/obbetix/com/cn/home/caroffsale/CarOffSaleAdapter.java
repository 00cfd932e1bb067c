/*
 * Binds car records into list rows, each with an expandable dock of three action buttons. A row
 * shows the title, two prices, year and mileage, update time, a poster loaded by Glide, and badges
 * driven by the record's auth and assurance fields. Whether the dock is open is stored in the
 * record's openStatus flag, so toggling it changes the flag and rebinds the list. The dock buttons
 * carry their row position as a tag. When one is tapped, the adapter asks for confirmation, posts
 * an action code with the car and user ids, and removes the car from the list on success.
 */
package obbetix.com.cn.home.caroffsale;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.model.CarSimpleData;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class CarOffSaleAdapter extends SimpleBaseAdapter<CarSimpleData> implements View.OnClickListener {

    private Context mContext;

    public CarOffSaleAdapter(Context context, List<CarSimpleData> data) {
        super(context, data);
        mContext=context;
    }

    @Override
    public int getItemResource() {
        return R.layout.car_off_sale_list_item;
    }

    /**
     * Each bind sets every text size, both badge visibilities and the dock state explicitly, so a
     * reused row never keeps another record's state.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {

        TextView carTitle = holder.getView(R.id.caroffsale_item_cartitle);
        TextView price1 = holder.getView(R.id.caroffsale_item_price1);
        TextView price2 = holder.getView(R.id.caroffsale_item_price2);
        TextView info = holder.getView(R.id.caroffsale_item_info);

        TextView t1=holder.getView(R.id.caroffsale_item_text1);
        TextView t2=holder.getView(R.id.caroffsale_item_text2);
        TextView time = holder.getView(R.id.caroffsale_item_time);

        ImageView poster = holder.getView(R.id.caroffsale_item_poster);
        ImageView expand = holder.getView(R.id.expand_button);
        LinearLayout dock = holder.getView(R.id.caroffsale_item_dock);
        ImageView arrow = holder.getView(R.id.caroffsale_item_arrow);

        carTitle.setTextSize(12);
        price1.setTextSize(12);
        price2.setTextSize(12);
        info.setTextSize(12);
        t1.setTextSize(12);
        t2.setTextSize(12);
        time.setTextSize(12);

        // The position is written into the tag of all three buttons on every bind, because the
        // shared onClick has no other way to find the row's record.
        dock.findViewById(R.id.dock1).setTag(position);
        dock.findViewById(R.id.dock1).setOnClickListener(this);
        dock.findViewById(R.id.dock2).setTag(position);
        dock.findViewById(R.id.dock2).setOnClickListener(this);
        dock.findViewById(R.id.dock3).setTag(position);
        dock.findViewById(R.id.dock3).setOnClickListener(this);

        // 将车辆数据显示在列表里
        final CarSimpleData carData = data.get(position);

        carTitle.setText(carData.getCarTitle());
        // Prices are shown in units of ten thousand yuan; for example, a sale price of "12.5"
        // shows as "￥12.5万", and year 2015 with mileage 3.2 shows as "2015年/ 3.2万公里".
        price1.setText(String.format("￥%s万", carData.getSalePrice()));
        price2.setText(String.format("￥%s万", carData.getWholesalePrice()));
        info.setText(String.format("%s年/ %s万公里", carData.getCarYear(), carData.getDrivingMileage()));

        String updateTime = carData.getUpdateTime();
        time.setText(AppUtils.getCarUpdateDate(updateTime));

        String url = carData.getDefaultPhoto();

        Glide.with(mContext).load(url).centerCrop().placeholder(R.drawable.bg_none_car_img).crossFade()
                .into(poster);

        // 判断当前车辆是否已认证
        if (carData.getAuthStatus() == 1) {
            holder.getView(R.id.caroffsale_certificate).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.caroffsale_certificate).setVisibility(View.GONE);
        }

        // 判断当前车辆是否加入车险宝
        if (carData.getIsAssure() > 0) {
            holder.getView(R.id.caroffsale_ensure).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.caroffsale_ensure).setVisibility(View.GONE);
        }

        // The open state lives on the data object rather than on the view, so an expanded row
        // stays expanded after scrolling; the arrow's selected state mirrors it.
        boolean open = carData.isOpenStatus();
        if (!open) {
            dock.setVisibility(View.GONE);
            arrow.setSelected(false);
        } else {
            dock.setVisibility(View.VISIBLE);
            arrow.setSelected(true);
        }

        // Flips the record's flag and calls notifyDataSetChanged, which rebinds every row so this
        // row picks up the new dock visibility.
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = carData.isOpenStatus();
                if (!open) {
                    carData.setOpenStatus(true);
                } else {
                    carData.setOpenStatus(false);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Reads the position from the tag set during binding and the user from UserTool at tap time.
     * The three buttons map to action codes 1, 3 and 4, and nothing is sent until the dialog's
     * confirm button is pressed.
     */
    @Override
    public void onClick(View v) {
        final EmployeeInfo info = UserTool.getUserInfo(mContext);
        final int position = (Integer) v.getTag();
        final CarSimpleData carData = data.get(position);
        switch (v.getId()) {
            //上架
            case R.id.dock1:
                DialogUtil.showDialog(mContext, "设置上架 " + carData.getCarTitle()
                        , "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setShelveData(carData.getCarId(), 1, info.getUserId(), position);
                            }
                        }, "取消");
                break;
            //已批
            case R.id.dock2:
                DialogUtil.showDialog(mContext, "设置已批 " + carData.getCarTitle()
                        , "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setShelveData(carData.getCarId(), 3, info.getUserId(), position);
                            }
                        }, "取消");
                break;
            //删除
            case R.id.dock3:
                DialogUtil.showDialog(mContext, "设置删除 " + carData.getCarTitle()
                        , "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setShelveData(carData.getCarId(), 4, info.getUserId(), position);
                            }
                        }, "取消");
                break;
        }
    }

    /**
     * Builds the JSON by hand and quotes every value as a string; for example, car 57, action 3
     * and user u1 give {"CarId":"57","ActionType":"3","UserId":"u1"}. The label for the toast
     * comes from the action code, so a code other than 1, 3 or 4 leaves it empty.
     */
    private void setShelveData(final int carId, final int actionType, String userId, final int pos) {
        String param = "";
        param += "{";
        param += String.format("\"CarId\":\"%s\"", carId);
        param += String.format(",\"ActionType\":\"%s\"", actionType);
        param += String.format(",\"UserId\":\"%s\"", userId);
        param += "}";

        HttpUtil.post(mContext, API.PM_Value_PostHandleCarSource, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    String str = "";
                    switch (actionType) {
                        case 1:
                            str = "设置上架";
                            break;
                        case 3:
                            str = "设置已批";
                            break;
                        case 4:
                            str = "删除";
                            break;
                    }
                    if (object.getInt("ret") == 1) {
                        Toast.makeText(mContext, str + "成功", Toast.LENGTH_SHORT).show();
                        // The car is found by id, not by the position captured at tap time, so the
                        // right entry is removed even if the list changed while the dialog was
                        // open; only the first match is removed.
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).getCarId() == carId) {
                                data.remove(i);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, str + "失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                Toast.makeText(mContext, " 网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {
                // Refreshes the list whatever the outcome, after success, failure or a network
                // error.
                notifyDataSetChanged();
            }
        });
    }
}
