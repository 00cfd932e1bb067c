package obbetix.com.cn.activity;

import android.os.Bundle;

import obbetix.base.BaseActivity;
import obbetix.com.cn.center.CarDetailFragment;
import obbetix.com.cn.center.CarFilterFragment;
import obbetix.com.cn.center.NewOrderFragment;
import obbetix.com.cn.center.PhotoExplorerFragment;
import obbetix.constant.Constant;

//车源相关页面集合
public class CarCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras are handed to the fragment as its arguments.
		Bundle bundle = this.getIntent().getExtras();
		int type = bundle.getInt("type");
		switch (type) {
			case Constant.FRAGMENTTYPE_CARFILTER:
				//更多筛选
				this.setContentView(this, new CarFilterFragment(), bundle);
				break;
			case Constant.FRAGMENTTYPE_CARDETAIL:
				//车源详情 ("carId")
				this.setContentView(this, new CarDetailFragment(), bundle);
				break;
			case Constant.FRAGMENTTYPE_PHOTOEXPLORER:
				//查看图片 ("position" with "urls", "photos" or "models")
				this.setContentView(this, new PhotoExplorerFragment(), bundle);
				break;
			case Constant.FRAGMENTTYPE_NEW_ORDER:
				//预约看车 ("carid", "cartitle", "dealerid", "dealerinfo")
				this.setContentView(this, new NewOrderFragment(), bundle);
				break;
			default:
				break;
		}
	}
}
