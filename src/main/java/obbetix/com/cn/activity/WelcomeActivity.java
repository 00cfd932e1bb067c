/*
 * Hosts the splash, welcome, login, registration and password-recovery screens in one activity. It
 * picks the fragment from the Intent's "type" extra, or shows the splash screen when no extras
 * exist. Photos selected or captured for registration are routed back to the registration
 * fragment, and JPush is told of each resume and pause.
 */
package obbetix.com.cn.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;

import obbetix.base.BaseActivity;
import obbetix.com.cn.welcome.ForgetPswFragment;
import obbetix.com.cn.welcome.LoginFragment;
import obbetix.com.cn.welcome.LoginFragment2;
import obbetix.com.cn.welcome.RegistFragment;
import obbetix.com.cn.welcome.SplashFragment;
import obbetix.com.cn.welcome.WelcomeFragment;
import obbetix.constant.Constant;
import obbetix.util.SaveImage;

//登录注册及忘记密码集合Activity
public class WelcomeActivity extends BaseActivity {

	/**
	 * Set only for FRAGMENTTYPE_REGIST, and every photo result handled below is delivered to it.
	 */
	private RegistFragment regFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle=null;
		Intent intent=getIntent();
		if(intent!=null)
			bundle=intent.getExtras();
		// A launch with no Intent or no extras bundle shows the splash screen instead of reading
		// "type".
		if(bundle==null)
		{
			showSplash();
		}
		else
		{
			int type = bundle.getInt("type");
			switch (type) {
				case Constant.FRAGMENTTYPE_WELCOME:{
					//欢迎页
					WelcomeFragment welcomeFrag = new WelcomeFragment();
					// Every fragment here is given null rather than the extras, so none receives
					// launch arguments.
					this.setContentView(this,welcomeFrag,null);
				}
					break;
				case Constant.FRAGMENTTYPE_LOGIN:{
					//登录页
					LoginFragment loginFrag = new LoginFragment();
					this.setContentView(this,loginFrag,null);
				}
					break;
				case Constant.FRAGMENTTYPE_REGIST:{
					//注册页
					regFragment = new RegistFragment();
					this.setContentView(this,regFragment,null);
				}
					break;
				case Constant.FRAGMENTTYPE_FORGETPSW:{
					//找回密码
					ForgetPswFragment forgetPswFrag = new ForgetPswFragment();
					this.setContentView(this,forgetPswFrag,null);
				}
					break;
				case Constant.FRAGMENTTYPE_LOGIN2: {
					LoginFragment2 loginFrag2 = new LoginFragment2();
					this.setContentView(this,loginFrag2,null);
					
				}
				break;
				
				
				default:
					break;
			}
		}

	}
	
	//启动页
	private void showSplash(){
		SplashFragment frag=new SplashFragment();
		this.setContentView(this, frag, null);
	}

	@Override
	protected void onActivityResult(int code, int resultCode, Intent data) {
		int requestCode = fragmentRequestCode(code);
		if(data!=null)
		{
			Log.i("requestCode",requestCode+" and resultCode: "+resultCode );
			// Both selection codes go to the registration fragment, and the code is passed along
			// unchanged, so 65539 arrives as 65539. Only the first selected path is used.
			if (requestCode==65537 || requestCode==65539) {
				if (resultCode==Activity.RESULT_OK) {
					ArrayList<String> pathList=data.getStringArrayListExtra("SELECTED_PHOTOS");
					if (pathList.size()>0) {
						regFragment.receivePhoto(pathList.get(0), requestCode);
					}
				}
			}
		}
		else
		{
			//拍照返回，拍照不会返回data数据
			if (requestCode==65536 || requestCode==65538) {
				// Codes 65536 and 65538 share one handler that reads SaveImage's temporary path. A
				// result other than RESULT_OK does nothing.
				if (resultCode==Activity.RESULT_OK) {
					String fileAddress = SaveImage.getTemPicPath(false);
					SaveImage.getFileName();
					
					regFragment.receivePhoto(fileAddress, requestCode);
					
					//如果需要看原图需要将图片插入到相册中
					 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
			         Uri uri = Uri.parse("file://"+fileAddress);  
			         intent.setData(uri);
			         sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了
				}
			}
		}
	    super.onActivityResult(code, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume is matched by the JPushInterface.onPause call in onPause below.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
