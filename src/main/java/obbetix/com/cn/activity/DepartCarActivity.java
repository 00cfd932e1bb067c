/*
 * Hosts one of three fragments, chosen by the Intent's "type" extra: listing publish, buy request
 * or sale. Photo results from selection, image editing and camera capture are routed back to
 * whichever of the publish or sale fragments was created.
 */
package obbetix.com.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import obbetix.base.BaseActivity;
import obbetix.com.cn.depart.DepartBuyFragment;
import obbetix.com.cn.depart.DepartCarFragment;
import obbetix.com.cn.depart.DepartSaleFragment;
import obbetix.constant.Constant;
import obbetix.model.ImageUploadModel;
import obbetix.util.SaveImage;

//车帮主业务集合
public class DepartCarActivity extends BaseActivity {
	/**
	 * Only the fragment for the launch type is created, so at most one of these two fields is set.
	 * Result handling uses departcarFragment when it is non-null and otherwise departSaleFragment.
	 */
	private DepartCarFragment departcarFragment;
    private DepartSaleFragment departSaleFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set Fragment to show
		Bundle bundle = this.getIntent().getExtras();
		int type = bundle.getInt("type");
		switch (type) {
			case Constant.FRAGMENTTYPE_DEPART_CAR: {
					//车帮主 货源发布
					departcarFragment = new DepartCarFragment();
					this.setContentView(this, departcarFragment, bundle);
				}
				break;
				
			case Constant.FRAGMENTTYPE_DEPART_BUY: {
					//车帮主 我要求购
					DepartBuyFragment departBusFrgmnt = new DepartBuyFragment();
					this.setContentView(this, departBusFrgmnt, bundle);
				}
				break;

			case Constant.FRAGMENTTYPE_DEPART_SALE: {
					//车帮主 我要出售
					departSaleFragment = new DepartSaleFragment();
					this.setContentView(this, departSaleFragment, bundle);
				}
				break;
				
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int code, int resultCode, Intent data) {
		// The branches compare the value returned by BaseActivity's fragmentRequestCode. The
		// unmapped code is still what super receives at the end.
		int requestCode = fragmentRequestCode(code);
		if(data!=null)
		{
			Log.i("requestCode",requestCode+" and resultCode: "+resultCode );
			if (requestCode==65537) {
				if (resultCode==Activity.RESULT_OK) {
					// Selected photo paths arrive under "SELECTED_PHOTOS". An empty list forwards
					// nothing.
					ArrayList<String> pathList=data.getStringArrayListExtra("SELECTED_PHOTOS");
					if (pathList.size()>0) {
						if(departcarFragment==null)
							departSaleFragment.receivePhotos(pathList,requestCode);
						else
							departcarFragment.receivePhotos(pathList,requestCode);
					}
				}
			}else if (requestCode==65538) {
				if (resultCode==RESULT_OK) {
					// Edited images come back under "models" as parcelable ImageUploadModel
					// objects.
					ArrayList<ImageUploadModel> results = data.getParcelableArrayListExtra("models");
					if(departcarFragment==null)
						departSaleFragment.modelAfterEdit(results);
					else
						departcarFragment.modelAfterEdit(results);
				}
			}
		}
		else
		{
			// With no result Intent, code 65536 reads SaveImage's temporary path. It forwards that
			// path as a one-element list, then sends the same path to the media scanner.
			if (requestCode==65536 && resultCode==Activity.RESULT_OK) {
				String fileAddress = SaveImage.getTemPicPath(false);
				SaveImage.getFileName();
				ArrayList<String> pathList=new ArrayList<String>();
				pathList.add(fileAddress);
				
				if(departcarFragment==null)
					departSaleFragment.receivePhotos(pathList,requestCode);
				else
					departcarFragment.receivePhotos(pathList,requestCode);

				//如果需要看原图需要将图片插入到相册中
				 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
		         Uri uri = Uri.parse("file://"+fileAddress);  
		         intent.setData(uri);
		         sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
			}
		}
	    super.onActivityResult(code, resultCode, data);
	}
}
