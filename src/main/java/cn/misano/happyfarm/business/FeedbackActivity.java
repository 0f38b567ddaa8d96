/*
 * Lists a user's feedback entries and lets the user add or delete one. onCreate parses the stored
 * "userData" JSON into data and then loads the list for the "id" extra. The load, delete and
 * insert requests each post to an endpoint from conf. On code 100, each replaces the shared list
 * field with the server's returned data and rebuilds FeedbackAdapter. The long-click handler
 * indexes into that same list. Adding goes through getFeedbank, which validates input, then
 * loading, then submitFeedback, whose callbacks close the loading dialog.
 */
package cn.misano.happyfarm.business;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.adapter.FeedbackAdapter;
import cn.misano.happyfarm.bean.FeedbackBean;
import cn.misano.happyfarm.bean.UserDataBean;
import cn.misano.happyfarm.utils.DialogUtil;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.SuperUtils;
import cn.misano.happyfarm.utils.conf;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private TextView tv_hard_bianji;
    private LinearLayout ll_feed_model;
    private EditText et_feed_title;
    private EditText et_feed_content;
    private EditText et_feed_phone;
    private Button btn_feed_submit;
    private ListView lv_feed_list;
    private List<FeedbackBean.DataBean> list;
    private DialogUtil loading;
    private UserDataBean.DataBean data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The "id" extra defaults to 0 and is sent as the userid when the list is loaded.
        int userid = getIntent().getIntExtra("id", 0);
        String userData = SharedPreferencesUtils.getString(this, "userData", "");
        // Expects a stored user record, since getData() is called on the parsed result directly.
        UserDataBean userDataBean = new Gson().fromJson(userData, UserDataBean.class);
        data = userDataBean.getData();
        initView();
        findFeedbank(userid);
    }

    /**
     * The dialog is kept in the loading field so the submitFeedback callbacks can close it later.
     */
    private void loading() {
        loading = new DialogUtil(this);
        View inflate = loading.showMiddleDialog(R.layout.layout_loading_dialog);
        TextView tv_tijiao_text = inflate.findViewById(R.id.tv_tijiao_text);
        tv_tijiao_text.setText("提交中...");
    }

    private void initView() {
        iv_hard_bank = findViewById(R.id.iv_hard_bank);
        tv_hard_title = findViewById(R.id.tv_hard_title);
        tv_hard_bianji = findViewById(R.id.tv_hard_bianji);
        tv_hard_bianji.setVisibility(View.VISIBLE);
        tv_hard_bianji.setText("添加反馈");
        tv_hard_title.setText("意见反馈");
        ll_feed_model = findViewById(R.id.ll_feed_model);
        et_feed_title = findViewById(R.id.et_feed_title);
        et_feed_content = findViewById(R.id.et_feed_content);
        et_feed_phone = findViewById(R.id.et_feed_phone);
        btn_feed_submit = findViewById(R.id.btn_feed_submit);
        lv_feed_list = findViewById(R.id.lv_feed_list);
        iv_hard_bank.setOnClickListener(this);
        tv_hard_bianji.setOnClickListener(this);
        btn_feed_submit.setOnClickListener(this);
        // Long-pressing a row deletes the entry at that position in list. list is only set after a
        // successful load, insert or delete.
        lv_feed_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                deleteFeedbankByid(list.get(i).getId(), list.get(i).getUserid());
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    private void deleteFeedbankByid(final int id, int userid) {
        OkGo.<String>post(conf.deleteFeedbankByid).tag(this)
                .params("id", id)
                .params("userid", userid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // optInt returns 0 when "code" is missing, so a reply without a code is
                            // treated as a failure.
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            // On success the delete reply carries the remaining entries, which replace the
                            // list. The server message is shown in every parsed case.
                            if (code == 100) {
                                FeedbackBean feedbackBean = new Gson().fromJson(response.body(), FeedbackBean.class);
                                list = feedbackBean.getData();
                                lv_feed_list.setAdapter(new FeedbackAdapter(list));
                            }
                            SuperUtils.showToast(FeedbackActivity.this, message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private void findFeedbank(int id) {
        OkGo.<String>post(conf.findFeedbank).tag(this)
                .params("userid", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            // Unlike delete, the initial load shows the server message only on failure.
                            if (code == 100) {
                                FeedbackBean feedbackBean = new Gson().fromJson(response.body(), FeedbackBean.class);
                                list = feedbackBean.getData();
                                lv_feed_list.setAdapter(new FeedbackAdapter(list));
                            } else {
                                SuperUtils.showToast(FeedbackActivity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_hard_bank:
                this.finish();
                break;
            case R.id.tv_hard_bianji:
                // Toggles the add form between GONE and VISIBLE; any other visibility state is
                // left as it is.
                int visibility = ll_feed_model.getVisibility();
                if (visibility == View.GONE) {
                    ll_feed_model.setVisibility(View.VISIBLE);
                } else if (visibility == View.VISIBLE) {
                    ll_feed_model.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_feed_submit:
                getFeedbank();
                break;
        }
    }

    private void getFeedbank() {
        String title = et_feed_title.getText().toString().trim();
        String content = et_feed_content.getText().toString().trim();
        String phone = et_feed_phone.getText().toString().trim();
        // Title and content are required after trimming. An empty contact field falls back to the
        // stored user phone, so the request always has a value for it.
        if (title.isEmpty()) {
            SuperUtils.showToast(this, "请输入要反馈的信息标题！");
            return;
        }
        if (content.isEmpty()) {
            SuperUtils.showToast(this, "请输入要反馈的信息描述！");
            return;
        }
        if (phone.isEmpty()) {
            phone = data.getPhone();
        }
        loading();
        submitFeedback(title, content, phone);
    }

    private void submitFeedback(String title, String content, String phone) {
        HttpParams params = new HttpParams();
        // The user's stored phone goes under "phone", and the entered contact value, or its
        // fallback, goes under "email".
        params.put("userid", data.getId());
        params.put("title", title);
        params.put("content", content);
        params.put("phone", data.getPhone());
        params.put("email", phone);
        params.put("uname", data.getUname());
        OkGo.<String>post(conf.insertFeedback).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    // On success the form is hidden and the list is rebuilt from the entries
                    // returned with the reply.
                    if (code == 100) {
                        ll_feed_model.setVisibility(View.GONE);
                        FeedbackBean feedbackBean = new Gson().fromJson(response.body(), FeedbackBean.class);
                        list = feedbackBean.getData();
                        lv_feed_list.setAdapter(new FeedbackAdapter(list));
                    }
                    // The loading dialog is closed on both success and server-side failure before
                    // the message is shown.
                    loading.closemiddleDialog();
                    SuperUtils.showToast(FeedbackActivity.this, message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.closemiddleDialog();
                    SuperUtils.showToast(FeedbackActivity.this, "网络不给力，请稍后重试！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loading.closemiddleDialog();
                SuperUtils.showToast(FeedbackActivity.this, "网络不给力，请稍后重试！");
            }
        });
    }

}
