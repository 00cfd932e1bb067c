/*
 * Lists the user's urgent car-buying requests and lets each be refreshed, edited or completed.
 * getItemView fills a row and shows or hides its three-button dock from the item's openStatus
 * flag, which the expand button toggles. Completed items (status 2) show a badge and cannot be
 * expanded. The dock buttons share onClick, which finds the row from the view's tag, asks for
 * confirmation, then either posts an action through setShelveData or opens DepartCarActivity for
 * editing. When an item has no EmployeeInfo yet, getEmployeeInfo fetches the profile of
 * getInputer() and stores it on the item.
 */
package obbetix.com.cn.home.myapprovalbuy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.activity.DepartCarActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.model.CarExpressPurchase;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class MyApprovalBuyAdapter extends SimpleBaseAdapter implements View.OnClickListener {
    /**
     * Holds only the profile parsed most recently by getEmployeeInfo; each item keeps its own
     * through setEmployeeInfo.
     */
    private EmployeeInfo targetEmployeeInfo;
    private Context mContext;

    /**
     * The list is untyped, so every access to data casts its elements to CarExpressPurchase.
     */
    public MyApprovalBuyAdapter(Context context, List dataList) {
        super(context, dataList);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.my_approval_buy_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        ImageView expandBtn = (ImageView) holder.getView(R.id.expand_button);
        LinearLayout dock = (LinearLayout) holder.getView(R.id.caroffsale_item_dock);
        ImageView arrow = (ImageView)holder.getView(R.id.myapprovalbuy_item_arrow);
        ImageView sale = (ImageView)holder.getView(R.id.sale_bg);
        // Each dock button is tagged with the row position so the shared onClick can find its
        // item. Tags are reset on every bind because rows are reused.
        dock.findViewById(R.id.dock1).setTag(position);
        dock.findViewById(R.id.dock1).setOnClickListener(this);
        dock.findViewById(R.id.dock2).setTag(position);
        dock.findViewById(R.id.dock2).setOnClickListener(this);
        dock.findViewById(R.id.dock3).setTag(position);
        dock.findViewById(R.id.dock3).setOnClickListener(this);

        final CarExpressPurchase carExpressPurchase = (CarExpressPurchase)data.get(position);
        TextView name = (TextView)holder.getView(R.id.approval_buy_name);
        TextView dealer = (TextView)holder.getView(R.id.approval_buy_delaer);

        name.setText(carExpressPurchase.getLinkMan());

        // A non-empty dealer short name is shown in parentheses. Otherwise the text is cleared so
        // a reused row does not keep a previous dealer.
        if(carExpressPurchase.getDealerShortName()!=null &&carExpressPurchase.getDealerShortName().length()>0){
            dealer.setText("("+carExpressPurchase.getDealerShortName()+")");
        }else {
            dealer.setText("");
        }

        ImageView ivEnsure = (ImageView)holder.getView(R.id.approval_buy_ensure);
        ImageView ivCertification = (ImageView)holder.getView(R.id.approval_buy_certification);

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between badged and unbadged items.
        if (carExpressPurchase.getAuthStatus() == 1) {
            ivCertification.setVisibility(View.VISIBLE);
        } else {
            ivCertification.setVisibility(View.INVISIBLE);
        }

        if (carExpressPurchase.getIsAssure() > 0) {
            ivEnsure.setVisibility(View.VISIBLE);
        } else {
            ivEnsure.setVisibility(View.INVISIBLE);
        }

        TextView time = (TextView)holder.getView(R.id.approval_buy_item_time);
        TextView region = (TextView)holder.getView(R.id.approval_buy_item_region);
        TextView desc2 = (TextView)holder.getView(R.id.approval_buy_item_desc2);
        time.setText(AppUtils.getCarUpdateDate(carExpressPurchase.getCreateTime()));
        region.setText(AppUtils.getCityNameByCityid(carExpressPurchase.getCityId()));
        // Serial "X5" with description "white" gives "急求 X5 ,white".
        String desc = "急求 "+carExpressPurchase.getSerialName()+ " ,"+carExpressPurchase.getDescription();
        desc2.setText(desc);
        ImageView headerImagview = (ImageView) holder.getView(R.id.approval_buy_header);
        // The position is stored under a view-specific key. The asynchronous profile response
        // checks it before drawing, to confirm the ImageView still shows this row.
        headerImagview.setTag(R.id.approval_buy_header, position);
        // With no cached profile, the pending Glide load is cancelled and the default head shown,
        // so a reused view does not keep another row's avatar. Every bind while the profile is
        // still missing sends another request.
        if(carExpressPurchase.getEmployeeInfo()==null){
            Glide.clear(headerImagview);
            headerImagview.setImageResource(R.drawable.icon_head_default_small);
            getEmployeeInfo(carExpressPurchase.getInputer(), headerImagview, position);
        }else {
            String urls = carExpressPurchase.getEmployeeInfo().getHeadPortrait();
            if(urls!=null&& urls.length()>0) {
                // Head portraits may hold several URLs separated by '|'; only the first is shown,
                // so "a.jpg|b.jpg" loads a.jpg.
                String[] arrays = urls.split("\\|");
                if (arrays.length > 0) {
                    String url = arrays[0];
                    Glide.with(mContext)
                            .load(url)
                            .centerCrop()
                            .placeholder(R.drawable.icon_head_default_small)
                            .crossFade()
                            .into(headerImagview);
                }
            }
        }

        if(carExpressPurchase.getStatus() ==2){//已完成
            sale.setVisibility(View.VISIBLE);
        }else {
            sale.setVisibility(View.GONE);
        }

        // openStatus lives on the data item, not the view, so the dock's state survives scrolling
        // and rebinding.
        boolean open = carExpressPurchase.isOpenStatus();
        if (!open) {
            dock.setVisibility(View.GONE);
            arrow.setSelected(false);
        }else{
            dock.setVisibility(View.VISIBLE);
            arrow.setSelected(true);
        }
        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completed requests never expand. Others flip openStatus and redraw the list, so
                // getItemView shows or hides the dock.
                if(carExpressPurchase.getStatus() !=2) {//未完成状态才能展开
                    boolean open = carExpressPurchase.isOpenStatus();
                    if (!open) {
                        carExpressPurchase.setOpenStatus(true);
                    } else {
                        carExpressPurchase.setOpenStatus(false);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Posts {"UserId":"..."} for the request's inputer and, on ret 1, caches the parsed profile on
     * the item at index.
     */
    private void getEmployeeInfo(String userId, final ImageView header, final int index){
        String param = String.format("{\"UserId\":\"%s\"}", userId);
        HttpUtil.post(mContext, API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    int ret = responseJson.getInt("ret");
                    if (ret == 1) {
                        JSONObject result = responseJson.getJSONObject("data");
                        Gson gson = new Gson();
                        targetEmployeeInfo = gson.fromJson(result.toString(), EmployeeInfo.class);
                        // Cached even if the row has since scrolled away, so the next bind of that
                        // item loads the avatar without another request.
                        CarExpressPurchase carData = (CarExpressPurchase)data.get(index);
                        carData.setEmployeeInfo(targetEmployeeInfo);

                        String urls = targetEmployeeInfo.getHeadPortrait();

                        if(urls!=null && urls.length()>0) {
                            String [] arrays = urls.split("\\|");
                            // Draws only if header still carries this index in its tag. If the
                            // view was recycled for another row, the image is skipped.
                            if(arrays.length>0 && Integer.valueOf(index).equals(header.getTag(R.id.approval_buy_header))){
                                String url = arrays[0];
                                Glide.with(mContext)
                                        .load(url)
                                        .centerCrop()
                                        .placeholder(R.drawable.icon_head_default_small)
                                        .crossFade()
                                        .into(header);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Failures are ignored and the default head stays; the next bind of the row requests
            // again.
            @Override
            public void onErrors(VolleyError volleyError) {

            }

            @Override
            public void onFinal() {

            }
        });
    }
    @Override
    public void onClick(View v) {
        UserTool.getUserInfo(mContext);
        // The tag set in getItemView; it indexes data directly.
        int position = (int)v.getTag();
        final CarExpressPurchase carData = (CarExpressPurchase)data.get(position);
        final int pos = position;
        switch (v.getId()){
            // Refresh and complete both confirm first, then post to the server with action types 1
            // and 3 respectively.
            case R.id.dock1:
                DialogUtil.showDialog(mContext, "刷新 "+ carData.getSerialName()+" 的急求", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setShelveData(carData.getExpressId(), 1, pos);
                    }
                }, "取消");
                break;
            case R.id.dock2:
                // Edit confirms, then opens DepartCarActivity with type FRAGMENTTYPE_DEPART_BUY
                // and the whole item passed as a Parcelable under "expressInfo".
                DialogUtil.showDialog(mContext, "是否修改 "+ carData.getSerialName()+ "的急求", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(context, DepartCarActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", Constant.FRAGMENTTYPE_DEPART_BUY);
                        bundle.putParcelable("expressInfo", carData);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }, "取消");
                break;
            case R.id.dock3:
                DialogUtil.showDialog(mContext, "是否完成 "+ carData.getSerialName()+ "的急求", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setShelveData(carData.getExpressId(), 3, pos);
                    }
                }, "取消");
                break;
        }
    }

    /**
     * Posts {"ExpressId":"..","ActionType":".."} with both values as strings. The server's ret
     * field decides between a success and a failure toast.
     */
    private void setShelveData(int expressId, final int actionType, final int pos){
        String param = "";
        param += "{";
        param += String.format("\"ExpressId\":\"%s\"", expressId);
        param += String.format(",\"ActionType\":\"%s\"", actionType);
        param += "}";
        HttpUtil.post(mContext, API.PM_Value_PostHandleCarExpress, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject responseJson = new JSONObject(responseString);
                    String str ="";
                    // The label only prefixes the toast: action 1 reads 设置刷新成功 on success, action
                    // 3 reads 设置完成成功, and any other action shows just 成功 or 失败.
                    switch (actionType){
                        case 1://刷新
                            str = "设置刷新";
                            break;
                        case 2:
                            str = "";
                            break;
                        case 3://完成
                            str = "设置完成";
                            break;
                    }
                    int ret = responseJson.getInt("ret");
                    if(ret ==1){
                        Toast.makeText(mContext, str+"成功", Toast.LENGTH_SHORT).show();
                        // Completion is mirrored locally. Status 2 shows the completed badge and
                        // blocks expanding, and closing the dock hides its buttons.
                        if(actionType == 3){//完成
                            CarExpressPurchase carpurchaseinfo = (CarExpressPurchase) data.get(pos);
                            carpurchaseinfo.setStatus(2);//2已完成
                            carpurchaseinfo.setOpenStatus(false);
                            notifyDataSetChanged();
                        }
                    }else {
                        Toast.makeText(mContext, str+"失败", Toast.LENGTH_SHORT).show();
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
                // Redraws the list after every response or error, so rows reflect any local change
                // made above.
                notifyDataSetChanged();
            }
        });
    }
}
