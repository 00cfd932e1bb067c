/*
 * Shows the welcome screen with three buttons. Login and register reopen WelcomeActivity with type
 * 18 or 19. The third button opens MainActivity and closes the current activity.
 */
package obbetix.com.cn.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obbetix.base.BaseFragment;
import obbetix.com.cn.activity.WelcomeActivity;
import obbetix.com.cn.obbetix.MainActivity;
import obbetix.com.cn.obbetix.R;
import obbetix.constant.Constant;

public class WelcomeFragment extends BaseFragment implements View.OnClickListener
{

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        initSubViews(view);
        return view;
    }

    private void initSubViews(View view)
    {
        view.findViewById(R.id.welcome_login).setOnClickListener(this);
        view.findViewById(R.id.welcome_regist).setOnClickListener(this);
        // All three buttons share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.welcome_guangguang).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The intent and bundle are built for every click but are used only by the login and
        // register branches; the third builds its own intent.
        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        Bundle bundle = new Bundle();
        switch (v.getId())
        {
            case R.id.welcome_login:
                bundle.putInt("type", Constant.FRAGMENTTYPE_LOGIN);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.welcome_regist:
                bundle.putInt("type", Constant.FRAGMENTTYPE_REGIST);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.welcome_guangguang:
                Intent mainIntent = new Intent(getActivity(), MainActivity.class);
                // If MainActivity is already in the task, the activities above it are cleared
                // instead of a second copy being stacked.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                getActivity().finish();
                break;
        }
    }
}
