package obbetix.com.cn.activity;

import android.os.Bundle;

import obbetix.base.BaseActivity;
import obbetix.com.cn.center.CarDetailFragment;
import obbetix.com.cn.center.CarFilterFragment;
import obbetix.com.cn.center.NewOrderFragment;
import obbetix.com.cn.center.PhotoExplorerFragment;

//车源相关页面集合
public class CarCenterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras are handed to the fragment as its arguments.
		Bundle bundle = this.getIntent().getExtras();
		int type = bundle.getInt("type");
		switch (type) {
			case 21:
				//更多筛选
				this.setContentView(this, new CarFilterFragment(), bundle);
				break;
			case 22:
				//车源详情 ("carId")
				this.setContentView(this, new CarDetailFragment(), bundle);
				break;
			case 23:
				//查看图片 ("position" with "urls", "photos" or "models")
				this.setContentView(this, new PhotoExplorerFragment(), bundle);
				break;
			case 32:
				//预约看车 ("carid", "cartitle", "dealerid", "dealerinfo")
				this.setContentView(this, new NewOrderFragment(), bundle);
				break;
			default:
				break;
		}
	}
}
