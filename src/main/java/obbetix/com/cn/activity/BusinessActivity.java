/*
 * Acts as one host screen for the friend, personal-info and group features. It reads the int
 * "type" extra from the launching Intent and shows the matching fragment. The fragment gets the
 * whole extras bundle through BaseActivity's three-argument setContentView. Callers such as
 * ConversationActivity put further keys into that bundle, such as "groupinfo" or "employeeid", and
 * the chosen fragment reads them.
 */
package obbetix.com.cn.activity;

import android.os.Bundle;

import obbetix.base.BaseActivity;
import obbetix.com.cn.business.AddContactFriendFragment;
import obbetix.com.cn.business.AddFriendFragment;
import obbetix.com.cn.business.FriendsFragment;
import obbetix.com.cn.business.GroupInfoFragment;
import obbetix.com.cn.business.GroupListFragment;
import obbetix.com.cn.business.GroupSettingFragment;
import obbetix.com.cn.business.PersonalInfoFragment;
import obbetix.com.cn.business.PersonalInfoSettingFragment;
import obbetix.constant.Constant;

//业务模块集合Activity
public class BusinessActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set Fragment to show
		Bundle bundle = this.getIntent().getExtras();
		// The Intent must carry extras. getInt returns 0 when "type" is absent, and that reaches
		// the default branch unless one of the Constant values is 0.
		int type = bundle.getInt("type");
		switch (type) {
			case Constant.FRAGMENTTYPE_FRIENDS:
				FriendsFragment friendFrag = new FriendsFragment();
				this.setContentView(this,friendFrag,bundle);
				break;
			case Constant.FRAGMENTTYPE_PERSONAL_INFO:
				PersonalInfoFragment infoFrag = new PersonalInfoFragment();
				this.setContentView(this,infoFrag,bundle);
				
				break;
			case Constant.FRAGMENTTYPE_GROUPLIST:
				GroupListFragment groupFrag = new GroupListFragment();
				this.setContentView(this, groupFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_GROUPINFO:
				GroupInfoFragment groupInfo = new GroupInfoFragment();
				this.setContentView(this, groupInfo, bundle);
				break;
			case Constant.FRAGMENTTYPE_GROUPSETTING:
				GroupSettingFragment groupSetting = new GroupSettingFragment();
				this.setContentView(this, groupSetting, bundle);
				break;
			case Constant.FRAGMENTTYPE_Add_FRIEND:
				AddFriendFragment addFrag = new AddFriendFragment();
				this.setContentView(this, addFrag, bundle);
				break;
			case Constant.FRAGMENTTYPE_PERSONAL_INFO_SETTING:
				PersonalInfoSettingFragment infoSetting = new PersonalInfoSettingFragment();
				this.setContentView(this, infoSetting, bundle);
				break;
			case Constant.FRAGMENTTYPE_ADD_CONTACT_FRIEND:
				AddContactFriendFragment addContactFriend = new AddContactFriendFragment();
				this.setContentView(this, addContactFriend, bundle);
				break;
			// An unrecognised type creates no fragment, so the activity shows no content.
			default:
				break;
		}
	}
}
