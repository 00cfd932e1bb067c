/*
 * List adapter for on-sale cars: each row shows a car's title, prices, age and mileage, photo and
 * badges, and can expand into a dock of five action buttons. Row state lives on the CarSimpleData
 * items (open, checked, wholesale price), so each notifyDataSetChanged rebinds every row from its
 * item. Edit mode shows checkboxes, and with editSale a wholesale-price editor whose minus/plus
 * buttons and text field write back into the item. The dock buttons carry their row position as a
 * tag. onClick confirms with a dialog and then posts an action through setShelveData, passes an
 * express price to the host callback, or opens DepartCarActivity. On success, setShelveData
 * removes the car's row for actions 2 and 3.
 */
package obbetix.com.cn.home.caronsale;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.activity.DepartCarActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.model.CarSimpleData;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class CarOnSaleAdapter extends SimpleBaseAdapter<CarSimpleData> implements View.OnClickListener {


    private Context mContext;
    /**
     * When true, rows show checkboxes and hide the expand controls. editSale only has an effect
     * while this is true.
     */
    private boolean editMode;
    private boolean editSale;
    private DockClickCallBack callback;

    /**
     * Redraws at once so every row switches between the normal and price-edit layouts.
     */
    public void setEditSale(boolean editSale) {
        this.editSale = editSale;
        notifyDataSetChanged();
    }

    /**
     * The host receives row taps and express requests, and the adapter does not send the express
     * request itself.
     */
    public interface DockClickCallBack {
        void onMyItemClick(int pos);

        void onChangeToExpressSingle(final int carId, final String price);
    }

    public void setCallback(DockClickCallBack callback) {
        this.callback = callback;
    }

    public CarOnSaleAdapter(Context context, List<CarSimpleData> data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.car_on_sale_list_item;
    }

    @Override
    public View getItemView(final int position, final View convertView, final SimpleBaseAdapter<CarSimpleData>.ViewHolder holder) {

        final TextView carTitle = (TextView) holder.getView(R.id.caronsale_item_cartitle);
        final TextView price1 = (TextView) holder.getView(R.id.caronsale_item_price1);
        final TextView price2 = (TextView) holder.getView(R.id.caronsale_item_price2);
        final TextView info = (TextView) holder.getView(R.id.caronsale_item_info);
        final TextView t1 = (TextView) holder.getView(R.id.caronsale_item_text1);
        final TextView t2 = (TextView) holder.getView(R.id.caronsale_item_text2);
        final TextView time = (TextView) holder.getView(R.id.caronsale_item_time);
        final ImageView poster = (ImageView) holder.getView(R.id.caronsale_item_poster);
        ImageView expand = (ImageView) holder.getView(R.id.expand_button);
        ImageView hurry = (ImageView) holder.getView(R.id.caronsale_item_hurry);
        final LinearLayout dock = (LinearLayout) holder.getView(R.id.caronsale_item_dock);
        ImageView arrow = (ImageView) holder.getView(R.id.caronsale_item_arrow);
        ImageView checkbox = (ImageView) holder.getView(R.id.caronsale_checkbox);

        ImageView btnMinus = (ImageView) holder.getView(R.id.caronsale_minus);
        ImageView btnAdd = (ImageView) holder.getView(R.id.caronsale_add);
        LinearLayout modeNormal = (LinearLayout) holder.getView(R.id.caronsale_mode_normal);
        LinearLayout modeEdit = (LinearLayout) holder.getView(R.id.caronsale_mode_edit_price);
        final EditText editPrice = (EditText) holder.getView(R.id.caronsale_edit_price);
        // A typed price goes to the item the field shows now (its tag), where 确认 reads it.
        if (editPrice.getTag(R.id.caronsale_edit_price) == null) {
            // The Boolean under this keyed tag marks a field that already has its watcher, so a
            // recycled row never gets a second one. The item it writes to sits in the field's
            // plain tag, which is replaced on every bind.
            editPrice.setTag(R.id.caronsale_edit_price, Boolean.TRUE);
            editPrice.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                // setText during binding also fires this, writing the formatted value back into
                // the same item. setText("") fails to parse and leaves the price unchanged.
                public void afterTextChanged(Editable s) {
                    try {
                        ((CarSimpleData) editPrice.getTag()).setWholesalePrice(Double.parseDouble(s.toString()));
                    } catch (NumberFormatException e) {
                        // 空或不完整的输入不改价格
                    }
                }
            });
        }

        // Each dock button stores its row position, and onClick reads it back to find the item.
        dock.findViewById(R.id.dock1).setTag(position);
        dock.findViewById(R.id.dock1).setOnClickListener(this);
        dock.findViewById(R.id.dock2).setTag(position);
        dock.findViewById(R.id.dock2).setOnClickListener(this);
        dock.findViewById(R.id.dock3).setTag(position);
        dock.findViewById(R.id.dock3).setOnClickListener(this);
        dock.findViewById(R.id.dock4).setTag(position);
        dock.findViewById(R.id.dock4).setOnClickListener(this);
        dock.findViewById(R.id.dock5).setTag(position);
        dock.findViewById(R.id.dock5).setOnClickListener(this);

        carTitle.setTextSize(12);
        price1.setTextSize(12);
        price2.setTextSize(12);
        info.setTextSize(12);
        t1.setTextSize(12);
        t2.setTextSize(12);
        time.setTextSize(12);

        final CarSimpleData carData = data.get(position);
        // The item is tagged before any setText below, so the watcher fired by that setText writes
        // to this row's car and not to the car a recycled view showed before.
        editPrice.setTag(carData);
        carTitle.setText(carData.getCarTitle());
        // A double sale price of 12.5 shows as "￥12.5万".
        price1.setText("￥" + String.format("%s万", carData.getSalePrice()));
        price2.setText("￥" + String.format("%s万", carData.getWholesalePrice()));
        info.setText(String.format("%s年/ %s万公里", carData.getCarYear(), carData.getDrivingMileage()));

        String updateTime = carData.getUpdateTime();
        time.setText(AppUtils.getCarUpdateDate(updateTime));

        String url = carData.getDefaultPhoto();
        Glide.with(mContext).load(url).centerCrop().placeholder(R.drawable.bg_none_car_img).crossFade().into(poster);
        // The certificate badge shows only when authStatus is exactly 1. The ensure badge shows
        // for any positive isAssure.
        if (carData.getAuthStatus() == 1)
            holder.getView(R.id.caronsale_certificate).setVisibility(View.VISIBLE);
        else
            holder.getView(R.id.caronsale_certificate).setVisibility(View.GONE);

        if (carData.getIsAssure() > 0)
            holder.getView(R.id.caronsale_ensure).setVisibility(View.VISIBLE);
        else
            holder.getView(R.id.caronsale_ensure).setVisibility(View.GONE);

        // Edit mode clears openStatus on the item itself, so docks stay collapsed after edit mode
        // is left.
        if (editMode) {
            checkbox.setVisibility(View.VISIBLE);
            carData.setOpenStatus(false);
            arrow.setVisibility(View.GONE);
            expand.setVisibility(View.GONE);
            if (carData.isCheckStatus()) {
                checkbox.setSelected(true);
            } else
                checkbox.setSelected(false);

            if (editSale) {
                modeNormal.setVisibility(View.GONE);
                modeEdit.setVisibility(View.VISIBLE);
                // Rewritten from the item on every bind; typed text has already been written back to it.
                editPrice.setText(String.format(Locale.US, "%.2f", carData.getWholesalePrice()));
            } else {
                modeNormal.setVisibility(View.VISIBLE);
                modeEdit.setVisibility(View.GONE);
                editPrice.setText("");
            }
        } else {
            checkbox.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
            expand.setVisibility(View.VISIBLE);
            modeNormal.setVisibility(View.VISIBLE);
            modeEdit.setVisibility(View.GONE);
            editPrice.setText("");
        }

        // Dock visibility and the arrow's selected state both follow the item's openStatus.
        boolean open = carData.isOpenStatus();
        if (!open) {
            dock.setVisibility(View.GONE);
            arrow.setSelected(false);
        } else {
            dock.setVisibility(View.VISIBLE);
            arrow.setSelected(true);
        }

        // Toggles the item's openStatus and redraws every row, which shows or hides this row's
        // dock.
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


        if (carData.isExpress()) {
            hurry.setVisibility(View.VISIBLE);
        } else {
            hurry.setVisibility(View.GONE);
        }

        // The price is formatted to two decimals and parsed back, so repeated steps do not pile up
        // float error.
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price = carData.getWholesalePrice();
                // The step is allowed whenever the price is above 1.0. For example, 1.05 becomes
                // 0.95, while 1.0 itself does not change.
                if (price > 1.0) {
                    carData.setWholesalePrice(Double.parseDouble(String.format(Locale.US, "%.2f", price - 0.1)));
                    notifyDataSetChanged();
                }

            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price = carData.getWholesalePrice();
                // There is no upper bound. For example, 9.95 + 0.1 is formatted as "10.05" and
                // stored as 10.05.
                carData.setWholesalePrice(Double.parseDouble(String.format(Locale.US, "%.2f", price + 0.1)));
                notifyDataSetChanged();
            }
        });


        // A row tap forwards the position, and nothing happens while no callback is set.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onMyItemClick(position);
            }
        });

        return convertView;
    }


    @Override
    public void onClick(View v) {

        final EmployeeInfo info = UserTool.getUserInfo(mContext);
        // The tag is the boxed Integer the bind stored for this button's row.
        final int position = (int) v.getTag();
        final CarSimpleData carData = data.get(position);
        switch (v.getId()) {
            case R.id.dock1:
                // After confirmation, posts action 1 (refresh), and the row stays in the list.
                DialogUtil.showDialog(mContext, "设置刷新 " + carData.getCarTitle(), "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setShelveData(carData.getCarId(), 1, info.getUserId(), position);
                    }
                }, "取消");
                break;
            case R.id.dock2:
                // The input is prefilled with the current wholesale price as text, e.g. "12.5".
                // Empty input is ignored, and otherwise the raw string goes to the callback
                // unparsed.
                DialogUtil.showDialogWithInput(mContext,  "设置急批 " + carData.getCarTitle(), "批发价:", "确定", new DialogUtil.InputDialogCallback() {
                    @Override
                    public void onClick(String value) {
                        System.out.println(value);
                        if (value.length() != 0 && callback != null)
                            callback.onChangeToExpressSingle(carData.getCarId(), value);
                    }
                }, "取消", carData.getWholesalePrice()+"");
                break;

            case R.id.dock3:
                // After confirmation, posts action 2, which removes the row on success.
                DialogUtil.showDialog(mContext, "设置下架 " + carData.getCarTitle(), "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                                setShelveData(carData.getCarId(), 2, info.getUserId(), position);

                    }
                }, "取消");




                break;
            case R.id.dock4:
                // After confirmation, posts action 3, which removes the row on success.
                DialogUtil.showDialog(mContext, "设置已批 " + carData.getCarTitle(), "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setShelveData(carData.getCarId(), 3, info.getUserId(), position);

                    }
                }, "取消");
                break;
            case R.id.dock5:
                // After confirmation, opens DepartCarActivity with the depart-car type and this
                // car's id; no request is sent.
                DialogUtil.showDialog(mContext, "设置修改 " + carData.getCarTitle(), "确定",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, DepartCarActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", Constant.FRAGMENTTYPE_DEPART_CAR);

                        bundle.putInt("carId", carData.getCarId());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }, "取消");
                break;
        }
    }

    /**
     * 上架溢出按钮点击时执行
     *
     * @param carId
     * @param actionType
     * @param userId
     * @param pos
     */
    private void setShelveData(final int carId, final int actionType, String userId, final int pos) {

        // Builds a JSON body with all values quoted, e.g.
        // {"CarId":"42","ActionType":"2","UserId":"…"}.
        String param = "";
        param += "{";

        param += String.format("\"CarId\":\"%s\"", carId);
        param += String.format(",\"ActionType\":\"%s\"", actionType);// 是针对车源操作的类型 1=刷新，2=下架，3=已批
        param += String.format(",\"UserId\":\"%s\"", userId);

        param += "}";

        HttpUtil.post(mContext, API.PM_Value_PostHandleCarSource, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    String deed = "";

                    // Picks the label for the toast. An unknown type leaves it empty, so the toast
                    // reads just "成功" or "失败".
                    switch (actionType) {
                        case 1:
                            deed = "设置刷新";
                            break;
                        case 2:
                            deed = "设置下架";
                            break;
                        case 3:
                            deed = "设置已批";
                            break;
                        default:
                            break;
                    }

                    // Only ret 1 counts as success. Any other ret shows the failure toast and
                    // leaves the list as it is.
                    if (object.getInt("ret") == 1) {
                        Toast.makeText(mContext, deed + "成功", Toast.LENGTH_SHORT).show();
                        //如果删除当前项 移除当前项，更多的是需要从服务器同步
                        if (actionType == 2 || actionType == 3) {

                            // Removes the row whose carId matches, so a list that shifted
                            // before the response arrives still loses the right car. Refresh
                            // (1) keeps the row, while off-sale and wholesaled rows leave this
                            // list.
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).getCarId() == carId) {
                                    data.remove(i);
                                    break;
                                }
                            }
                            notifyDataSetChanged();

                        }
                    } else {
                        Toast.makeText(mContext, deed + "失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // A network error only shows a toast and leaves the row in place.
                Toast.makeText(mContext, " 网络错误", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinal() {
                // Redraws the list once the request finishes.
                notifyDataSetChanged();
            }
        });


    }


    /**
     * Redraws every row, which also switches the checkbox and expand controls.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Flips the item's checked flag, and the redraw shows it on the checkbox.
     */
    public void onItemCheckChange(int position) {
        CarSimpleData carSimpleData = data.get(position);
        carSimpleData.setCheckStatus(!carSimpleData.isCheckStatus());
        notifyDataSetChanged();
    }
}
