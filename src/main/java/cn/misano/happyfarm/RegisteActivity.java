/*
 * Registers a user by posting the entered phone number, password, optional contact name and
 * address to the registration endpoint. The form returns to the login screen when the server
 * accepts it. Clicks go through onClick: the back arrow calls toLogin, and the submit button calls
 * getData. getData validates the input, opens a loading dialog through loading(), and only then
 * calls registe. The dialog is kept in a field because the asynchronous OkGo callbacks close it
 * later, so loading() must run before registe starts the request. Both the success and error
 * callbacks show a toast and close that dialog.
 */
package cn.misano.happyfarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.misano.happyfarm.utils.DialogUtil;
import cn.misano.happyfarm.utils.SuperUtils;
import cn.misano.happyfarm.utils.conf;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号和密码必填，联系人和地址选填；注册成功回到登录界面。
 */
public class RegisteActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private EditText et_reg_phone, et_reg_password, et_reg_name, et_reg_address;
    private Button btn_reg_submit;
    /**
     * Created anew by loading() on each accepted submission and closed from the network callbacks;
     * it stays null until the first submission.
     */
    private DialogUtil loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe);
        initView();
    }

    //初始化
    private void initView() {
        iv_hard_bank = findViewById(R.id.iv_hard_bank);
        tv_hard_title = findViewById(R.id.tv_hard_title);
        et_reg_phone = findViewById(R.id.et_reg_phone);
        et_reg_password = findViewById(R.id.et_reg_password);
        et_reg_name = findViewById(R.id.et_reg_name);
        et_reg_address = findViewById(R.id.et_reg_address);
        btn_reg_submit = findViewById(R.id.btn_reg_submit);
        tv_hard_title.setText("注册");
        iv_hard_bank.setOnClickListener(this);
        btn_reg_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hard_bank: //返回登录
                toLogin();
                break;
            case R.id.btn_reg_submit: //注册
                getData();
                break;
        }
    }

    //登录界面已经关闭，重新打开它
    private void toLogin() {
        // finish() removes this form from the back stack, so pressing back on the login screen
        // does not return here.
        startActivity(new Intent(RegisteActivity.this, LoginActivity.class));
        finish();
    }

    private void loading() {
        loading = new DialogUtil(RegisteActivity.this);
        View view = loading.showMiddleDialog(R.layout.layout_loading_dialog);
        TextView textView = view.findViewById(R.id.tv_tijiao_text);
        textView.setText("注册中...");
    }

    //获取数据
    private void getData() {
        // Both values are trimmed, so input made only of spaces counts as empty; for example "  "
        // becomes "" and triggers the phone-number toast.
        String phone = et_reg_phone.getText().toString().trim();
        String pwd = et_reg_password.getText().toString().trim();
        if ("".equals(phone)) {
            SuperUtils.showToast(RegisteActivity.this, "请输入您的手机号");
        } else if ("".equals(pwd)) {
            SuperUtils.showToast(RegisteActivity.this, "请输入登录密码");
        } else {
            loading();
            // Name and address are sent even when empty; only phone and password are required.
            registe(phone, pwd, et_reg_name.getText().toString().trim(), et_reg_address.getText().toString().trim());
        }
    }

    //注册
    private void registe(String phone, String pwd, String name, String address) {
        // The request is tagged with this activity in OkGo. The key xingming carries the contact
        // name field.
        OkGo.<String>post(conf.registe).tag(this)
                .params("phone", phone)
                .params("pwd", pwd)
                .params("xingming", name)
                .params("address", address)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // The server's message is shown for every reply that parses, accepted
                            // or not; only code 100 counts as success and leads back to login.
                            int code = object.getInt("code");
                            SuperUtils.showToast(getApplicationContext(), object.getString("message"));
                            if (code == 100) {
                                toLogin();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks code or message, ends here
                            // with no toast. The dialog is still closed because the close call
                            // sits after the try block.
                            e.printStackTrace();
                        }
                        loading.closemiddleDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Any transport or HTTP failure shows this fixed text instead of a server
                        // message.
                        SuperUtils.showToast(getApplicationContext(), "网络错误，请稍后重试！");
                        loading.closemiddleDialog();
                    }
                });
    }
}
