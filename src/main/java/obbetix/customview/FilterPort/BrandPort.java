/*
 * Drop-down filter panel that lets the user pick a car brand, then optionally a series and a
 * model, from up to three side-by-side lists. Picking a brand slides in a series list, filtered
 * through the maker table. Tapping a series' more icon slides in a model list for that series.
 * Every finishing pick reports brand, series and model through BrandChoseCallBack, with null for
 * any level not chosen, and collapses the panel. The lookup tables are cached in static
 * CarListTool fields and loaded on first need, and this view's visibility doubles as its expanded
 * state.
 */
package obbetix.customview.FilterPort;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import obbetix.com.cn.obbetix.MainActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.model.BrandInfo;
import obbetix.model.MakerInfo;
import obbetix.model.ModelInfo;
import obbetix.model.SerialInfo;
import obbetix.util.AppUtils;
import obbetix.util.CarListTool;

/**
 * 此类处理品牌筛选菜单
 * 滑落动画：
 * 车系级展开
 * 车型级展开
 */
public class BrandPort extends LinearLayout implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Three cascading lists; the adapter and click listener of each lower list are rebuilt on
     * every selection in the list above it.
     */
    private ListView brandListview;
    private ListView serialListview;
    private ListView modelListview;
    /**
     * Containers for the series and model lists; their visibility is the open or closed state of
     * each sub-panel, checked before any slide animation starts.
     */
    LinearLayout layoutSerial;
    LinearLayout layoutModel;

    private RelativeLayout view;

    /**
     * Kept as an Activity so the keyboard can be dismissed and, when it is the main activity, the
     * tab bar toggled.
     */
    private Activity mContext;

    private SerialAdapter serialAdapter;
    private ModelAdapter modelAdapter;
    private BrandAdapter brandAdapter;

    /**
     * Each animation is built once on first use and reused, so any size it captures is the size at
     * that first creation.
     */
    private Animation animationOpen;
    private Animation animationClose;
    private Animation animationOpenSerial;
    private Animation animationCloseSerial;
    private Animation animationOpenModel;
    private Animation animationCloseModel;

    /**
     * In milliseconds: the whole panel slides in 200, the series and model sub-panels in 400.
     */
    private long duration = 200;
    private long durationMenu = 400;

    /**
     * Receives every selection and the end of each collapse; while null, selections are simply not
     * reported.
     */
    private BrandChoseCallBack brandChoseCallBack;

    public void setBrandChoseCallBack(BrandChoseCallBack brandChoseCallBack) {
        this.brandChoseCallBack = brandChoseCallBack;
    }

    /**
     * Current selection; series and model are reset to null whenever a less specific choice ends
     * the pick.
     */
    private BrandInfo selectedBrandInfo;
    private SerialInfo selectedSerialInfo;
    private ModelInfo selectedModelInfo;

    /**
     * Defaults used by the one-argument constructor: placeholder rows shown and model drill-down
     * allowed.
     */
    private boolean mShowNoLimit = true;//是否显示不限
    private boolean mShowModel = true;//是否可选车型

    public BrandPort(Activity context) {
        super(context);
        init(context);
    }

    /**
     * @param context
     * @param showNolimit 是否添加不限项
     */
    public BrandPort(Activity context, boolean showNolimit, boolean showModel) {
        super(context);
        this.mShowNoLimit = showNolimit;
        // With showModel false, tapping a series finishes the selection instead of opening the
        // model list.
        this.mShowModel = showModel;
        init(context);
    }

    private void init(Activity context) {
        mContext = context;

        // Inflated with no parent, so the root's XML layout params are not applied; it is then
        // added as this layout's only child.
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.brand_port, null);
        removeAllViews();
        addView(view);
        // Starts hidden; isExpand reads this visibility, so the panel counts as collapsed until an
        // open animation starts.
        setVisibility(View.INVISIBLE);

        this.findViewById(R.id.brandport_confirm).setOnClickListener(this);

        //禁止点击穿透
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes any touch that no child handled, so it does not reach
                // views behind the panel; the child lists and button still get their own touches
                // first.
                return true;
            }
        });

        this.brandListview = (ListView) findViewById(R.id.brandport_brand_listview);
        this.serialListview = (ListView) findViewById(R.id.brandport_serial_listview);
        this.modelListview = (ListView) findViewById(R.id.brandport_model_listview);
        this.layoutSerial = (LinearLayout) findViewById(R.id.brandport_serial);
        this.layoutModel = (LinearLayout) findViewById(R.id.brandport_model);

        // The adapter and the click handler both index the list loaded here. A row position maps
        // to the right brand only while both see the same list with the placeholder inserted.
        CarListTool.brandList = CarListTool.getBrandList(this.getContext());
        final ArrayList<BrandInfo> brandList = CarListTool.brandList;

        //添加不限
        if (mShowNoLimit) {
            BrandInfo brandInfo = new BrandInfo();
            // Brand id 0 is what the click handler treats as "no brand": it is reported without
            // opening the series list.
            brandInfo.setBrandId(0);
            brandInfo.setBrandName("不限");
            CarListTool.brandList.add(0, brandInfo);
        }

        brandAdapter = new BrandAdapter(getContext(), CarListTool.brandList);
        brandAdapter.setIsFilter(mShowNoLimit);
        brandListview.setAdapter(brandAdapter);

        brandListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes the same list the adapter shows, so with the placeholder on,
                // position 0 is the "不限" row and position 1 the first loaded brand.
                final BrandInfo brandInfo = brandList.get(position);
                // Stored before branching so every callback below reports this brand, the
                // placeholder included.
                selectedBrandInfo = brandInfo;

                // Any id of 0 or less, including the placeholder's 0, goes to the else branch,
                // which ends the pick at brand level.
                if (brandInfo.getBrandId() > 0) {

                    if (CarListTool.makerList == null) {
                        //只进行一次转换，以后都用存在内存中的数据进行匹配
                        CarListTool.makerList = CarListTool.getMakerList(BrandPort.this.getContext());
                    }
                    // getUsefulSerialList reads CarListTool.makerList directly, so both tables
                    // must be loaded before it runs.
                    if (CarListTool.serialList == null) {
                        CarListTool.serialList = CarListTool.getSerialList(BrandPort.this.getContext());
                    }

                    //这里开启子菜单
                    if (layoutSerial.getVisibility() != VISIBLE) {
                        layoutSerial.startAnimation(getOpenAnimationSerial());
                    }

                    // A model list left over from the previous brand's series slides away.
                    if (layoutModel.getVisibility() == VISIBLE) {
                        layoutModel.startAnimation(getCloseAnimationModel());
                    }

                    // Final because the series click listener indexes it by row position; it is
                    // rebuilt for each brand tap.
                    final ArrayList<SerialInfo> usefulSerialInfo = getUsefulSerialList(CarListTool.serialList, brandInfo.getBrandId());

                    serialAdapter = new SerialAdapter(BrandPort.this.getContext(), usefulSerialInfo, CarListTool.makerList);
                    serialAdapter.setIsFilter(mShowNoLimit);
                    serialAdapter.setIsShowMore(mShowModel);
                    serialListview.setAdapter(serialAdapter);

                    // Re-registered on each brand tap so the listener indexes the series list of
                    // the current brand.
                    serialListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            SerialInfo serialInfo = usefulSerialInfo.get(position);

                            // Series id 0 is the placeholder row.
                            if (serialInfo.getSerialId() > 0) {
                                // Without model drill-down, a real series completes the selection
                                // with a null model.
                                if (mShowModel == false) {

                                    selectedSerialInfo = serialInfo;
                                    selectedModelInfo = null;
                                    if (brandChoseCallBack != null) {
                                        brandChoseCallBack.onBrandSelected(selectedBrandInfo, selectedSerialInfo, selectedModelInfo);
                                    }
                                    runExpandAnimation(false);
                                } else {
                                    // With drill-down, tapping the row acts as a tap on its more
                                    // icon, whose click handling is set up inside SerialAdapter;
                                    // the row view must contain serial_item_more for this lookup
                                    // to return a view.
                                    ImageView tempView = (ImageView) view.findViewById(R.id.serial_item_more);
                                    tempView.performClick();
                                }

                            } else {
                                // The series placeholder stands for any series of the chosen
                                // brand, so only the brand is reported.
                                selectedSerialInfo = null;
                                selectedModelInfo = null;
                                if (brandChoseCallBack != null) {
                                    brandChoseCallBack.onBrandSelected(selectedBrandInfo, selectedSerialInfo, selectedModelInfo);
                                }
                                if (layoutModel.getVisibility() == VISIBLE) {
                                    layoutModel.startAnimation(getCloseAnimationModel());
                                }
                                runExpandAnimation(false);
                            }
                        }
                    });

                    // Opens the model list for the series whose more icon was tapped.
                    serialAdapter.setCallback(new SerialAdapter.SerialInterface() {
                        @Override
                        public void onSerialMoreClick(final SerialInfo serialInfo) {
                            // Loaded once and then shared through CarListTool for every later
                            // series.
                            if (CarListTool.modelList == null) {
                                CarListTool.modelList = CarListTool.getModelList(BrandPort.this.getContext());
                            }

                            //这里开启子菜单
                            if (layoutModel.getVisibility() != VISIBLE) {
                                layoutModel.startAnimation(getOpenAnimationModel());
                            }
                            // Final so the model click listener indexes the same filtered list its
                            // adapter shows.
                            final ArrayList<ModelInfo> usefulModelInfo = getUsefulModelList(CarListTool.modelList, serialInfo.getSerialId());
                            modelAdapter = new ModelAdapter(BrandPort.this.getContext(), usefulModelInfo);
                            modelAdapter.setIsFilter(mShowNoLimit);
                            modelListview.setAdapter(modelAdapter);

                            modelListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The series comes from this closure, so a model pick records
                                    // the series whose more icon opened the list.
                                    selectedSerialInfo = serialInfo;
                                    // With the placeholder on, position 0 is a model with id 0
                                    // that carries this series' id, and it is reported like any
                                    // other model.
                                    ModelInfo modelInfo = usefulModelInfo.get(position);
                                    selectedModelInfo = modelInfo;
                                    if (brandChoseCallBack != null) {
                                        brandChoseCallBack.onBrandSelected(selectedBrandInfo, selectedSerialInfo, selectedModelInfo);
                                    }
                                    runExpandAnimation(false);
                                }
                            });
                        }
                    });

                } else {

                    // Brand placeholder: clear the lower levels, report, and close any open
                    // sub-panels before collapsing.
                    selectedSerialInfo = null;
                    selectedModelInfo = null;
                    if (brandChoseCallBack != null) {
                        brandChoseCallBack.onBrandSelected(selectedBrandInfo, selectedSerialInfo, selectedModelInfo);
                    }
                    if (layoutSerial.getVisibility() == VISIBLE) {
                        layoutSerial.startAnimation(getCloseAnimationSerial());
                    }
                    if (layoutModel.getVisibility() == VISIBLE) {
                        layoutModel.startAnimation(getCloseAnimationModel());
                    }
                    runExpandAnimation(false);

                }
            }
        });

        brandListview.setOnScrollListener(this);
        serialListview.setOnScrollListener(this);
    }

    /**
     * 设置筛选展开收缩动画
     *
     * @param isExpand
     */

    public void runExpandAnimation(boolean isExpand) {
        // Already in the requested state, so nothing slides again and the tab bar is left alone.
        if (isExpand == this.isExpand()) {
            return;
        }
        if (isExpand) {
            startAnimation(getOpenAnimation());
            try {
                // For any other activity the cast throws ClassCastException, which the catch logs;
                // the exact-class test also skips subclasses of MainActivity.
                MainActivity act = (MainActivity) mContext;
                if (act.getClass() == MainActivity.class) {
                    act.disissTabbar(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The tab bar call below happens when the close animation starts, not when it ends.
            startAnimation(getCloseAnimation());
            try {
                MainActivity act = (MainActivity) mContext;
                if (act.getClass() == MainActivity.class) {
                    act.disissTabbar(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Animation getOpenAnimation() {
        if (animationOpen == null) {
            // Slides down from one panel height above its place: with a height of 600 px, y runs
            // from -600 to 0. The height is read only once, so a height of 0 at first use gives an
            // open with no movement.
            animationOpen = new TranslateAnimation(0f, 0, getHeight() * (-1), 0);
            animationOpen.setDuration(duration);
            animationOpen.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");
                    AppUtils.dismissKeyboard(mContext);
                    // Made visible when the slide starts, so isExpand turns true as soon as the
                    // animation begins.
                    BrandPort.this.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("animation", "onAnimationRepeat");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("animation", "onAnimationEnd");
                }
            });
        }
        return animationOpen;
    }

    private Animation getCloseAnimation() {
        if (animationClose == null) {
            // The reverse of the open slide, using the height at the time of its own first
            // creation.
            animationClose = new TranslateAnimation(0f, 0, 0, getHeight() * (-1));
            animationClose.setDuration(duration);
            animationClose.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("animation", "onAnimationStart");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("animation", "onAnimationRepeat");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("animation", "onAnimationEnd");
                    // Hidden only at the end, so during the 200 ms close the panel stays VISIBLE
                    // and isExpand stays true.
                    BrandPort.this.setVisibility(View.INVISIBLE);
                    if (brandChoseCallBack != null) {
                        // onDismiss follows every finished collapse, whichever path started it.
                        brandChoseCallBack.onDismiss();
                    }
                }
            });
        }
        return animationClose;
    }

    private Animation getOpenAnimationSerial() {
        if (animationOpenSerial == null) {
            float fullWidth = AppUtils.getWindowWidth(this.getContext());
            // The deltas are relative to the panel's laid-out position. With a 1080 px window it
            // starts 1080 px to the right and stops 324 px right of its place. No fill-after is
            // set, so it then returns to its layout position.
            animationOpenSerial = new TranslateAnimation(fullWidth, (float) (fullWidth * 0.3), 0f, 0f);
            animationOpenSerial.setDuration(durationMenu);
            animationOpenSerial.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible at start so the slide is drawn; the matching close animation
                    // sets it back to INVISIBLE at its end.
                    layoutSerial.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animationOpenSerial;
    }

    private Animation getCloseAnimationSerial() {
        if (animationCloseSerial == null) {
            float fullWidth = AppUtils.getWindowWidth(this.getContext());
            // Starts at the 0.3 offset where the open slide stops and leaves by a full window
            // width: with 1080 px, from 324 to 1080.
            animationCloseSerial = new TranslateAnimation((float) (fullWidth * 0.3), fullWidth, 0f, 0f);
            animationCloseSerial.setDuration(durationMenu);
            animationCloseSerial.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutSerial.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animationCloseSerial;
    }

    private Animation getOpenAnimationModel() {
        if (animationOpenModel == null) {
            float fullWidth = AppUtils.getWindowWidth(this.getContext());
            animationOpenModel = new TranslateAnimation(fullWidth, (float) (fullWidth * 0.3), 0f, 0f);
            animationOpenModel.setDuration(durationMenu);
            animationOpenModel.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layoutModel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animationOpenModel;
    }

    private Animation getCloseAnimationModel() {
        if (animationCloseModel == null) {
            float fullWidth = AppUtils.getWindowWidth(this.getContext());
            // Starts at 0.6 of the width: with a 1080 px window it runs from 648 to 1080 px right
            // of the layout position.
            animationCloseModel = new TranslateAnimation((float) (fullWidth * 0.6), fullWidth, 0f, 0f);
            animationCloseModel.setDuration(durationMenu);
            animationCloseModel.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutModel.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return animationCloseModel;
    }

    @Override
    public void onClick(View v) {
        Button btn = (Button) v;
        int id = v.getId();
        // Only the confirm button is registered with this listener; it collapses without reporting
        // anything new, so the last reported selection stands.
        switch (id) {
            case R.id.brandport_confirm:
                runExpandAnimation(false);
                break;
        }
    }

    public boolean isExpand() {
        // Visibility is the only expanded flag; INVISIBLE and GONE both count as collapsed.
        return getVisibility() == View.VISIBLE ? true : false;
    }

    public void release() {
        // Drops the view references; the click and scroll handlers and the animation listeners use
        // these fields, so none of them should run after this.
        view = null;

        brandListview = null;
        serialListview = null;
        modelListview = null;
        layoutSerial = null;
        layoutModel = null;
    }

    //筛选出可用的车系
    private ArrayList<SerialInfo> getUsefulSerialList(ArrayList<SerialInfo> serialList, int brandId) {
        ArrayList<SerialInfo> newList = new ArrayList<SerialInfo>();
        // A series is kept when its maker belongs to the brand. For example, a series with maker 7
        // stays for brand 3 only if makerList holds a maker with id 7 and brand 3. The scan stops
        // at the first match, so each series is added at most once.
        for (int i = 0; i < serialList.size(); i++) {
            SerialInfo info = serialList.get(i);
            int makerId = info.getMakerId();
            for (int n = 0; n < CarListTool.makerList.size(); n++) {
                MakerInfo maker = CarListTool.makerList.get(n);
                if (maker.getMakerId() == makerId && maker.getBrandId() == brandId) {
                    newList.add(info);
                    break;
                }
            }
        }

        //添加不限
        if (mShowNoLimit) {
            // Placeholder with series id 0, which the series click handler reports as a brand-only
            // pick.
            SerialInfo serialInfo = new SerialInfo();
            serialInfo.setId(0);
            serialInfo.setMakerId(0);
            serialInfo.setSerialId(0);
            serialInfo.setSerialName("不限");
            newList.add(0, serialInfo);
        }

        return newList;
    }

    //筛选出可用的车系下属车型
    private ArrayList<ModelInfo> getUsefulModelList(ArrayList<ModelInfo> modelList, int serialId) {
        ArrayList<ModelInfo> newList = new ArrayList<ModelInfo>();
        // Keeps the models whose series id equals the tapped series, in modelList order.
        for (int i = 0; i < modelList.size(); i++) {
            ModelInfo info = modelList.get(i);
            int sid = info.getSerialId();
            if (sid == serialId) {
                newList.add(info);
            }
        }

        //添加不限
        if (mShowNoLimit) {
            ModelInfo modelInfo = new ModelInfo();
            modelInfo.setId(0);
            // Unlike the series placeholder, this one carries the real series id.
            modelInfo.setSerialId(serialId);
            modelInfo.setModelId(0);
            modelInfo.setModelName("不限");
            newList.add(0, modelInfo);
        }

        return newList;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change, including the return to idle, closes the panels to the right of
        // the scrolled list; the model list has no scroll listener.
        if (view.getId() == R.id.brandport_brand_listview) {
            if (layoutSerial.getVisibility() == VISIBLE) {
                layoutSerial.startAnimation(getCloseAnimationSerial());
            }
            if (layoutModel.getVisibility() == VISIBLE) {
                layoutModel.startAnimation(getCloseAnimationModel());
            }
        } else if (view.getId() == R.id.brandport_serial_listview) {
            if (layoutModel.getVisibility() == VISIBLE) {
                layoutModel.startAnimation(getCloseAnimationModel());
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * onBrandSelected gets null for each level not chosen; onDismiss runs at the end of every
     * close animation.
     */
    public interface BrandChoseCallBack {
        public void onBrandSelected(BrandInfo brandInfo, SerialInfo serialInfo, ModelInfo modelInfo);

        public void onDismiss();
    }

}
