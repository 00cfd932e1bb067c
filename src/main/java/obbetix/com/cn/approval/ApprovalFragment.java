/*
 * Hosts the buy and sale lists as two child fragments switched by a FragmentToggle, with two title
 * buttons choosing the tab and a region button on the left. The static selectedTag records the
 * active tab (1 for buy, 2 for sale). The region button uses it to decide which child opens its
 * location panel, and the same tab is reselected when view state is restored. Both children report
 * region choices back through ApprovalRegionChoseListener, which updates the region button's
 * label.
 */
package obbetix.com.cn.approval;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import obbetix.base.BaseFragment;
import obbetix.base.FragmentToggle;
import obbetix.com.cn.center.CarParamDataTool;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.RegionSelectButton;

public class ApprovalFragment extends BaseFragment implements View.OnClickListener{

    private ApprovalBuyFragment buyFragment;
    private ApprovalSaleFragment saleFragment;
    private FragmentToggle mNavigator;
    Button btnLeft;
    Button btnRight;
    /**
     * Static, so the chosen tab outlives this fragment instance. It starts at 1 (buy).
     */
    public static int selectedTag = 1;
    private RegionSelectButton leftBtn;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_approval,container,false);

        initUI(view);
        initNavigator();
        return view;
    }
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        initNavigatorChecked(getView(), savedInstanceState);
    }

    private void initUI(View view)
    {
        LinearLayout navTitle =(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.approval_nav_title,null,false);

        addCustomTitleView(view,navTitle);

        btnLeft = (Button)navTitle.findViewById(R.id.approval_title_buy);
        btnLeft.setOnClickListener(this);
        btnRight = (Button)navTitle.findViewById(R.id.approval_title_sale);
        btnRight.setOnClickListener(this);

        leftBtn = new RegionSelectButton(getActivity(),false);
        // The label starts from the shared CarParamDataTool.area value set by the last region
        // choice.
        leftBtn.setRegionStr(CarParamDataTool.area);
        addCustomLeftButton(view,leftBtn);
        getRootLayout(view);
        leftBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                if(selectedTag==1) buyFragment.showLocationPort();
                else saleFragment.showLocationPort();

            }
        });
    }

    private void initNavigator() {
        // Guarded so the two children are created and registered only once per instance. Buy is
        // added first and sale second, matching indexes 0 and 1 in onClick.
        if(mNavigator==null)
        {
            mNavigator = new FragmentToggle(getActivity(),this,R.id.root_layout,1);
            if (buyFragment == null)
                buyFragment = (ApprovalBuyFragment) Fragment.instantiate(getActivity(), ApprovalBuyFragment.class.getName());

            if (saleFragment == null)
                saleFragment = (ApprovalSaleFragment) Fragment.instantiate(getActivity(), ApprovalSaleFragment.class.getName());

            mNavigator.addFragment(buyFragment,null);
            mNavigator.addFragment(saleFragment,null);

            buyFragment.setRegionChoseListener(new ApprovalRegionChoseListener() {
                @Override
                public void onRegionChose(String regionName) {

                    leftBtn.setRegionStr(regionName);
                }
            });
            saleFragment.setRegionChoseListener(new ApprovalRegionChoseListener() {
                @Override
                public void onRegionChose(String regionName) {
                    leftBtn.setRegionStr(regionName);
                }
            });
        }
    }
    private void initNavigatorChecked(View view, Bundle savedInstanceState) {
        // 按 selectedTag 选中对应标签
        LinearLayout layout =(LinearLayout) getView().findViewById(R.id.approval_title);
        // Both branches reselect the tab recorded in selectedTag, calling onClick directly with
        // the matching button to reuse its switching logic.
        if(savedInstanceState==null)
        {
            if(selectedTag==1)
                onClick(btnLeft);
            else
                onClick(btnRight);
        }
        else
        {
            onClick(selectedTag==1?btnLeft:btnRight);
        }

    }
    @Override
    public void onClick(View v) {
        // Switches the shown child, records the tab in selectedTag and marks only the tapped title
        // button as selected.
        switch (v.getId()) {
            case R.id.approval_title_buy:
                mNavigator.switchFragment(0);
                selectedTag = 1;
                v.setSelected(true);
                btnRight.setSelected(false);
                break;
            case R.id.approval_title_sale:
                mNavigator.switchFragment(1);
                selectedTag = 2;
                v.setSelected(true);
                btnLeft.setSelected(false);
                break;
            default:
                break;
        }
    }

}
