/*
 * Shows the about screen with a back-enabled title and the version string obtained from AppUtils,
 * prefixed with "版本 ".
 */
package obbetix.com.cn.home.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.util.AppUtils;

/**
 * Describe 关于我们：应用名称、版本号与客服电话
 */

public class AboutFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        setNavTitle(rootView, "关于我们", true);
        ((TextView) rootView.findViewById(R.id.about_version)).setText("版本 " + AppUtils.getVersion(getActivity()));
        return rootView;
    }
}
