/*
 * Shows one used-car listing and its seller, loaded by the car id taken from the fragment
 * arguments. onCreateView builds the views and posts the car request. Its reply fills the photo
 * pager and spec fields, then starts two more requests, one for the dealer and one for the
 * employee who entered the car. Each of those replies stores its result in a field and calls
 * updateUI again, so updateUI runs up to three times and must cope with any of the three records
 * still being null. Every click goes through one onClick switch, whose share, favorite, call, chat
 * and store actions read those same fields.
 */
package obbetix.com.cn.center;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.altavo.android.ui.PageIndexer;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.BusinessActivity;
import obbetix.com.cn.activity.CarCenterActivity;
import obbetix.com.cn.activity.DepartCarActivity;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.API;
import obbetix.constant.Constant;
import obbetix.customview.ActionSheet;
import obbetix.model.CarSourceInfo;
import obbetix.model.DealerInfo;
import obbetix.model.EmployeeInfo;
import obbetix.util.AppUtils;
import obbetix.util.HttpUtil;
import obbetix.util.SpannableStringBuilderHelper;
import obbetix.util.UserTool;
import com.android.volley.VolleyError;

/**
 * Registers itself as the click listener for every tappable view, including the nav buttons and
 * the share panel, so all taps are dispatched by view id in onClick.
 */
