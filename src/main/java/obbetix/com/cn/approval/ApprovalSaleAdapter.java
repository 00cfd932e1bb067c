/*
 * Binds each approved sale listing from the adapter's data list into a row of the
 * approval_sale_item layout, showing the contact and dealer, badges, time, city, description, a
 * header image and up to nine photos. Four dock buttons under each row call the contact, open a
 * private chat, forward a share request to an outside callback, or show the hit count. When a
 * listing has no publisher details yet, getItemView shows a default header and calls
 * getEmployeeInfo, which posts a request and stores the answer on the listing. Later binds of that
 * listing then skip the request. The header view is tagged with its listing so a late answer can
 * tell whether the row still shows that listing.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.model.CarExpressWholeSale;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.SpannableStringBuilderHelper;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

public class ApprovalSaleAdapter extends SimpleBaseAdapter{
    /**
     * Receives share clicks from the third dock; while it is null those clicks do nothing.
     */
    private ShareCallBack mShareCallback;
    /**
     * Holds the most recently parsed publisher details; every getEmployeeInfo answer overwrites
     * it, so it is read only inside the answer that just wrote it.
     */
    private EmployeeInfo targetEmployeeInfo;
    public ApprovalSaleAdapter(Context context, List data) {
        super(context, data);
        // The click handlers and image loads below use this copy of the context, while some
        // handlers use the inherited context.
        mContext = context;
    }

    public void setmShareCallback(ShareCallBack mShareCallback) {
        this.mShareCallback = mShareCallback;
    }
    private Context mContext;
    @Override
    public int getItemResource() {
        return R.layout.approval_sale_item;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewHolder holder) {
        // Each dock container holds children with the same dock_text and dock_img ids, so the
        // lookup goes through the container to reach that dock's own child.
        final TextView t1 = (TextView)holder.getView(R.id.dock1).findViewById(R.id.dock_text);
        final TextView t2 = (TextView)holder.getView(R.id.dock2).findViewById(R.id.dock_text);
        final TextView t3 = (TextView)holder.getView(R.id.dock3).findViewById(R.id.dock_text);
        final TextView t4 = (TextView)holder.getView(R.id.dock4).findViewById(R.id.dock_text);
        
        
       final ImageView i1 = (ImageView)holder.getView(R.id.dock1).findViewById(R.id.dock_img);
       final ImageView i2 = (ImageView)holder.getView(R.id.dock2).findViewById(R.id.dock_img);
       final ImageView i3 = (ImageView)holder.getView(R.id.dock3).findViewById(R.id.dock_img);
       final ImageView i4 = (ImageView)holder.getView(R.id.dock4).findViewById(R.id.dock_img);
        
        ImageView sale = (ImageView)holder.getView(R.id.approval_sale_selled);
        i1.setImageResource(R.drawable.icon_emergency_call);
        i2.setImageResource(R.drawable.icon_emergency_msg);
        i3.setImageResource(R.drawable.icon_emergency_share);
        i4.setImageResource(R.drawable.icon_emergency_view);

        t1.setText("打电话");
        t2.setText("发消息");
        t3.setText("分享");

        // The data list must hold CarExpressWholeSale items; any other element fails this cast.
        final CarExpressWholeSale carExpressWholeSale = (CarExpressWholeSale) data.get(position);
        // The fourth dock shows the hit count as plain text, e.g. 12 becomes "12".
        t4.setText(carExpressWholeSale.getHits()+"");

        TextView name = (TextView)holder.getView(R.id.approval_sale_name);
        TextView dealer = (TextView)holder.getView(R.id.approval_sale_delaer);
        name.setText(carExpressWholeSale.getLinkMan());
        // The name and the dealer label both open the same store page, keyed by this listing's
        // dealer id.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_STOREINDEX);
                bundle.putInt("dealerId", carExpressWholeSale.getDealerId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        dealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_STOREINDEX);
                bundle.putInt("dealerId", carExpressWholeSale.getDealerId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // A short name such as "ABC" is shown as "(ABC)". A null or empty name clears the text,
        // which a reused row needs so it does not keep the previous listing's dealer.
        if(carExpressWholeSale.getDealerShortName()!=null&&carExpressWholeSale.getDealerShortName().length()>0) {
            dealer.setText("("+carExpressWholeSale.getDealerShortName()+")");
        } else {
            dealer.setText("");
        }
        
        ImageView ivCertification = (ImageView)holder.getView(R.id.approval_sale_certification);
        ImageView ivEnsure = (ImageView)holder.getView(R.id.approval_sale_ensure);

        // INVISIBLE keeps the badge's space so the row layout does not shift; each branch sets
        // visibility on every bind because rows are reused.
        if(carExpressWholeSale.getIsAssure()>0) {
            ivEnsure.setVisibility(View.VISIBLE);
        } else {
            ivEnsure.setVisibility(View.INVISIBLE);
        }

        if(carExpressWholeSale.getAuthStatus()==1) {
            ivCertification.setVisibility(View.VISIBLE);
        } else {
            ivCertification.setVisibility(View.INVISIBLE);
        }
        // The approval_sale_selled image shows only when status is exactly 2, and it is removed
        // from layout otherwise.
        if(carExpressWholeSale.getStatus() == 2) {
            sale.setVisibility(View.VISIBLE);
        } else {
            sale.setVisibility(View.GONE);
        }
        TextView time = (TextView)holder.getView(R.id.approval_sale_item_time);
        TextView region = (TextView)holder.getView(R.id.approval_sale_item_region);
        TextView desc2 = (TextView)holder.getView(R.id.approval_sale_item_desc2);

        time.setText(AppUtils.getCarUpdateDate(carExpressWholeSale.getCreateTime()));
        region.setText(AppUtils.getCityNameByCityid(carExpressWholeSale.getCityId()));

        // Builds the description text for desc2 from the listing's fields.
        SpannableStringBuilderHelper helper = new SpannableStringBuilderHelper();
        helper.setDescText(desc2,carExpressWholeSale);

        holder.getView(R.id.dock1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ActionSheet menuView = new ActionSheet(mContext);
                // Shows the phone number as the sheet title; the call is placed only after the
                // user confirms.
                menuView.showMenuWithTitle(carExpressWholeSale.getLinkPhone(), "确定", "取消");
                menuView.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AppUtils.makePhoneCall(carExpressWholeSale.getLinkPhone(), mContext);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        holder.getView(R.id.dock2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 发布者信息尚未加载完成时不处理
                if (carExpressWholeSale.getEmployeeInfo() == null) {
                    return;
                }
                // If the chat SDK has no instance, the tap does nothing.
                if (RongIM.getInstance() != null) {

                    EmployeeInfo myInfo = UserTool.getUserInfo(mContext);
                    // Tapping the message dock on one's own listing does nothing, because the
                    // publisher id is compared with the logged-in user's id.
                    if (!carExpressWholeSale.getEmployeeInfo().getUserId().equals(myInfo.getUserId())) {
                        // The chat target id is the publisher id with every hyphen removed, e.g.
                        // "ab-12-cd" becomes "ab1212cd"... more exactly "ab-12-cd" becomes
                        // "ab12cd".
                        String targetUserId = carExpressWholeSale.getEmployeeInfo().getUserId().replace("-", "");
                        String title = carExpressWholeSale.getEmployeeInfo().getLinkMan();

                        // The chat title is the publisher's contact name, with the dealer short
                        // name in parentheses appended when one is present.
                        if (carExpressWholeSale.getDealerShortName() != null && carExpressWholeSale.getDealerShortName().length() > 0) {
                            title = title + "(" + carExpressWholeSale.getDealerShortName() + ")";
                        }
                        Log.i("conversation", "targetUserId:" + targetUserId);
                        RongIM.getInstance().startPrivateChat(mContext, targetUserId, title);
                    }
                }
            }
        });
        holder.getView(R.id.dock3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the row position is passed; the receiver looks up the listing itself.
                if(mShareCallback!=null) {
                    mShareCallback.onShareClick(position);
                }
            }
        });

        ImageView  headerImagview = (ImageView)holder.getView(R.id.approval_sale_header);
        // The tag ties the header view to the listing it now shows; getEmployeeInfo compares it
        // when its answer arrives, to avoid drawing a header into a row that was reused for
        // another listing.
        headerImagview.setTag(R.id.approval_sale_header, carExpressWholeSale);
        if(carExpressWholeSale.getEmployeeInfo() == null) {
            // Cancels any pending image load into this reused view so it cannot later replace the
            // default header set next.
            Glide.clear(headerImagview);
            headerImagview.setImageResource(R.drawable.icon_head_default_small);
            getEmployeeInfo(carExpressWholeSale.getInputer(), headerImagview, position);
        } else {
            // The portrait field may hold several URLs separated by '|'; only the first is shown.
            // For example "u1|u2" loads "u1", while "|" splits to an empty array and keeps the
            // default image.
            String urls = carExpressWholeSale.getEmployeeInfo().getHeadPortrait();
            if(urls!=null&&urls.length()>0) {
                String arrays[] = urls.split("\\|");
                if(arrays.length>0) {
                    String url = arrays[0];
                    System.out.println(carExpressWholeSale.getEmployeeInfo().getLinkMan()+" "+url);
                    Glide.with(mContext).load(url).centerCrop().placeholder(R.drawable.icon_head_default_small).crossFade().into(headerImagview);
                } else {
                    headerImagview.setImageResource(R.drawable.icon_head_default_small);

                }
            } else {
                headerImagview.setImageResource(R.drawable.icon_head_default_small);
            }
        }
        // Opens the publisher's personal info page; taps are ignored until the publisher details
        // have loaded.
        headerImagview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发布者信息尚未加载完成时不处理
                if (carExpressWholeSale.getEmployeeInfo() == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, BusinessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_PERSONAL_INFO);
                bundle.putString("employeeid", carExpressWholeSale.getEmployeeInfo().getUserId());
                bundle.putBoolean("isFromChat",false);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        
        ImageView image1 = (ImageView)holder.getView(R.id.approval_sale_item_img1);
        ImageView image2 = (ImageView)holder.getView(R.id.approval_sale_item_img2);
        ImageView image3 = (ImageView)holder.getView(R.id.approval_sale_item_img3);
        ImageView image4 = (ImageView)holder.getView(R.id.approval_sale_item_img4);
        ImageView image5 = (ImageView)holder.getView(R.id.approval_sale_item_img5);
        ImageView image6 = (ImageView)holder.getView(R.id.approval_sale_item_img6);
        ImageView image7 = (ImageView)holder.getView(R.id.approval_sale_item_img7);
        ImageView image8 = (ImageView)holder.getView(R.id.approval_sale_item_img8);
        ImageView image9 = (ImageView)holder.getView(R.id.approval_sale_item_img9);

        // The item's photo list is read without a null or size guard before it is used below.
        ArrayList<CarExpressWholeSale.PhotoEntity> photoList = (ArrayList<CarExpressWholeSale.PhotoEntity>) carExpressWholeSale.getPhoto();

        ArrayList<CarExpressWholeSale.PhotoEntity> photoListNew;

        // At most nine photos fit the grid. With 12 photos, only the first nine are shown and
        // passed to the viewer, while a list of nine or fewer is used as is.
        if(photoList.size() > 9) {
            photoListNew = new ArrayList<CarExpressWholeSale.PhotoEntity>(photoList.subList(0, 9));
        } else {
            photoListNew = photoList;
        }

        for(int i=0;i<photoListNew.size();i++) {
            // Reads from the full list, which gives the same element as the truncated list because
            // i stays below nine.
            CarExpressWholeSale.PhotoEntity photo = photoList.get(i);
            ImageView targetImageview;
            // Maps photo index 0 to 8 onto the nine grid slots in order.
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
                default:
                    targetImageview = image1;
                    break;

            }

            Glide.with(mContext).load(photo.getPicturePath()).centerCrop().placeholder(R.drawable.icon_head_default_small).crossFade().into(targetImageview);
            targetImageview.setVisibility(View.VISIBLE);
            // Final copies let the click handler capture this photo's index and the shown list.
            final int finalI = i;
            final ArrayList<CarExpressWholeSale.PhotoEntity> list = photoListNew;
            targetImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CarCenterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_PHOTOEXPLORER);
                    bundle.putInt("position", finalI);
                    // The viewer gets the shown photos and the tapped index, so tapping the third
                    // photo opens the list at position 2.
                    bundle.putParcelableArrayList("photos", list);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }

        // Hides the slots that have no photo, which a reused row needs. With four photos, slots 0
        // to 3 stay visible and slots 4 to 8 are hidden; with nine or more, this loop does not
        // run.
        for(int i=photoList.size();i<9;i++) {
            ImageView targetImageview;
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
                default:
                    targetImageview = image1;
                    break;

            }
            targetImageview.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Fetches the user's details by id. On success it stores them in the item at index and sets the
     * header image. Errors are ignored, and a JSONException leaves the header unchanged.
     */
    private void getEmployeeInfo(String userId, final ImageView header, final int index) {
        // Builds the request body by formatting, e.g. userId "42" gives {"UserId":"42"}.
        String param = String.format("{\"UserId\":\"%s\"}",userId);
        // Taken now: a region change or refresh replaces the list before the answer comes.
        final CarExpressWholeSale sale = (CarExpressWholeSale) data.get(index);
        // The answer arrives through the callback methods below after this method has already
        // returned.
        HttpUtil.post(mContext, API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onErrors(VolleyError volleyError) {

            }

            @Override
            public void onResponsed(String responseString) {
                JSONObject object = null;
                try {
                    object = new JSONObject(responseString);
                    // Only a ret of 1 counts as success, and then the details are read from the
                    // "data" object. Any other ret value resets the header to the default image.
                    if(object.getInt("ret")==1) {

                        JSONObject result = object.getJSONObject("data");
                        Gson gson = new Gson();

                        targetEmployeeInfo = gson.fromJson(result.toString(), EmployeeInfo.class);
                        // The details are saved on the listing before the tag check. A row that
                        // was reused for another listing still gets its data stored, so a later
                        // bind of this listing shows it without a new request.
                        sale.setEmployeeInfo(targetEmployeeInfo);
                        // Compares by reference: if the header now shows a different listing,
                        // drawing stops here.
                        if(header.getTag(R.id.approval_sale_header) != sale) {
                            return;
                        }
                        
                        String urls = targetEmployeeInfo.getHeadPortrait();
                        if(urls!=null&&urls.length()>0) {
                            // Uses the same first-entry rule for '|'-separated portrait URLs as
                            // getItemView.
                            String arrays[] = urls.split("\\|");
                            if(arrays.length>0) {
                                String url = arrays[0];
                                Glide.with(mContext).load(url).centerCrop().placeholder(R.drawable.icon_head_default_small).crossFade().into(header);
                            }
                        } else {
                            header.setImageResource(R.drawable.icon_head_default_small);
                        }
                    } else {
                        header.setImageResource(R.drawable.icon_head_default_small);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFinal() {

            }
        });
    }

    /**
     * Implemented by the adapter's owner and set through setmShareCallback; it receives the
     * position of the row whose share dock was tapped.
     */
    interface ShareCallBack {
        public void onShareClick(int position);
    }
}
