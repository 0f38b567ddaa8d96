/*
 * Shows the signed-in user's name and phone, taken from the login reply kept in preferences under
 * "userData". It also routes three entries to the orders, feedback and terms screens. onCreateView
 * parses that stored JSON with UserDataBean and keeps the user in a field, because the feedback
 * click later sends the user's id. The tab relies on a login reply having been saved before it is
 * created.
 */
package cn.misano.happyfarm.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.UserDataBean;
import cn.misano.happyfarm.business.FeedbackActivity;
import cn.misano.happyfarm.business.OrderListActivity;
import cn.misano.happyfarm.business.WebViewActivity;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;

import com.google.gson.Gson;

/**
 * 我的：当前用户，以及订单、意见反馈、服务条款的入口
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {

    /**
     * Set on each view creation; onClick reads its id, so it must be in place before any click
     * arrives.
     */
    private UserDataBean.DataBean user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        String userData = SharedPreferencesUtils.getString(getActivity(), "userData", "");
        user = new Gson().fromJson(userData, UserDataBean.class).getData();
        TextView tv_personal_name = view.findViewById(R.id.tv_personal_name);
        TextView tv_personal_phone = view.findViewById(R.id.tv_personal_phone);
        tv_personal_name.setText(user.getUname());
        tv_personal_phone.setText(user.getPhone());
        view.findViewById(R.id.tv_personal_order).setOnClickListener(this);
        view.findViewById(R.id.tv_personal_feedback).setOnClickListener(this);
        view.findViewById(R.id.tv_personal_tiaokuan).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_personal_order: //我的订单
                startActivity(new Intent(getActivity(), OrderListActivity.class));
                break;
            case R.id.tv_personal_feedback: //意见反馈
                // The id travels as an int extra named "id".
                startActivity(new Intent(getActivity(), FeedbackActivity.class).putExtra("id", user.getId()));
                break;
            case R.id.tv_personal_tiaokuan: //服务条款
                // Uses the same WebViewActivity as the service tab, with the type extra choosing
                // the page.
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("type", "fuwutiaokuan"));
                break;
        }
    }
}
