/*
 * Signs a user in by phone number and password, and sends them straight to MainActivity if a saved
 * login is already present. A tap on the start button runs getData, which checks the inputs and
 * opens a loading dialog, then logining, which posts the credentials. A successful reply is
 * written to SharedPreferences under "userData" and "userid". It then starts MainActivity,
 * requests the user's shop through findShopByUserID, and finishes this screen. The "loading" field
 * must be set by loading() before logining runs, because both response callbacks close that
 * dialog.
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

import cn.misano.happyfarm.bean.ShopDataBean;
import cn.misano.happyfarm.bean.UserDataBean;
import cn.misano.happyfarm.utils.DialogUtil;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.SuperUtils;
import cn.misano.happyfarm.utils.conf;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{

    private Button btn_login_start;
    private EditText et_login_phone,et_login_password;
    private TextView tv_login_reg;
    private ImageView iv_login_bank;
    private TextView tv_login_message;
    private DialogUtil loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Views are bound before the saved-login check, so the layout is complete even when the
        // activity redirects at once.
        initView();

        // Any non-empty "userData" counts as logged in.
        String userData = SharedPreferencesUtils.getString(LoginActivity.this, "userData", "");
        if (!"".equals(userData)){
            startActivity(new Intent(getApplicationContext(),MainActivity.class));
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // does not return here.
            finish();
        }
    }

    private void loading() {
        // Each call builds a new DialogUtil and replaces the field, so closemiddleDialog acts on
        // the dialog from the most recent attempt.
        loading = new DialogUtil(LoginActivity.this);
        View view = loading.showMiddleDialog(R.layout.layout_loading_dialog);
        TextView textView = view.findViewById(R.id.tv_tijiao_text);
        textView.setText("登录中...");
    }

    //初始化
    private void initView(){
        btn_login_start = findViewById(R.id.btn_login_start);
        et_login_phone = findViewById(R.id.et_login_phone);
        et_login_password = findViewById(R.id.et_login_password);
        tv_login_reg = findViewById(R.id.tv_login_reg);
        iv_login_bank = findViewById(R.id.iv_login_bank);
        tv_login_message = findViewById(R.id.tv_login_message);
        //点击事件
        btn_login_start.setOnClickListener(this);
        tv_login_reg.setOnClickListener(this);
        iv_login_bank.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login_start: //开始
                getData();
                break;
            case R.id.tv_login_reg: //注册
                startActivity(new Intent(LoginActivity.this,RegisteActivity.class));
                finish();
                break;
            case R.id.iv_login_bank: //退出
                finish();
                break;
        }
    }

    //获取数据
    private void getData(){
        // Input is trimmed first, so an entry of only spaces counts as empty and is rejected.
        String phone = et_login_phone.getText().toString().trim();
        String pwd = et_login_password.getText().toString().trim();
        // Phone is checked before password, so with both fields blank only the phone prompt
        // appears and no request is sent.
        if ("".equals(phone)){
            SuperUtils.showToast(LoginActivity.this,"请输入您的手机号");
        }else{
            if ("".equals(pwd)){
                SuperUtils.showToast(LoginActivity.this,"请输入登录密码");
            }else{
                loading();
                logining(phone,pwd);
            }
        }
    }

    //登录
    private void logining(final String phone, final String pwd){
        // The server gets "phone" and "pwd" as POST parameters, and the request is tagged with
        // this activity.
        OkGo.<String>post(conf.login).tag(this).params("phone", phone).params("pwd", pwd).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    String message = object.getString("message");
                    // Only code 100 counts as success; for any other code the server's message
                    // goes to both a toast and the on-screen label.
                    if (code == 100){
                        SuperUtils.showToast(getApplicationContext(),message);
                        Gson gson = new Gson();
                        UserDataBean userData = gson.fromJson(response.body(), UserDataBean.class);
                        final int userid = userData.getData().getId();
                        // The raw response body is stored as it is, and that is the non-empty
                        // "userData" value onCreate checks on the next launch.
                        SharedPreferencesUtils.putString(getApplicationContext(),"userData",response.body());
                        SharedPreferencesUtils.putString(getApplicationContext(),"userid",userid+"");
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        // The thread only enqueues the shop request; its reply arrives later
                        // through OkGo's callback, possibly after this activity has finished.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                findShopByUserID(userid);
                            }
                        }).start();

                        finish();
                    }else{
                        SuperUtils.showToast(getApplicationContext(),message);
                        tv_login_message.setText(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SuperUtils.showToast(getApplicationContext(),"网络错误，请稍后重试！");
                }
                // Runs after both the success and the failure branch, so the dialog closes whether
                // or not the login was accepted.
                loading.closemiddleDialog();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                SuperUtils.showToast(getApplicationContext(),"网络错误，请稍后重试！");
                loading.closemiddleDialog();
            }
        });
    }

    //根据用户ID查询商铺信息
    private void findShopByUserID(int userID){
        // The user id is sent as a decimal string, for example 42 becomes "42".
        OkGo.<String>post(conf.findshopbyuserid).tag(this).params("userid", userID+"").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    // Keys are written only on code 100; any other code or a parse error leaves
                    // "shopData" and "shopid" as they were.
                    if (code == 100){
                        Gson gson = new Gson();
                        ShopDataBean shopData = gson.fromJson(response.body(), ShopDataBean.class);
                        SharedPreferencesUtils.putString(getApplicationContext(),"shopData",response.body());
                        SharedPreferencesUtils.putString(getApplicationContext(),"shopid",shopData.getData().getId()+"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

}
