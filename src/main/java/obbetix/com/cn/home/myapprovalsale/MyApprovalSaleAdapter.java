/*
 * Binds rows of wholesale listings: contact name, dealer, status badges, time, city, description,
 * an avatar, up to nine photo thumbnails, and an action dock that can be expanded. The avatar URL
 * comes from the employee info attached to each item. When that info is missing, getEmployeeInfo
 * fetches it, stores it on the item, and loads the image only if the view still shows that item.
 * The three dock buttons store their row position as a view tag and share onClick, which asks for
 * confirmation and then either posts an action through setShelveData or opens the edit screen. Row
 * state such as openStatus and status is kept on the data objects, and changes are shown by
 * calling notifyDataSetChanged.
 */
package obbetix.com.cn.home.myapprovalsale;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.activity.DepartCarActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.model.CarExpressWholeSale;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.DialogUtil;
import obbetix.util.HttpUtil;
import obbetix.util.SpannableStringBuilderHelper;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class MyApprovalSaleAdapter extends SimpleBaseAdapter implements View.OnClickListener{
    private Context mContext;
    /**
     * Set by each getEmployeeInfo response and read only inside that same callback, so it always
     * holds the most recently parsed result.
     */
    private EmployeeInfo targetEmployeeInfo;

    /**
     * data is an untyped list. getItemView and every callback cast its elements to
     * CarExpressWholeSale, so each element must be of that type.
     */
    public MyApprovalSaleAdapter(Context context, List data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.my_approval_sale_item;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {

        final ImageView expandBtn = (ImageView) holder.getView(R.id.expand_button);

        LinearLayout dock = (LinearLayout) holder.getView(R.id.caroffsale_item_dock);
        ImageView arrow =(ImageView) holder.getView(R.id.myapprovalsale_item_arrow);
        ImageView sale = (ImageView) holder.getView(R.id.approval_sale_selled);
        // The position is stored on each dock button so the shared onClick can find the row's
        // item. It is set again on every bind because a reused row view may now show a different
        // position.
        dock.findViewById(R.id.dock1).setTag(position);
        dock.findViewById(R.id.dock1).setOnClickListener(this);
        dock.findViewById(R.id.dock2).setTag(position);
        dock.findViewById(R.id.dock2).setOnClickListener(this);
        dock.findViewById(R.id.dock3).setTag(position);
        dock.findViewById(R.id.dock3).setOnClickListener(this);

        final CarExpressWholeSale carExpressWholeSale = (CarExpressWholeSale)data.get(position);

        TextView name = (TextView) holder.getView(R.id.approval_sale_name);
        TextView dealer = (TextView) holder.getView(R.id.approval_sale_delaer);
        name.setText(carExpressWholeSale.getLinkMan());
        // A non-empty dealer short name is shown in parentheses, so "ABC" becomes "(ABC)". A null
        // or empty name clears the text, so a reused view keeps no old value.
        if(carExpressWholeSale.getDealerShortName()!=null&&carExpressWholeSale.getDealerShortName().length()>0){
            dealer.setText("(" + carExpressWholeSale.getDealerShortName() + ")");
        }else{
            dealer.setText("");
        }

        ImageView ivEnsure = (ImageView) holder.getView(R.id.approval_sale_ensure);
        ImageView ivCertification = (ImageView) holder.getView(R.id.approval_sale_certification);

        // The certification badge needs AuthStatus to be exactly 1, and the ensure badge appears
        // for any positive IsAssure. Status 2 shows the approval_sale_selled image; setShelveData
        // sets status 2 after action 3 succeeds.
        if (carExpressWholeSale.getAuthStatus() == 1) {
            ivCertification.setVisibility(View.VISIBLE);
        } else {
            ivCertification.setVisibility(View.INVISIBLE);
        }
        if (carExpressWholeSale.getIsAssure() > 0) {
            ivEnsure.setVisibility(View.VISIBLE);
        } else {
            ivEnsure.setVisibility(View.INVISIBLE);
        }
        if (carExpressWholeSale.getStatus() == 2) {
            sale.setVisibility(View.VISIBLE);
        } else {
            sale.setVisibility(View.GONE);
        }

        TextView time = (TextView) holder.getView(R.id.approval_sale_item_time);
        TextView region = (TextView) holder.getView(R.id.approval_sale_item_region);
        TextView desc2 = (TextView) holder.getView(R.id.approval_sale_item_desc2);

        time.setText(AppUtils.getCarUpdateDate(carExpressWholeSale.getCreateTime()));
        region.setText(AppUtils.getCityNameByCityid(carExpressWholeSale.getCityId()));
        SpannableStringBuilderHelper helper = new SpannableStringBuilderHelper();
        helper.setDescText(desc2, carExpressWholeSale);

        ImageView headerImagview = (ImageView) holder.getView(R.id.approval_sale_header);
        // The item is stored under a keyed tag on the avatar view. The getEmployeeInfo callback
        // compares against it to make sure the view has not been bound to another item before
        // loading into it.
        headerImagview.setTag(R.id.approval_sale_header, carExpressWholeSale);
        if(carExpressWholeSale.getEmployeeInfo()==null){
            // Cancelling any pending Glide load and showing the default image stops a reused view
            // from showing the previous row's avatar while the lookup runs.
            Glide.clear(headerImagview);
            headerImagview.setImageResource(R.drawable.icon_head_default_small);
            // A lookup is sent on every bind while the item's employee info is still null. A row
            // that is bound again before the response arrives therefore sends another request.
            getEmployeeInfo(carExpressWholeSale.getInputer(), headerImagview, position);
        }else{
            String urls = carExpressWholeSale.getEmployeeInfo().getHeadPortrait();
            if (urls != null && urls.length() > 0) {
                // HeadPortrait can hold several URLs separated by '|', and only the first is
                // loaded; "a.jpg|b.jpg" loads "a.jpg".
                String[] arrays = urls.split("\\|");
                if (arrays.length > 0) {
                    String url = arrays[0];
                    Glide.with(mContext).load(url).centerCrop().placeholder(R.drawable.icon_head_default_small).crossFade().into(headerImagview);
                }
            }
        }

        ImageView image1 = (ImageView) holder.getView(R.id
                .approval_sale_item_img1);
        ImageView image2 = (ImageView) holder.getView(R.id
                .approval_sale_item_img2);
        ImageView image3 = (ImageView) holder.getView(R.id
                .approval_sale_item_img3);
        ImageView image4 = (ImageView) holder.getView(R.id.approval_sale_item_img4);
        ImageView image5 = (ImageView) holder.getView(R.id
                .approval_sale_item_img5);
        ImageView image6 = (ImageView) holder.getView(R.id
                .approval_sale_item_img6);
        ImageView image7 = (ImageView) holder.getView(R.id
                .approval_sale_item_img7);
        ImageView image8 = (ImageView) holder.getView(R.id
                .approval_sale_item_img8);
        ImageView image9 = (ImageView) holder.getView(R.id
                .approval_sale_item_img9);

        // getPhoto's result is cast to ArrayList and then its size() is called, so it must be a
        // non-null ArrayList.
        ArrayList<CarExpressWholeSale.PhotoEntity> photoList = (ArrayList<CarExpressWholeSale.PhotoEntity>) (carExpressWholeSale.getPhoto());
        ArrayList<CarExpressWholeSale.PhotoEntity> photoListNew;
        // at most nine thumbnails are shown
        if (photoList.size() > 9) {
            // Copies the first nine photos into a new ArrayList, so the list passed to the viewer
            // matches the thumbnails actually shown.
            photoListNew = new ArrayList<>(photoList.subList(0, 9));
        } else {
            photoListNew = photoList;
        }
        for (int i = 0; i < photoListNew.size(); i++) {
            CarExpressWholeSale.PhotoEntity photo = photoList.get(i);
            ImageView targetImageview = image1;
            // Maps indexes 0 to 8 onto image1 to image9. The image1 default is never used, because
            // the loop never goes past index 8.
            switch (i) {
                case 0:
                    targetImageview = image1;
                    break;
                case 1:
                    targetImageview = image2;
                    break;
                case 2:
                    targetImageview = image3;
                    break;
                case 3:
                    targetImageview = image4;
                    break;
                case 4:
                    targetImageview = image5;
                    break;
                case 5:
                    targetImageview = image6;
                    break;
                case 6:
                    targetImageview = image7;
                    break;
                case 7:
                    targetImageview = image8;
                    break;
                case 8:
                    targetImageview = image9;
                    break;
            }
            // finalI and list are captured so each thumbnail's listener opens the viewer at that
            // thumbnail's index within the same list of at most nine photos.
            final int finalI = i;
            Glide.with(mContext).load(photo.getPicturePath()).centerCrop().placeholder(R.drawable.icon_head_default_small).crossFade().into(targetImageview);
            targetImageview.setVisibility(View.VISIBLE);

            final ArrayList<CarExpressWholeSale.PhotoEntity> list = photoListNew;
            targetImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CarCenterActivity.class);

                    Bundle bundle = new Bundle();
                    // Starts CarCenterActivity with type FRAGMENTTYPE_PHOTOEXPLORER, the tapped
                    // index as position, and the photos as a parcelable list.
                    bundle.putInt("type", Constant.FRAGMENTTYPE_PHOTOEXPLORER);
                    bundle.putInt("position", finalI);
                    bundle.putParcelableArrayList("photos", list);

                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }

        // Hides the slots after the last photo so a reused row shows no old thumbnails. With 4
        // photos, image5 to image9 are hidden; with 9 or more photos, nothing is hidden.
        for (int i = photoList.size(); i < 9; i++) {
            ImageView targetImageview = image1;
            switch (i) {
                case 0:
                    targetImageview = image1;
                    break;
                case 1:
                    targetImageview = image2;
                    break;
                case 2:
                    targetImageview = image3;
                    break;
                case 3:
                    targetImageview = image4;
                    break;
                case 4:
                    targetImageview = image5;
                    break;
                case 5:
                    targetImageview = image6;
                    break;
                case 6:
                    targetImageview = image7;
                    break;
                case 7:
                    targetImageview = image8;
                    break;
                case 8:
                    targetImageview = image9;
                    break;
            }
            targetImageview.setVisibility(View.GONE);
        }

        // Dock visibility and the arrow's selected state follow the item's openStatus, so a row
        // stays expanded or collapsed when its view is reused.
        if (!carExpressWholeSale.isOpenStatus()) {
            dock.setVisibility(View.GONE);
            arrow.setSelected(false);
        } else {
            dock.setVisibility(View.VISIBLE);
            arrow.setSelected(true);
        }

        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with status 2 ignore the expand button. Other rows flip openStatus and
                // redraw every row so the dock shows its new state.
                if (carExpressWholeSale.getStatus() != 2) {
                    boolean open = carExpressWholeSale.isOpenStatus();
                    if (!open) {
                        carExpressWholeSale.setOpenStatus(true);
                    } else {
                        carExpressWholeSale.setOpenStatus(false);
                    }
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    /**
     * Fetches the user's info and stores it on the item found again by index when the response
     * arrives. Later binds then use the stored avatar instead of sending another request.
     */
    private void getEmployeeInfo(String userId, final ImageView header, final int index) {
        String param = String.format("{\"UserId\":\"%s\"}", userId);
        HttpUtil.post(mContext, API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int ret = jsonObject.getInt("ret");
                    if (ret == 1) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        targetEmployeeInfo = gson.fromJson(object.toString(), EmployeeInfo.class);
                        CarExpressWholeSale carExpressWholeSale = (CarExpressWholeSale) data.get(index);
                        carExpressWholeSale.setEmployeeInfo(targetEmployeeInfo);
                        String urls = targetEmployeeInfo.getHeadPortrait();
                        // Checks by identity that the avatar view is still bound to this item. If
                        // it is not, only the stored info is updated, and the next bind of the
                        // item loads the image.
                        if (header.getTag(R.id.approval_sale_header) == carExpressWholeSale && urls != null && urls.length() > 0) {
                            String[] arrays = urls.split("\\|");
                            if (arrays.length > 0) {
                                String url = arrays[0];
                                Glide.with(mContext).load(url).centerCrop().placeholder(R.drawable.icon_head_default_small).crossFade().into(header);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored: the default avatar stays, and the item's employee info stays
            // null, so the next bind sends the request again.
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
        // Reads the position stored in getItemView. After confirmation, dock1 posts action 1,
        // dock3 posts action 3, and dock2 opens DepartCarActivity with the item as a parcelable
        // for editing.
        final int position = (int) v.getTag();
        final CarExpressWholeSale carData = (CarExpressWholeSale)data.get(position);
        switch (v.getId()){
            case R.id.dock1:
                DialogUtil.showDialog(mContext, "刷新 " + carData.getSerialName() + " 的急批", "确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setShelveData(carData.getExpressId(), 1, position);
                            }
                        }, "取消");
                break;
            case R.id.dock2:
                DialogUtil.showDialog(mContext, "是否修改 " + carData.getSerialName() + "的急批", "确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(context, DepartCarActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", Constant.FRAGMENTTYPE_DEPART_SALE);
                                bundle.putParcelable("expressInfo", carData);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        }, "取消");
                break;
            case R.id.dock3:
                DialogUtil.showDialog(mContext, "是否完成 " + carData.getSerialName() + "的急批", "确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setShelveData(carData.getExpressId(),3,position);
                            }
                        }, "取消");
                break;
        }
    }

    /**
     * Sends ExpressId and ActionType as quoted strings; id 15 with action 3 gives
     * {"ExpressId":"15","ActionType":"3"}.
     */
    private void setShelveData(int expressId, final int actionType, final int pos) {
        String params = "";
        params += "{";
        params += String.format("\"ExpressId\":\"%s\"", expressId);
        params += String.format(",\"ActionType\":\"%s\"", actionType);
        params += "}";
        HttpUtil.post(mContext, API.PM_Value_PostHandleCarExpress, params, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    String actionTypeName = "";
                    // Picks the text that goes before the success or failure toast. onClick sends
                    // only actions 1 and 3.
                    switch (actionType) {
                        case 1:
                            actionTypeName = "设置刷新";
                            break;
                        case 2:
                            actionTypeName = "";
                            break;
                        case 3:
                            actionTypeName = "设置已批";
                            break;
                    }

                    int ret = obj.getInt("ret");
                    if (ret == 1) {
                        Toast.makeText(mContext, actionTypeName + "成功", Toast.LENGTH_SHORT).show();
                        // When action 3 succeeds, the item is set to status 2 and collapsed. The
                        // row then shows the approval_sale_selled image, hides the dock and
                        // ignores the expand button.
                        if (actionType == 3) {
                            CarExpressWholeSale wholeSale = (CarExpressWholeSale) data.get(pos);
                            wholeSale.setStatus(2);
                            wholeSale.setOpenStatus(false);
                            notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(mContext, actionTypeName + "失败", Toast.LENGTH_SHORT).show();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onErrors(VolleyError volleyError) {
                Toast.makeText(mContext, " 网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinal() {
                // Redraws the rows whether the request succeeded, was rejected or failed.
                notifyDataSetChanged();
            }
        });
    }
}
