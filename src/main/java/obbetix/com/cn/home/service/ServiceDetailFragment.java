/*
 * Shows one service shop's details and lets the user call its contact number. onCreateView reads
 * the shop from the arguments, titles the navigation bar with the shop name, then calls
 * initSubViews. initSubViews fills the text views and logo and wires the phone button to onClick.
 * onClick opens an ActionSheet showing the number, and confirming it dials through
 * AppUtils.makePhoneCall. The serviceShop field is set once in onCreateView and read again at
 * click time.
 */
package obbetix.com.cn.home.service;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.customview.ActionSheet;
import obbetix.model.ServiceShop;
import obbetix.util.AppUtils;

public class ServiceDetailFragment extends BaseFragment implements View.OnClickListener{
    private ServiceShop serviceShop;
    private ImageView logo;
    private TextView title;
    private TextView name;
    private TextView address;
    private TextView tel;
    private TextView content;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_service_detail, container, false);

        // Read under "serviceShop", the key ServiceShopListFragment puts in the extras it sends to
        // HomeActivity. The arguments must hold it, since the next line calls getShopName on it.
        serviceShop = getArguments().getParcelable("serviceShop");
        setNavTitle(v, serviceShop.getShopName(), true);

        initSubViews(v);

        return v;
    }

    private void initSubViews(View v) {
        getRootLayout(v);
        logo = (ImageView) v.findViewById(R.id.service_detail_logo);
        title = (TextView) v.findViewById(R.id.service_detail_title);
        name = (TextView) v.findViewById(R.id.service_detail_name);
        address = (TextView) v.findViewById(R.id.service_detail_address);
        tel = (TextView) v.findViewById(R.id.service_detail_tel);
        content = (TextView) v.findViewById(R.id.service_detail_content);

        if(serviceShop != null) {
            title.setText(serviceShop.getShopName());
            name.setText(serviceShop.getLinkMan());
            address.setText(serviceShop.getAddress());
            tel.setText(serviceShop.getLinkPhone());
            content.setText(serviceShop.getContent());
            // Glide centre-crops the shop photo into the logo, shows the placeholder drawable
            // until the photo arrives, then cross-fades to it.
            Glide.with(getActivity()).load(serviceShop.getShopPhoto()).centerCrop().placeholder(R.drawable.bg_serviceproviders_none).crossFade().into(logo);
        }

        // This fragment is the listener, so taps on the phone button arrive in onClick below.
        v.findViewById(R.id.service_detail_tel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the phone button is registered, so any other id falls to default and does nothing.
        switch(v.getId()){
            case R.id.service_detail_tel_btn:
                ActionSheet menuView = new ActionSheet(getActivity());
                // The sheet uses the phone number as its title, with confirm and cancel labels.
                // The listener is attached right after it is shown.
                menuView.showMenuWithTitle(serviceShop.getLinkPhone(), "确定", "取消");
                menuView.setConfirmListener(new ActionSheet.ActionSheetConfirmListener() {
                    // Confirming reads the number from serviceShop at tap time and passes it, with
                    // the activity, to AppUtils.makePhoneCall.
                    @Override
                    public void onConfirm() {
                        // 拨打电话
                        AppUtils.makePhoneCall(serviceShop.getLinkPhone(), getActivity());
                    }

                    // Cancelling takes no action in this fragment.
                    @Override
                    public void onCancel() {
                    }
                });
                break;
            default:
                break;
        }
    }
}
