/*
 * Shows an order confirmation screen for one product and can submit it as a cash-on-delivery
 * order. onCreate reads the quantity, total price and product bean from the launching Intent and
 * the user's stored profile JSON. initView then binds the widgets and registers this activity as
 * their click listener, and setOrderData fills them and chooses which payment options are visible.
 * onClick routes the submit button by which radio button is checked; only the cash-on-delivery
 * path calls loading() and then zhifuOrder(), which POSTs the order and closes the dialog in its
 * callbacks. Requests are tagged with the activity so onDestroy can cancel them.
 */
package cn.misano.happyfarm.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.bean.UserDataBean;
import cn.misano.happyfarm.utils.DialogUtil;
import cn.misano.happyfarm.utils.RoundImageView;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.SuperUtils;
import cn.misano.happyfarm.utils.conf;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付页面
 */
public class ZhiFuOrderActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Product being ordered, passed in as a Serializable extra under "dataBean"; its fields supply
     * both the on-screen details and most request parameters.
     */
    private CropsListBean.DataBean dataBean;
    private UserDataBean userDataBean;
    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private RoundImageView iv_zhifu_crops_img;
    private TextView tv_zhifu_uname;
    private TextView tv_zhifu_phone;
    private TextView tv_zhifu_address;
    private TextView tv_zhifu_shopname;
    private TextView tv_zhifu_crops_title;
    private TextView tv_zhifu_crops_miaoshu;
    private TextView tv_zhifu_crops_money;
    private TextView tv_zhifu_crops_zhifushuliang;
    private RadioButton rb_zhifu_yuezhifu;
    private RadioButton rb_zhifu_weixinzhifu;
    private RadioButton rb_zhifu_zhifubao;
    private TextView tv_zhifu_crops_shiji_money;
    private Button btn_zhifu_order;
    /**
     * Quantity from the "sum" extra, defaulting to 0; shown on screen and sent as zhifusum.
     */
    private int sum;
    /**
     * Total to pay from the "money" extra; it is displayed and sent through string concatenation,
     * so a value of 12.5 becomes "12.5" and the 0.00 default becomes "0.0".
     */
    private Double money;
    private int amount;
    private RadioButton rb_zhifu_hdfk;
    private RadioButton rb_zhifu_jifenzhifu;
    private int productID;
    private String openid;
    private int number;
    /**
     * Payment method label sent as the zhifufangshi parameter; assigned in onClick just before
     * zhifuOrder reads it.
     */
    private String zhifufangshi;
    /**
     * Loading dialog created by loading() and closed by both request callbacks, so it must exist
     * before zhifuOrder runs.
     */
    private DialogUtil loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_fu_order);
        /** 获取传递过来的订单信息*/
        sum = getIntent().getIntExtra("sum", 0);
        money = getIntent().getDoubleExtra("money", 0.00);
        dataBean = (CropsListBean.DataBean) getIntent().getSerializableExtra("dataBean");

        /** 获取当前用户信息*/
        String user = SharedPreferencesUtils.getString(this, "userData", "");
        Gson gson = new Gson();
        // Profile JSON saved under "userData"; this parsed copy goes into the field, while
        // setOrderData parses its own copy for display.
        userDataBean = gson.fromJson(user, UserDataBean.class);

        /** 控件初始化*/
        initView();

        /** 传递过来的参数数值*/
        setOrderData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_hard_bank = findViewById(R.id.iv_hard_bank);//返回按钮
        iv_zhifu_crops_img = findViewById(R.id.iv_zhifu_crops_img);//商品图片
        iv_zhifu_crops_img.setType(RoundImageView.TYPE_ROUND);
        tv_hard_title = findViewById(R.id.tv_hard_title);//标题
        tv_zhifu_uname = findViewById(R.id.tv_zhifu_uname);//联系人
        tv_zhifu_phone = findViewById(R.id.tv_zhifu_phone);//联系电话
        tv_zhifu_address = findViewById(R.id.tv_zhifu_address);//地址
        tv_zhifu_shopname = findViewById(R.id.tv_zhifu_shopname);//商家名称
        tv_zhifu_crops_title = findViewById(R.id.tv_zhifu_crops_title);//商品名称
        tv_zhifu_crops_miaoshu = findViewById(R.id.tv_zhifu_crops_miaoshu);//商品简介
        tv_zhifu_crops_money = findViewById(R.id.tv_zhifu_crops_money);//商品定价
        tv_zhifu_crops_zhifushuliang = findViewById(R.id.tv_zhifu_crops_zhifushuliang);//支付数量
        rb_zhifu_yuezhifu = findViewById(R.id.rb_zhifu_yuezhifu);//余额支付
        rb_zhifu_weixinzhifu = findViewById(R.id.rb_zhifu_weixinzhifu);//微信支付
        rb_zhifu_zhifubao = findViewById(R.id.rb_zhifu_zhifubao);//支付宝
        rb_zhifu_hdfk = findViewById(R.id.rb_zhifu_hdfk);//货到付款
        rb_zhifu_jifenzhifu = findViewById(R.id.rb_zhifu_jifenzhifu);//积分支付
        tv_zhifu_crops_shiji_money = findViewById(R.id.tv_zhifu_crops_shiji_money);//支付金额
        btn_zhifu_order = findViewById(R.id.btn_zhifu_order);//支付按钮

        // Every listener is this activity, so onClick tells the sources apart by view id.
        iv_hard_bank.setOnClickListener(this);
        rb_zhifu_yuezhifu.setOnClickListener(this);
        rb_zhifu_weixinzhifu.setOnClickListener(this);
        rb_zhifu_zhifubao.setOnClickListener(this);
        rb_zhifu_hdfk.setOnClickListener(this);
        rb_zhifu_jifenzhifu = findViewById(R.id.rb_zhifu_jifenzhifu);
        btn_zhifu_order.setOnClickListener(this);
        rb_zhifu_jifenzhifu.setOnClickListener(this);
    }

    /**
     * 将传递过来的数据显示到界面
     */
    private void setOrderData() {
        String user = SharedPreferencesUtils.getString(this, "userData", "");
        Gson gson = new Gson();
        UserDataBean userDataBean = gson.fromJson(user, UserDataBean.class);
        // Contact name, phone and address come from the nested data object of the stored profile.
        tv_zhifu_uname.setText("联系人：" + userDataBean.getData().getXingming());
        tv_zhifu_phone.setText(userDataBean.getData().getPhone());
        tv_zhifu_address.setText("地   址：" + userDataBean.getData().getAddress());

        Glide.with(this).load(dataBean.getImgurl()).into(iv_zhifu_crops_img);
        tv_hard_title.setText("确认订单");
        tv_zhifu_shopname.setText(dataBean.getShopname());//商家名称
        tv_zhifu_crops_title.setText(dataBean.getBiaoti());//商品名称
        tv_zhifu_crops_miaoshu.setText(dataBean.getMiaoshu());//商品简介
        tv_zhifu_crops_money.setText(dataBean.getMoney() + "");//商品定价
        tv_zhifu_crops_zhifushuliang.setText(sum+"");//支付数量
        tv_zhifu_crops_shiji_money.setText(money + "");//支付金额
        // For items in the points-gift category, cash on delivery and balance payment are hidden
        // and points payment is shown; any other category shows those two and hides points. WeChat
        // and Alipay keep their layout visibility in both cases.
        if (dataBean.getLeibie().equals("积分礼品")) {
            rb_zhifu_hdfk.setVisibility(View.GONE);//货到付款
            rb_zhifu_yuezhifu.setVisibility(View.GONE);//余额支付
            rb_zhifu_jifenzhifu.setVisibility(View.VISIBLE);
        }else {
            rb_zhifu_hdfk.setVisibility(View.VISIBLE);//货到付款
            rb_zhifu_yuezhifu.setVisibility(View.VISIBLE);//余额支付
            rb_zhifu_jifenzhifu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back image, the submit button and the points radio button have cases; clicks on
        // the other radio buttons change nothing here beyond their own checked state.
        switch (view.getId()) {
            case R.id.iv_hard_bank:
                finish();
                break;
            case R.id.btn_zhifu_order:
                // Checks run in the order balance, cash on delivery, points. The balance and
                // points branches only show a refusal toast and send no request, and if WeChat or
                // Alipay is checked nothing happens.
                if (rb_zhifu_yuezhifu.isChecked()) {
                    SuperUtils.showToast(ZhiFuOrderActivity.this,"余额不足！");
                }else if (rb_zhifu_hdfk.isChecked()){
                    // loading() must run before zhifuOrder because both callbacks close the dialog
                    // it creates, and zhifufangshi must be set before the parameters are built.
                    loading();
                    zhifufangshi = "货到付款";
                    zhifuOrder();//支付订单
                }else if (rb_zhifu_jifenzhifu.isChecked()){
                    SuperUtils.showToast(ZhiFuOrderActivity.this, "积分不足，继续加油哦！");
                }
                break;
            case R.id.rb_zhifu_jifenzhifu:
                rb_zhifu_jifenzhifu.setChecked(true);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every OkGo request tagged with this activity, as zhifuOrder's is, so its
        // callbacks do not start activities or close the dialog after destruction.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * 提交加载动画
     */
    private void loading() {
        // A new dialog is built on every call and replaces the field, so only the latest one can
        // be closed through it.
        loading = new DialogUtil(this);
        final TextView textView = loading.showMiddleDialog(R.layout.layout_loading_dialog).findViewById(R.id.tv_tijiao_text);
        textView.setText("提交中...");
    }

    /**
     * 支付订单
     */
    private void zhifuOrder() {
        HttpParams params = new HttpParams();
        // User id comes from preferences under "userid"; numeric product fields are turned into
        // strings by concatenation.
        params.put("userid",SharedPreferencesUtils.getString(ZhiFuOrderActivity.this, "userid",""));
        params.put("shopid",dataBean.getShopid()+"");
        params.put("cropsid",dataBean.getId()+"");
        params.put("cropsimg",dataBean.getImgurl());
        params.put("shopname",dataBean.getShopname());
        params.put("cropsname",dataBean.getBiaoti());
        params.put("cropsmiaoshu",dataBean.getMiaoshu());
        params.put("cropsmoney",dataBean.getMoney()+"");
        params.put("zhifumoney",money+"");
        params.put("zhifusum",sum+"");
        params.put("fangshi",dataBean.getFangshi());
        params.put("diqu",dataBean.getDiqu());
        // Every new order is sent with its remark and status fixed to awaiting merchant
        // confirmation.
        params.put("beizhu","待商家确认：");
        params.put("zhuangtai","待商家确认");
        params.put("zhifufangshi",zhifufangshi);
        OkGo.<String>post(conf.zhifuOrder)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // getString throws if "message" is absent, which sends even a code-100
                            // reply into the catch branch and skips navigation.
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            // Code 100 opens the order list and finishes this screen; codes 101
                            // and 110 show the server's message; any other code gives no feedback.
                            if(code == 100){
                                Intent intent = new Intent(ZhiFuOrderActivity.this,OrderListActivity.class);//跳转到订单列表界面
                                startActivity(intent);
                                finish();
                            }else if (code == 101) {
                                SuperUtils.showToast(getApplicationContext(),message);
                            }else if (code == 110) {
                                SuperUtils.showToast(getApplicationContext(),message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or that lacks "code" or "message", is
                            // reported to the user as a network error.
                            SuperUtils.showToast(getApplicationContext(),"网络错误，请稍后重试！");
                        }
                        // Runs after every branch, including a parse failure, so the dialog closes
                        // whenever a response arrives.
                        loading.closemiddleDialog();//支付完成关闭加载提示框
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure the message is only printed to standard output; the user sees
                        // no toast, just the dialog closing.
                        System.out.println(response.message());
                        loading.closemiddleDialog();//关闭加载提示框
                    }
                });
    }

}
