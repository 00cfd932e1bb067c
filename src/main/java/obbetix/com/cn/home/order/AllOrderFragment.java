/*
 * Shows a menu with two entries; each reopens HomeActivity with an int "type" extra that selects
 * either the buy-order screen or the sale-order screen.
 */
package obbetix.com.cn.home.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.HomeActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.Constant;

/**
 *
 * Description: 全部订单
 *
 */
public class AllOrderFragment extends BaseFragment implements View.OnClickListener{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_order, container, false);
        setNavTitle(view, "全部订单", true);

        // The fragment handles both clicks itself and tells them apart by view id in onClick.
        view.findViewById(R.id.allorder_group1).setOnClickListener(this);
        view.findViewById(R.id.allorder_group2).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        // Both branches build the same intent and differ only in the Constant stored under "type";
        // a view with neither id does nothing.
        switch (v.getId()){
            /**
             * 我的买车订单
             */
            case R.id.allorder_group1:
                Intent intent = new Intent();
                intent.setClass(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", Constant.FRAGMENTTYPE_MY_BUY_ORDER);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;

            /**
             * 我的卖车订单
             */
            case R.id.allorder_group2:
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), HomeActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", Constant.FRAGMENTTYPE_MY_SALE_ORDER);
                intent1.putExtras(bundle1);
                getActivity().startActivity(intent1);
                break;
        }
    }
}
