/*
 * Binds each CarExpressPurchase row of the urgent-buy list to the approval_buy_item layout: poster
 * name, dealer, badges, time, region, description, a sold marker, a call dock, a chat dock, a hit
 * counter and the poster's avatar. Taps on the name or dealer open HomeActivity at that dealer's
 * store page, and a tap on the avatar opens the poster's profile in BusinessActivity. While a
 * row's EmployeeInfo is still null, getItemView shows the default avatar and calls
 * getEmployeeInfo. That response stores the info on the item and loads the avatar only if the same
 * ImageView still carries that item as its tag. Until the info is present, the chat and profile
 * taps return without doing anything.
 */
package obbetix.com.cn.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.model.CarExpressPurchase;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class ApprovalBuyAdapter extends SimpleBaseAdapter{

    private Context mContext;
    /**
     * Overwritten by every getEmployeeInfo response, so it is shared by all rows; the per-row copy
     * is the one stored on each item through setEmployeeInfo.
     */
    private EmployeeInfo targetEmployeeInfo;
    public  ApprovalBuyAdapter(Context context,List data)
    {
        super(context,data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.approval_buy_item;
    }

    @Override
    public View getItemView(int i, View view, ViewHolder holder) {

        // The three docks are instances of one included layout, so each is found by its dock id
        // first and then by the inner dock_text or dock_img id.
        TextView dock1Text = (TextView)(holder.getView(R.id.dock1)).findViewById(R.id.dock_text);
        TextView dock2Text = (TextView)(holder.getView(R.id.dock2)).findViewById(R.id.dock_text);
        TextView dock3Text = (TextView)(holder.getView(R.id.dock3)).findViewById(R.id.dock_text);

        final ImageView dock1Img=(ImageView)(holder.getView(R.id.dock1)).findViewById(R.id.dock_img);
        final ImageView dock2Img=(ImageView)(holder.getView(R.id.dock2)).findViewById(R.id.dock_img);
        final ImageView dock3Img=(ImageView)(holder.getView(R.id.dock3)).findViewById(R.id.dock_img);

        ImageView sale = (ImageView)holder.getView(R.id.approval_buy_selled);
        // Icons and the first two labels ("call" and "send message") are set on every bind, so a
        // reused row always shows them.
        dock1Img.setImageResource(R.drawable.icon_emergency_call);
        dock2Img.setImageResource(R.drawable.icon_emergency_msg);
        dock3Img.setImageResource(R.drawable.icon_emergency_view);
        dock1Text.setText("打电话");
        dock2Text.setText("发消息");

        final CarExpressPurchase carExpressPurchase = (CarExpressPurchase)data.get(i);

        // Prepending an empty string turns the hit count into text for the third dock.
        dock3Text.setText("" + carExpressPurchase.getHits());

        TextView name = (TextView)holder.getView(R.id.approval_buy_name);
        TextView dealer = (TextView)holder.getView(R.id.approval_buy_delaer);
        name.setText(carExpressPurchase.getLinkMan());
        // A non-empty dealer short name is wrapped in parentheses, so "ABC" becomes "(ABC)".
        // Otherwise the text is cleared so a reused row does not keep the previous dealer.
        if(carExpressPurchase.getDealerShortName()!=null&&carExpressPurchase.getDealerShortName().length()>0)
        {
            dealer.setText("("+carExpressPurchase.getDealerShortName()+")");
        }
        else
            dealer.setText("");
        // The name and the dealer label start the same intent: HomeActivity with type
        // FRAGMENTTYPE_STOREINDEX and this item's dealerId.
        name.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_STOREINDEX);
                bundle.putInt("dealerId", carExpressPurchase.getDealerId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        dealer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_STOREINDEX);
                bundle.putInt("dealerId", carExpressPurchase.getDealerId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //担保 认证

        ImageView ivEnsure = (ImageView)holder.getView(R.id.approval_buy_ensure);
        ImageView ivCertification =  (ImageView)holder.getView(R.id.approval_buy_certification);
        // The assurance badge shows for any positive isAssure, but the certification badge only
        // when authStatus is exactly 1. INVISIBLE keeps their space in the layout.
        if(carExpressPurchase.getIsAssure()>0)
        {
            ivEnsure.setVisibility(View.VISIBLE);
        }
        else{
            ivEnsure.setVisibility(View.INVISIBLE);
        }
        if(carExpressPurchase.getAuthStatus() ==1 )
        {
            ivCertification.setVisibility(View.VISIBLE);
        }
        else
        {
            ivCertification.setVisibility(View.INVISIBLE);
        }


        TextView time = (TextView)holder.getView(R.id.approval_buy_item_time);
        TextView region = (TextView)holder.getView(R.id.approval_buy_item_region);
        TextView desc2 = (TextView)holder.getView(R.id.approval_buy_item_desc2);
        time.setText(AppUtils.getCarUpdateDate(carExpressPurchase.getCreateTime()));
        region.setText(AppUtils.getCityNameByCityid(carExpressPurchase.getCityId()));
        // Prefixes "急求 " ("urgently seeking") to the serial name, then a comma and the free text,
        // so serial "X5" with description "white" gives "急求 X5 ,white".
        String desc = "急求 "+carExpressPurchase.getSerialName()+" ,"+carExpressPurchase.getDescription();
        desc2.setText(desc);

        // Only status 2 shows the sold marker; GONE removes it from the layout for every other
        // status.
        if(carExpressPurchase.getStatus() == 2)
        {
            sale.setVisibility(View.VISIBLE);
        }
        else
        {
            sale.setVisibility(View.GONE);
        }
        // The phone number becomes the ActionSheet title, and the call is placed only on confirm;
        // cancel does nothing.
        holder.getView(R.id.dock1).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                final ActionSheet menuView = new ActionSheet(mContext);
                String phone = carExpressPurchase.getLinkPhone();
                menuView.showMenuWithTitle(phone,"确定","取消");
                menuView.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.makePhoneCall(carExpressPurchase.getLinkPhone(), mContext);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

            }
        });
        holder.getView(R.id.dock2).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // 发布者信息尚未加载完成时不处理
                if (carExpressPurchase.getEmployeeInfo() == null) {
                    return;
                }

                if (RongIM.getInstance() != null) {

                    EmployeeInfo myInfo = UserTool.getUserInfo(mContext);
                    // Compares the poster's user id with the logged-in user's, so tapping chat on
                    // one's own post opens no conversation.
                    if(carExpressPurchase.getEmployeeInfo().getUserId().equals(myInfo.getUserId()))
                    {
                        // 自己发布的信息，不发起会话
                    }
                    else {
                        // Hyphens are stripped to form the chat target id, so "ab-12" becomes
                        // "ab12". The chat title is the poster's link man, plus the dealer short
                        // name in parentheses when there is one.
                        String targetUserId = carExpressPurchase.getEmployeeInfo().getUserId().replace("-", "");
                        String title = carExpressPurchase.getEmployeeInfo().getLinkMan();
                        if(carExpressPurchase.getDealerShortName()!=null&&carExpressPurchase.getDealerShortName().length()>0)
                        {
                            title = title + "("+carExpressPurchase.getDealerShortName()+")";
                        }
                        Log.i("conversation", "targetUserId:" + targetUserId);
                        RongIM.getInstance().startPrivateChat(mContext, targetUserId, title);
                    }

                }

            }
        });

        final ImageView headerImagview = (ImageView)holder.getView(R.id.approval_buy_header);
        // The bound item is stored as the view's tag so the asynchronous getEmployeeInfo callback
        // can tell whether this ImageView has since been rebound to another row.
        headerImagview.setTag(R.id.approval_buy_header, carExpressPurchase);
        if(carExpressPurchase.getEmployeeInfo() == null)
        {
            // Glide.clear cancels any pending load into this reused view, so an earlier row's
            // avatar cannot arrive after the default image is set.
            Glide.clear(headerImagview);
            headerImagview.setImageResource(R.drawable.icon_head_default_small);
            getEmployeeInfo(carExpressPurchase.getInputer(),headerImagview,i);
        }
        else {
            // 头像地址以 | 分隔，取第一张
            String urls = carExpressPurchase.getEmployeeInfo().getHeadPortrait();
            if (urls != null && urls.length() > 0) {
                // split takes a regular expression, and a bare | is alternation there, so the bar
                // is escaped. For example, "a.jpg|b.jpg" yields "a.jpg".
                String[] arrays = urls.split("\\|");
                if (arrays.length > 0) {
                    String url = arrays[0];
                    System.out.println(carExpressPurchase.getEmployeeInfo().getLinkMan() + " " + url);
                    Glide.with(mContext)
                            .load(url)
                            .centerCrop()
                            .placeholder(R.drawable.icon_head_default_small)
                            .crossFade()
                            .into(headerImagview);
                } else
                    headerImagview.setImageResource(R.drawable.icon_head_default_small);
            } else
                headerImagview.setImageResource(R.drawable.icon_head_default_small);
        }

        // Opens BusinessActivity on the personal-info page for the poster's user id, with
        // isFromChat set to false.
        headerImagview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // 发布者信息尚未加载完成时不处理
                if (carExpressPurchase.getEmployeeInfo() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, BusinessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_PERSONAL_INFO);
                bundle.putString("employeeid", carExpressPurchase.getEmployeeInfo().getUserId());
                bundle.putBoolean("isFromChat", false);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return view;
    }

    //通过userid获取用户信息
    private void getEmployeeInfo(final String userId,final ImageView header, final int index)
    {
        // Builds the request body by string formatting, so user id "u1" gives {"UserId":"u1"}.
        String param = String.format("{\"UserId\":\"%s\"}", userId);
        // Taken now: a region change or refresh replaces the list before the answer comes.
        final CarExpressPurchase purchase = (CarExpressPurchase)data.get(index);
        HttpUtil.post(mContext, API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {

                try {
                    JSONObject jso = new JSONObject(responseString);
                    // Only ret == 1 is treated as success; any other value resets the avatar to
                    // the default.
                    if (jso.getInt("ret") == 1) {
                        JSONObject jsoout = jso.getJSONObject("data");
                        Gson gson = new Gson();
                        targetEmployeeInfo = gson.fromJson(jsoout.toString(), EmployeeInfo.class);
                        // The result is cached on the item so later binds and taps skip the
                        // request.
                        purchase.setEmployeeInfo(targetEmployeeInfo);
                        // If the view now shows another row, the image is left alone. The info is
                        // still cached on purchase, so that row's next bind loads its avatar
                        // directly.
                        if(header.getTag(R.id.approval_buy_header) != purchase) {
                            return;
                        }

                        // Same first-of-several-URLs rule as in getItemView: the bar-separated
                        // list is split and element 0 is loaded.
                        String urls = targetEmployeeInfo.getHeadPortrait();
                        if(urls!=null&&urls.length()>0)
                        {
                            String[] arrays = urls.split("\\|");
                            if(arrays.length>0)
                            {
                                String url =arrays[0];
                                Glide.with(mContext)
                                        .load(url)
                                        .centerCrop()
                                        .placeholder(R.drawable.icon_head_default_small)
                                        .crossFade()
                                        .into(header);
                            }
                        }
                        else {
                            header.setImageResource(R.drawable.icon_head_default_small);
                        }
                    } else {
                        header.setImageResource(R.drawable.icon_head_default_small);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; the item keeps a null EmployeeInfo, so
                    // its next bind requests the info again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
            }

            @Override
            public void onFinal() {

            }
        });
    }

}