public class CarDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until the car request succeeds; updateUI, the share cases and the chat title all read
     * it afterwards.
     */
    private CarSourceInfo carSourceInfo;
    /**
     * Created detached in initSubViews; generateBooBtn later adds it to the round bottom bar at
     * most once.
     */
    private BookCarBtn bookBtn;
    private Tencent mTencent;

    /**
     * Zero means no id yet: onCreateView reads "carId" from the arguments only in that case, so a
     * fragment instance whose view is rebuilt keeps the id it already has.
     */
    private int mCarId = 0;

    /**
     * Only one of the two bottom bars is visible at a time; updateUI picks it once dealer info is
     * known.
     */
    private LinearLayout bottombarNormal; //普通底栏
    private FrameLayout bottombarRound;    //圆形的部分

    private RelativeLayout cardetail_carpay;

    private TextView linkMan, linkPhone, tvUpTime, tvDisplacement, tvStandar, tvColor;
    private TextView tvMiles, tvSalePrice, tvRealPrice, tvLocation, tvShopName, tvPublishTime, tvModel, tvHits;
    private ImageView avatar, renzheng;

    private ImageView ivShare, ivCollection, ivEdit;    //右边Nav的按钮：分享、收藏、编辑

    private TextView tvConfiguration, tvDescription;

    private PageIndexer pageIndexer;

    /**
     * urls and imageViews line up by index, and BannerAdapter reads both with the same page
     * position.
     */
    private List<String> urls;
    private List<ImageView> imageViews;

    /**
     * Downloaded on a background thread after the car loads and read by the WeChat share cases as
     * it stands at click time, so it can still be null; it is recycled in onDestroy.
     */
    private Bitmap thumb;

    /**
     * The user who entered the car, loaded by getEmployeeInfo; the call, chat and personal-info
     * actions depend on it.
     */
    private EmployeeInfo targetEmployeeInfo;

    //分享弹出窗体
    private RelativeLayout recommondView;

    /**
     * Filled by getDealerInfo; it decides the assurance badge, the bottom bar variant, the edit
     * button and the store link.
     */
    private DealerInfo dealerInfo;

    private ViewPager viewPager;

    /**
     * Builds the views before posting the request, because the request callbacks write into those
     * views; the loading animation stays up until the request's onFinal hides it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_car_detail, container, false);

        // An id already held by this instance wins over the arguments.
        if (mCarId == 0) {
            mCarId = getArguments().getInt("carId");
        }

        Log.i("cardetail", "car id: " + mCarId);
        initSubViews(view);
        showAnimationLoading(rootLayout, true);
        requestCarDetail();

        // Kept only for the QQ share case in onClick.
        mTencent = AppUtils.getTencent(getActivity());

        MobclickAgent.onEvent(getActivity(), "umeng_car_detail_info");

        return view;
    }

    /**
     * Looks up every view the callbacks fill and wires all clickable ones to this fragment.
     */
    @SuppressWarnings("deprecation")
    private void initSubViews(View view) {
        setNavTitle(view, "车辆详情", true);
        CarDetailRightButtonGroup rightButtonGroup = new CarDetailRightButtonGroup(getActivity());
        addCustomRightButton(view, rightButtonGroup); //定制Nav右边的按钮组

        // These three buttons live inside the custom nav group rather than the inflated layout, so
        // they are looked up there.
        ivShare = (ImageView) rightButtonGroup.findViewById(R.id.right_btn_share);
        ivCollection = (ImageView) rightButtonGroup.findViewById(R.id.right_btn_collect);
        ivEdit = (ImageView) rightButtonGroup.findViewById(R.id.right_btn_edit);

        getRootLayout(view);

        bookBtn = new BookCarBtn(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.white));

        imageViews = new ArrayList<>();

        viewPager = (ViewPager) view.findViewById(R.id.cardetail_view_pager);
        pageIndexer = (PageIndexer) view.findViewById(R.id.cardetail_page_indexer);
        // The indexer follows onPageScrolled, whose position is the first page currently shown, so
        // the dot moves during a drag instead of waiting for onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("pageindexer", position + " ");
                pageIndexer.updateSelected(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tvModel = (TextView) view.findViewById(R.id.cardetail_model);
        tvPublishTime = (TextView) view.findViewById(R.id.cardetail_publish_time);
        tvHits = (TextView) view.findViewById(R.id.cardetail_hits);
        cardetail_carpay = (RelativeLayout) view.findViewById(R.id.cardetail_carpay);
        linkMan = (TextView) view.findViewById(R.id.cardetail_linkman);
        linkPhone = (TextView) view.findViewById(R.id.cardetail_linkphone);
        avatar = (ImageView) view.findViewById(R.id.cardetail_avatar);
        tvUpTime = (TextView) view.findViewById(R.id.cardetail_time);
        tvMiles = (TextView) view.findViewById(R.id.cardetail_miles);
        tvSalePrice = (TextView) view.findViewById(R.id.cardetail_saleprice);
        tvRealPrice = (TextView) view.findViewById(R.id.cardetail_realprice);
        tvLocation = (TextView) view.findViewById(R.id.cardetail_location);
        tvDisplacement = (TextView) view.findViewById(R.id.cardetail_displacement);
        tvStandar = (TextView) view.findViewById(R.id.cardetail_standar);
        tvColor = (TextView) view.findViewById(R.id.cardetail_color);

        renzheng = (ImageView) view.findViewById(R.id.cardetail_renzheng);

        tvConfiguration = (TextView) view.findViewById(R.id.cardetail_configuration);
        tvDescription = (TextView) view.findViewById(R.id.cardetail_description);
        tvShopName = (TextView) view.findViewById(R.id.cardetail_dealer_name);

        bottombarNormal = (LinearLayout) view.findViewById(R.id.cardetail_bottombar);
        bottombarRound = (FrameLayout) view.findViewById(R.id.cardetail_bottombarround);

        // Each listener here is dispatched by its id in the onClick switch.
        view.findViewById(R.id.cardetail_personalinfo).setOnClickListener(this);

        view.findViewById(R.id.cardetail_makecall1).setOnClickListener(this);
        view.findViewById(R.id.cardetail_makecall2).setOnClickListener(this);

        view.findViewById(R.id.cardetail_sendmsg).setOnClickListener(this);
        view.findViewById(R.id.cardetail_sendmsg2).setOnClickListener(this);

        view.findViewById(R.id.cardetail_dealerinfo).setOnClickListener(this);

        ivShare.setOnClickListener(this);
        ivCollection.setOnClickListener(this);
        ivEdit.setOnClickListener(this);

        view.findViewById(R.id.cardetail_enter_store).setOnClickListener(this);
    }


    //滚动APP图片动画
    private void addDynamicView() {
        // Appends one ImageView per url in url order; Glide loads each image asynchronously and
        // shows the placeholder until it arrives.
        for (int i = 0; i < urls.size(); i++) {
            if (getActivity() != null) { //被突然移除了 容错判断
                ImageView imageView = new ImageView(getActivity());
                Glide.with(getActivity()).load(urls.get(i)).fitCenter().placeholder(R.drawable.bg_none_car_img).crossFade().into(imageView);
                imageViews.add(imageView);
            }
        }
    }

    private void requestCarDetail() {
        // The id goes in as a JSON string, so car 42 gives {"CarId":"42"}.
        String param = String.format("{\"CarId\":\"%s\"}", mCarId);
        HttpUtil.post(getActivity(), API.PM_Value_GetCarSourceInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // Only ret 1 counts as success; any other ret, or a reply that fails to parse,
                    // shows the no-result view instead.
                    if (object.getInt("ret") == 1) {

                        // If the fragment was removed while the request ran, the reply is dropped
                        // and no views are touched.
                        if (isAdded()) {
                            JSONObject result = object.getJSONObject("data");
                            Gson gson = new Gson();
                            carSourceInfo = gson.fromJson(result.toString(), CarSourceInfo.class);

                            urls = new ArrayList<>();
                            // Photo paths are copied in list order; that order fixes both page
                            // order and the indexes later passed to the photo explorer.
                            List<CarSourceInfo.CarPhotoListEntity> photoList = carSourceInfo.getCarPhotoList();
                            for (int i = 0; i < photoList.size(); i++) {
                                CarSourceInfo.CarPhotoListEntity entity = photoList.get(i);
                                urls.add(entity.getPicturePath());
                            }
                            // Gives the button the car now; generateBooBtn sets it again together
                            // with the dealer.
                            bookBtn.setCarSourceInfo(carSourceInfo);

                            addDynamicView();

                            // The adapter is set only after addDynamicView, because
                            // instantiateItem indexes imageViews by page position.
                            viewPager.setAdapter(new BannerAdapter());
                            pageIndexer.generateViews(urls.size(), R.drawable.dot_selected, R.drawable.dot_unselected, 6);
                            pageIndexer.updateSelected(0);

                            // At this point dealer and employee are usually still null, so only
                            // the car fields fill; the two requests below run in parallel and each
                            // calls updateUI again on arrival, in whichever order they finish.
                            updateUI();
                            getDealerInfo(carSourceInfo.getDealerId()); //获取商家信息
                            getEmployeeInfo(carSourceInfo.getInputer());

                            // Favorite state is queried only for registered users, since
                            // checkCollection needs the stored user id.
                            if (UserTool.isRegisted(getActivity())) {
                                checkCollection();
                            }
                            //开启thread加载缩略图 以免阻塞线程
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the first photo only; the resulting bitmap becomes the
                                    // WeChat share thumbnail.
                                    CarSourceInfo.CarPhotoListEntity entity = carSourceInfo.getCarPhotoList().get(0);
                                    String ubuntuUrl = entity.getPicturePath();
                                    // This removes the "_m" before the extension, so ".../a_m.jpg"
                                    // becomes ".../a.jpg".
                                    String path = ubuntuUrl.replaceAll("_m(\\.\\w+)$", "$1");
                                    // The network fetch runs here, off the main thread; the field
                                    // is written whenever it finishes.
                                    thumb = AppUtils.returnBitmap(path);
                                }
                            }).start();
                        }
                    } else {
                        showNoResultView(true, 100001);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNoResultView(true, 100001);
                }
            }

            @Override
            public void onErrors(VolleyError volleyError) {
                // A failed request shows the same no-result view as a bad reply.
                showNoResultView(true, 100001);
            }

            @Override
            public void onFinal() {
                // Hides the loading animation started in onCreateView.
                showAnimationLoading(rootLayout, false);
            }
        });
    }

    /**
     * Three independent blocks, each behind its own null check, so it can be called after any one
     * of the three replies.
     */
    private void updateUI() {
        if (carSourceInfo != null) {
            SpannableStringBuilderHelper helper = new SpannableStringBuilderHelper();
            helper.setHitText(tvHits, carSourceInfo.getHits());
            // Both dates pass through getChineseTimeStr, which returns the raw string when it
            // cannot parse it.
            tvPublishTime.setText("发布时间: " + getChineseTimeStr(carSourceInfo.getUpdateTime()));
            tvModel.setText(carSourceInfo.getCarTitle());
            tvUpTime.setText(getChineseTimeStr(carSourceInfo.getRegisteDate()));
            tvMiles.setText(carSourceInfo.getDrivingMileage() + " 万公里");

            tvSalePrice.setText(String.format("￥%s 万", carSourceInfo.getSalePrice()));
            // The wholesale price is shown only to registered users; anyone else sees a gray
            // placeholder in the same field.
            if (UserTool.isRegisted(getActivity())) {
                tvRealPrice.setText(String.format("￥%s 万", carSourceInfo.getWholesalePrice()));
                tvRealPrice.setTextColor(getResources().getColor(R.color.orange));
            } else {
                tvRealPrice.setText("注册用户可见");
                tvRealPrice.setTextColor(getResources().getColor(R.color.middle_gray));
            }

            tvLocation.setText(AppUtils.getCityNameByCityid(carSourceInfo.getCityId()));
            tvDisplacement.setText(carSourceInfo.getDisplacement() + " L");
            tvStandar.setText(carSourceInfo.getEmissionStandard());
            tvColor.setText(carSourceInfo.getCarColor());
            String config = carSourceInfo.getConfiguration();
            // Configuration and description replace the layout's text only when non-empty, so an
            // empty value keeps whatever the layout shows by default.
            if (config != null && config.length() > 0) {
                tvConfiguration.setText(config);
            }
            String desc = carSourceInfo.getDescription();
            if (desc != null && desc.length() > 0) {
                tvDescription.setText(desc);
            }
        }

        if (dealerInfo != null) {
            if (dealerInfo.getIsAssure() == 1) { //支持看车宝
                cardetail_carpay.setVisibility(View.VISIBLE);
            } else {
                cardetail_carpay.setVisibility(View.GONE);
            }

            if (dealerInfo.getAuthStatus() == 1) { //认证商家
                renzheng.setVisibility(View.VISIBLE);
            } else {
                renzheng.setVisibility(View.GONE);
            }

            tvShopName.setText(dealerInfo.getDealerShortName());
            // The logged-in user from preferences, null when nobody is logged in; both bar
            // selection and edit visibility depend on it.
            EmployeeInfo employInfoFromPreference = UserTool.getUserInfo(getActivity());
            //第三个条件是当前登录的真实用户不是商家自己的用户 屏蔽自己
            if ((employInfoFromPreference != null) && (dealerInfo.getIsAssure() > 0) && (dealerInfo.getDealerId() != employInfoFromPreference.getDealerId())) {
                bottombarRound.setVisibility(View.VISIBLE);
                bottombarNormal.setVisibility(View.GONE);

                // The bar has just turned from GONE to VISIBLE and its height stays 0 until the
                // next layout pass; the 100 ms delay lets that pass run before generateBooBtn
                // reads the height.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        generateBooBtn();
                    }
                }, 100);
            } else {
                bottombarRound.setVisibility(View.GONE);
                bottombarNormal.setVisibility(View.VISIBLE);
            }


            ivShare.setVisibility(View.VISIBLE);
            ivCollection.setVisibility(View.VISIBLE);

            // Edit shows only when the viewer belongs to the dealer that owns this listing.
            if ((employInfoFromPreference != null) && (dealerInfo.getDealerId() == employInfoFromPreference.getDealerId())) {
                ivEdit.setVisibility(View.VISIBLE);
            } else {
                ivEdit.setVisibility(View.GONE);
            }

        }

        if (targetEmployeeInfo != null) {

            // An employee with an empty link name falls back to the car's link name; carSourceInfo
            // is set here because the employee request starts only after the car loads.
            if (targetEmployeeInfo.getLinkMan().length() == 0) {
                linkMan.setText(carSourceInfo.getLinkMan());
            } else {
                linkMan.setText(targetEmployeeInfo.getLinkMan());
            }

            linkPhone.setText(targetEmployeeInfo.getMobilePhone());

            // The portrait field can hold several paths split by '|'; only the first loads into
            // the avatar, e.g. "a.jpg|b.jpg" gives "a.jpg".
            String[] array = targetEmployeeInfo.getHeadPortrait().split("\\|");
            if (array.length > 0) {
                Glide.with(getActivity()).load(array[0]).centerCrop().placeholder(R.drawable.icon_head_default_small).crossFade().into(avatar);
            }
            Log.i("cardetail", targetEmployeeInfo.toString());
        }
    }

    /**
     * Parses "yyyy/MM/dd HH:mm:ss" and reformats the same date as year, month and day with Chinese
     * unit characters. The time of day is dropped, and input that fails to parse comes back
     * unchanged.
     */
    private String getChineseTimeStr(String source) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String returnValue = source;
        Date oldDate = null;
        try {
            oldDate = formatter.parse(source);
            // The output pattern is applied only after a successful parse, so the formatter still
            // holds the input pattern if parsing throws.
            formatter.applyLocalizedPattern("yyyy年MM月dd日");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (oldDate != null) {
            returnValue = formatter.format(oldDate);
        }

        return returnValue;
    }

    /**
     * On success stores the dealer and refreshes the UI. Errors and ret values other than 1 are
     * ignored, which leaves dealerInfo null and the dealer-dependent views as they were.
     */
    private void getDealerInfo(int dealerId) {
        String param = String.format("{\"DealerId\":\"%s\"}", dealerId);
        HttpUtil.post(getActivity(), API.PM_Value_GetDealerInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                // Replies that arrive after the fragment was removed are dropped before any
                // parsing.
                if (isAdded()) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        if (object.getInt("ret") == 1) {
                            JSONObject result = object.getJSONObject("data");
                            Gson gson = new Gson();
                            dealerInfo = gson.fromJson(result.toString(), DealerInfo.class);
                            updateUI();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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

    /**
     * Same flow as getDealerInfo, keyed by the inputer id from the car record; on success it
     * refreshes the contact name, phone and avatar.
     */
    private void getEmployeeInfo(String userId) {
        String param = String.format("{\"UserId\":\"%s\"}", userId);
        HttpUtil.post(getActivity(), API.PM_Value_GetUserInfo, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                if (isAdded()) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        if (object.getInt("ret") == 1) {
                            JSONObject result = object.getJSONObject("data");
                            Gson gson = new Gson();
                            targetEmployeeInfo = gson.fromJson(result.toString(), EmployeeInfo.class);
                            updateUI();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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

    /**
     * ActionType 1 only asks whether this user has favorited the car. Its reply comes back through
     * the same handler as add and remove, and the stored user must exist, so callers check
     * registration first.
     */
    private void checkCollection() {
        EmployeeInfo employInfoFromPreference = UserTool.getUserInfo(getActivity());
        String param = String.format("{\"CarId\":\"%s\",\"ActionType\":\"1\",\"UserId\":\"%s\"}",
                mCarId, employInfoFromPreference.getUserId());
        deleteOrAddCollection(param);
    }

    /**
     * Called with the opposite of the star's current state, so a selected star sends 3 and an
     * unselected one sends 2.
     */
    private void doCollection(boolean add) {
        int type = 3; //3是取消收藏
        if (add) {
            type = 2; //2是新增收藏
        }
        EmployeeInfo employInfoFromPreference = UserTool.getUserInfo(getActivity());
        String param = String.format("{\"CarId\":\"%s\",\"ActionType\":\"%s\",\"UserId\":\"%s\"}",
                mCarId, type, employInfoFromPreference.getUserId());
        deleteOrAddCollection(param);
    }

    /**
     * One handler serves query, add and remove. Empty data means an add or remove reply, so it
     * toasts the server message and flips the star. Numeric data means a query reply, so 1 selects
     * the star and any other number clears it.
     */
    private void deleteOrAddCollection(String param) {
        HttpUtil.post(getActivity(), API.PM_Value_PostFavoriteCar, param, new HttpUtil.HttpInterface() {
            @Override
            public void onResponsed(String responseString) {
                try {
                    JSONObject object = new JSONObject(responseString);
                    // The isAdded check sits inside the ret test, so a reply for a removed
                    // fragment touches no view.
                    if (object.getInt("ret") == 1 && isAdded()) {
                        String data = object.getString("data");
                        if (data.length() == 0) {
                            Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                            ivCollection.setSelected(!ivCollection.isSelected());
                        } else {
                            // Non-numeric data throws NumberFormatException, which the catch below
                            // swallows, leaving the star unchanged.
                            int r = Integer.parseInt(data);
                            if (r == 1) {
                                ivCollection.setSelected(true);
                            } else {
                                ivCollection.setSelected(false);
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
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

    /**
     * Serves the prebuilt ImageViews instead of creating pages. The same view object is re-added
     * whenever its page is instantiated again, which works only because destroyItem removes it
     * from the pager first.
     */
    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView iv = imageViews.get(position);
            ((ViewPager) container).addView(iv);
            final String url = urls.get(position);
            // Tapping a page opens the photo explorer with the full url list and the tapped
            // position. The cast holds because urls is always built as an ArrayList in the car
            // reply.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("viewpager ", "page click  " + position);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CarCenterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", Constant.FRAGMENTTYPE_PHOTOEXPLORER);
                    bundle.putInt("position", position);
                    bundle.putStringArrayList("urls", (ArrayList<String>) urls);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return iv;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager saves no adapter state.
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }
    }

    /**
     * Sizes the booking button as a square whose side equals the round bar's height and centers
     * it. It relies on the delayed post in updateUI so the height is no longer 0.
     */
    private void generateBooBtn() {
        bookBtn.setCarSourceInfo(carSourceInfo);
        bookBtn.setDealerInfo(dealerInfo);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.height = bottombarRound.getHeight();
        lp.width = bottombarRound.getHeight();
        lp.gravity = Gravity.CENTER;
        // updateUI runs once per reply, so a later reply schedules this again: the button is added once
        if (bookBtn.getParent() == null) {
            bottombarRound.addView(bookBtn, lp);
        }
    }

    @Override
    public void onClick(View v) {
        // The panel root itself is registered with this listener, so a tap outside the share
        // buttons just hides it.
        if (v.equals(recommondView)) {
            recommondView.setVisibility(View.GONE);
        } else {
            int id = v.getId();
            switch (id) {
                case R.id.right_btn_share:
                    // The panel is inflated once, added over the whole window, and only shown
                    // again on later taps.
                    if (recommondView == null) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        recommondView = (RelativeLayout) inflater.inflate(R.layout.share_pannal, null, false);
                        recommondView.setOnClickListener(this);
                        recommondView.findViewById(R.id.share_qq).setOnClickListener(this);
                        recommondView.findViewById(R.id.share_timeline).setOnClickListener(this);
                        recommondView.findViewById(R.id.share_wechat).setOnClickListener(this);
                        ActionBar.LayoutParams pl = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                        getActivity().getWindow().addContentView(recommondView, pl);
                    } else {
                        recommondView.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.share_wechat:
                    // Title is "car title (dealer name)", with empty parentheses when the dealer
                    // has not loaded. The link is base + dealerId + "/c" + carId + ".html", so
                    // dealer 12 and car 345 give BashMUrl + "12/c345.html".
                    String title1 = String.format("%s (%s)", carSourceInfo.getCarTitle(),
                            dealerInfo != null ? dealerInfo.getDealerShortName() : "");
                    String url1 = String.format("%s%d/c%d.html", API.BashMUrl,
                            carSourceInfo.getDealerId(), carSourceInfo.getCarId());
                    String description1 = getShareDetail();
                    IWXAPI iwxapi1 = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
                    // Session share passes 0 and the price summary; the timeline case below passes
                    // 1 and an empty description. Both use thumb, which may still be null.
                    AppUtils.shareToWeChat(getActivity(), 0, iwxapi1, title1, url1, thumb, description1);
                    recommondView.setVisibility(View.GONE);

                    MobclickAgent.onEvent(getActivity(), "umeng_car_detail_share");
                    break;

                case R.id.share_timeline:
                    String title2 = String.format("%s (%s)", carSourceInfo.getCarTitle(),
                            dealerInfo != null ? dealerInfo.getDealerShortName() : "");
                    String url2 = String.format("%s%d/c%d.html", API.BashMUrl,
                            carSourceInfo.getDealerId(), carSourceInfo.getCarId());
                    IWXAPI iwxapi2 = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
                    AppUtils.shareToWeChat(getActivity(), 1, iwxapi2, title2, url2, thumb, "");
                    recommondView.setVisibility(View.GONE);

                    MobclickAgent.onEvent(getActivity(), "umeng_car_detail_share");
                    break;

                case R.id.share_qq:
                    String title3 = String.format("%s (%s)", carSourceInfo.getCarTitle(),
                            dealerInfo != null ? dealerInfo.getDealerShortName() : "");
                    String summary3 = getShareDetail();
                    String targetUrl3 = String.format("%s%d/c%d.html", API.BashMUrl,
                            carSourceInfo.getDealerId(), carSourceInfo.getCarId());
                    // QQ gets the first photo's remote path rather than the downloaded bitmap.
                    String thumbnail3 = carSourceInfo.getCarPhotoList().get(0).getPicturePath();
                    AppUtils.shareToQQ(getActivity(), mTencent, title3, summary3, targetUrl3, thumbnail3);
                    recommondView.setVisibility(View.GONE);

                    MobclickAgent.onEvent(getActivity(), "umeng_car_detail_share");
                    break;

                case R.id.right_btn_collect:
                    if (!UserTool.isRegisted(getActivity())) {
                        AppUtils.turnLogin(getActivity());
                    } else {
                        // Sends the inverse of the star's state; the star itself is updated only
                        // when the reply arrives.
                        doCollection(!ivCollection.isSelected());
                    }
                    break;

                case R.id.right_btn_edit:
                    doEditAction();
                    break;

                case R.id.cardetail_personalinfo:
                    if (!UserTool.isRegisted(getActivity())) {
                        AppUtils.turnLogin(getActivity());
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BusinessActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", Constant.FRAGMENTTYPE_PERSONAL_INFO);
                        bundle.putParcelable("employeeinfo", targetEmployeeInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;

                case R.id.cardetail_makecall1:
                case R.id.cardetail_makecall2:
                    // Calls are ignored until the employee record has loaded.
                    if (targetEmployeeInfo == null) break;
                    final ActionSheet menuView = new ActionSheet(getActivity());
                    menuView.showMenuWithTitle(targetEmployeeInfo.getMobilePhone(), "确定", "取消");
                    menuView.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The confirm sheet shows the number first; dialing happens only on
                            // confirm.
                            AppUtils.makePhoneCall(targetEmployeeInfo.getMobilePhone(), getActivity());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;

                case R.id.cardetail_sendmsg:
                case R.id.cardetail_sendmsg2:
                    if (!UserTool.isRegisted(getActivity())) {
                        AppUtils.turnLogin(getActivity());
                    } else if (RongIM.getInstance() != null && targetEmployeeInfo != null) {
                        // Dashes are stripped from the user id to form the chat target, so "ab-cd"
                        // becomes "abcd".
                        String targetUserId = targetEmployeeInfo.getUserId().replace("-", ""); //进入聊天视图的参数1
                        String targetTitle = targetEmployeeInfo.getLinkMan();    //进入聊天视图的参数2
                        if (targetEmployeeInfo.getLinkMan().length() == 0)
                            targetTitle = carSourceInfo.getLinkMan();

                        // The dealer's short name is appended in parentheses only when dealer info
                        // exists and the name is non-empty.
                        if (dealerInfo != null && dealerInfo.getDealerShortName() != null && dealerInfo.getDealerShortName().length() > 0) {
                            targetTitle += "(" + dealerInfo.getDealerShortName() + ")";
                        }
                        Log.i("conversation", "targetUserId:" + targetUserId);
                        RongIM.getInstance().startPrivateChat(getActivity(), targetUserId, targetTitle);
                    }
                    break;

                case R.id.cardetail_dealerinfo:
                case R.id.cardetail_enter_store:
                    // Both store entries require login and a loaded dealer; the dealer is passed
                    // both as an id and as the whole record.
                    if (!UserTool.isRegisted(getActivity())) {
                        AppUtils.turnLogin(getActivity());
                    } else if (dealerInfo != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), HomeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", Constant.FRAGMENTTYPE_STOREINDEX);
                        bundle.putInt("dealerId", dealerInfo.getDealerId());
                        bundle.putParcelable("dealerInfo", dealerInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the car-posting screen for this listing's id; onClick reaches this only through the
     * edit button, which updateUI shows just for the owning dealer.
     */
    private void doEditAction() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DepartCarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", Constant.FRAGMENTTYPE_DEPART_CAR);
        bundle.putInt("carId", mCarId);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Builds a two-line share summary: the sale price to two decimals (12.5 becomes "￥12.50万") and
     * the registration date from getChineseTimeStr.
     */
    private String getShareDetail() {
        String str1 = String.format("销售价: ￥%.2f万 \n", carSourceInfo.getSalePrice());
        String str2 = String.format("上牌时间: %s \n", getChineseTimeStr(carSourceInfo.getRegisteDate()));
        String str3 = str1 + str2;
        return str3;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the share thumbnail's pixels and clears the field.
        if (thumb != null)
            thumb.recycle();
        thumb = null;
    }
}
