/*
 * Shows a list of shops fetched from the server: all shops, the shops of the category passed in
 * the "type" extra, or the shops matching text typed into the search box. onCreate reads the
 * extra, binds the views, shows a loading dialog and starts one of the two initial requests, while
 * the search button shows a new dialog and starts the text request. On reply code 100 the body is
 * parsed with Gson into ShopListBean, its data list is shuffled into the shared field list, and a
 * fresh ShopListAdapter reading that field is set on the ListView. Tapping a row opens
 * ShopPageActivity for that shop only when a stored "userData" string is non-empty.
 */
package cn.misano.happyfarm.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.ShopListBean;
import cn.misano.happyfarm.utils.DialogUtil;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.SuperUtils;
import cn.misano.happyfarm.utils.conf;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jyy.library.CharPortraitView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索商家
 */
public class SouSuoShopActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private LinearLayout ll_hard_sousuo;
    private EditText et_hard_input;
    private Button btn_hard_search;
    private ListView lv_shop_list;
    private ShopListBean shopListBean;
    /**
     * The shops shown on screen. It is replaced on each successful reply and read by position by
     * both the adapter and the item click listener, so its order after shuffling is the row order.
     */
    private List<ShopListBean.DataBean> list;
    /**
     * The most recently created loading dialog. Each call to loading() replaces it, so a callback
     * closes whichever dialog is current when it runs.
     */
    private DialogUtil loading;
    private TextView tv_shop_msg;
    /**
     * Value of the "type" extra: "all" loads every shop, and any other value is sent to searchShop
     * as the category.
     */
    private String type;
    private int category;
    /**
     * Counts the failed attempts of findShopListAll and is checked in its onError.
     */
    private int time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sou_suo_shop);

        //获取参数
        type = getIntent().getStringExtra("type");
        initView();
        //默认查询所有商家
        et_hard_input.setHint("搜搜你要的商家");
        // The dialog is shown before the request starts and closed once the answer arrives, or
        // once the request has failed for good.
        loading();
        // A missing "type" extra leaves type null, and this call would then throw a
        // NullPointerException, so callers must always pass it.
        if (type.equals("all")) {
            findShopListAll();
        } else {
            //查询商家
            searchShop(type);
        }


        //每个商家的点击查看
        lv_shop_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored "userData" string serves as the login check: an empty string, which
                // is also the default when the key is absent, means not logged in.
                String userdatastr = SharedPreferencesUtils.getString(SouSuoShopActivity.this, "userData", "");
                if (!"".equals(userdatastr)) {
                    //已经登录
                    ShopListBean.DataBean shopBean = list.get(position);

                    Intent intent = new Intent(SouSuoShopActivity.this, ShopPageActivity.class);
                    intent.putExtra("type", "index_shop");
                    // This putExtra overload only accepts Serializable or Parcelable values, so
                    // DataBean is one of them.
                    intent.putExtra("shopBean", shopBean);
                    startActivity(intent);
                } else {
                    SuperUtils.showToast(SouSuoShopActivity.this, "您还没有登录，请登录后查看");
                }
            }
        });
    }

    /**
     * 加载中
     */
    private void loading() {
        loading = new DialogUtil(this);
        // Reuses the shared loading dialog layout and replaces its text view's label for this
        // screen.
        View view = loading.showMiddleDialog(R.layout.layout_loading_dialog);
        TextView textView = view.findViewById(R.id.tv_tijiao_text);
        textView.setText("搜索中...");

    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_hard_bank = findViewById(R.id.iv_hard_bank);
        tv_hard_title = findViewById(R.id.tv_hard_title);
        ll_hard_sousuo = findViewById(R.id.ll_hard_sousuo);
        et_hard_input = findViewById(R.id.et_hard_input);
        btn_hard_search = findViewById(R.id.btn_hard_search);
        tv_shop_msg = findViewById(R.id.tv_shop_msg);
        lv_shop_list = findViewById(R.id.lv_shop_list);


        //设置监听
        iv_hard_bank.setOnClickListener(this);
        btn_hard_search.setOnClickListener(this);

        //处理控件显示
        tv_hard_title.setVisibility(View.GONE);
        ll_hard_sousuo.setVisibility(View.VISIBLE);

        //输入框的键盘发送和回车动作
        et_hard_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A send action or Enter key is consumed by returning true, but no search is
                // started here, so only the button calls searchInput.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 查询所有的商家
     */
    private void findShopListAll() {


        // Posts a fixed status filter and the stored "location" value, falling back to a fixed
        // string when none is stored. tag(this) ties the request to this activity so it can be
        // cancelled by tag.
        OkGo.<String>post(conf.findShopAll)
                .tag(this)
                .params("guanli", "已上线")
                .params("location", SharedPreferencesUtils.getString(this, "location", "定位失败"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // The body is parsed twice, first with JSONObject to read code and
                            // message and then with Gson for the full bean. The message is shown
                            // in tv_shop_msg whatever the code.
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            tv_shop_msg.setText(message);
                            if (code == 100) {
                                shopListBean = new Gson().fromJson(response.body(), ShopListBean.class);

                                //获取商家列表
                                list = shopListBean.getData();
                                //随机排序
                                Collections.shuffle(list);
                                //适配器
                                lv_shop_list.setAdapter(new ShopListAdapter());
                            } else {
                                SuperUtils.showToast(getApplicationContext(), message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after both code branches and after a parse failure, so the
                        // dialog closes for any reply that arrives.
                        loading.closemiddleDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Up to three retries after the first attempt; time is never reset, so later loads
                        // get no retries once the count reaches 3. The last failure closes the dialog.
                        if (3 != time) {
                            // Trace: the first failure raises time from 0 to 1 and sends again,
                            // and so on, until the failure seen with time at 3 closes the dialog,
                            // giving at most four requests. Retries reuse the same dialog because
                            // loading() is not called again.
                            time++;
                            findShopListAll();
                        } else {
                            loading.closemiddleDialog();
                        }
                    }
                });
    }

    /**
     * 查询商家
     *
     * @param shopType
     */
    private void searchShop(String shopType) {

        // Sends the category as "leibie"; the reply code then selects a branch below.
        OkGo.<String>post(conf.souShop)
                .tag(this)
                .params("leibie", shopType)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            tv_shop_msg.setText(message);
                            if (code == 100) {
                                shopListBean = new Gson().fromJson(response.body(), ShopListBean.class);

                                //获取商家列表
                                list = shopListBean.getData();
                                //随机排序
                                Collections.shuffle(list);
                                //适配器
                                lv_shop_list.setAdapter(new ShopListAdapter());
                            } else if (code == 101) {
                                //没有该类型的商家
                            } else if (code == 110) {
                                //输入错误
                                SuperUtils.showToast(getApplicationContext(), message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        loading.closemiddleDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Unlike findShopListAll there is no retry here; a failure only closes the
                        // dialog.
                        loading.closemiddleDialog();
                    }
                });
    }

    /**
     * 查询商家根据输入
     *
     * @param inputCx
     */
    private void searchInput(String inputCx) {

        // Sends the trimmed box text as "input", even when it is empty.
        OkGo.<String>post(conf.souInput)
                .tag(this)
                .params("input", inputCx)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            tv_shop_msg.setText(message);
                            if (code == 100) {
                                shopListBean = new Gson().fromJson(response.body(), ShopListBean.class);

                                //获取商家列表
                                list = shopListBean.getData();
                                //随机排序
                                Collections.shuffle(list);
                                //适配器
                                lv_shop_list.setAdapter(new ShopListAdapter());
                            } else {
                                SuperUtils.showToast(getApplicationContext(), message);
                            }
                            loading.closemiddleDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading.closemiddleDialog();
                        }
                        loading.closemiddleDialog();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loading.closemiddleDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hard_bank:
                finish();
                break;
            case R.id.btn_hard_search:
                // loading() replaces the dialog field before the request starts, so this search's
                // callback closes the dialog shown here.
                loading();
                searchInput(et_hard_input.getText().toString().trim());
                break;
        }
    }

    /**
     * 商家适配器
     */
    private class ShopListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's list at call time; the adapter is only set after list is
            // assigned, so it is non-null here.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; the click listener reads shops from list
            // by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The child views are looked up once per newly inflated row and kept in a ViewHolder
            // stored in the row's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the item root's layout parameters are not
                // applied from the ListView.
                convertView = LayoutInflater.from(SouSuoShopActivity.this).inflate(R.layout.shop_list_item, null);
                holder.cv_portrait = convertView.findViewById(R.id.cv_portrait);
                holder.tv_shop_item_mingcheng = convertView.findViewById(R.id.tv_shop_item_mingcheng);
                holder.tv_farm_item_leixing = convertView.findViewById(R.id.tv_farm_item_leixing);
                holder.tv_farm_item_leibie = convertView.findViewById(R.id.tv_farm_item_leibie);
                holder.iv_shop_item_xingji = convertView.findViewById(R.id.iv_shop_item_xingji);
                holder.tv_shop_item_haopinglv = convertView.findViewById(R.id.tv_shop_item_haopinglv);
                holder.tv_shop_item_diqu = convertView.findViewById(R.id.tv_shop_item_diqu);
                holder.iv_shop_item_zhaopai = convertView.findViewById(R.id.iv_shop_item_zhaopai);
                holder.tv_shop_item_zyyewu = convertView.findViewById(R.id.tv_shop_item_zyyewu);
                holder.tv_shop_item_address = convertView.findViewById(R.id.tv_shop_item_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //加载照片
            Glide.with(getApplicationContext())
                    .load(list.get(position).getZhaopaiurl())
                    .into(holder.iv_shop_item_zhaopai);

            //设置图片
            holder.cv_portrait.setContent(list.get(position).getMingcheng())
                    .setHead(true);

            holder.tv_shop_item_mingcheng.setText(list.get(position).getMingcheng());
            holder.tv_farm_item_leixing.setText(list.get(position).getLeixing());
            holder.tv_farm_item_leibie.setText(list.get(position).getLeibie());
            holder.tv_shop_item_diqu.setText(list.get(position).getDiqu());
            holder.tv_shop_item_zyyewu.setText(list.get(position).getZhuyyewu());
            holder.tv_shop_item_address.setText(list.get(position).getAddress());
            return convertView;
        }

        /**
         * Child view references for one row, kept in the row's tag and reused whenever that row
         * view is recycled.
         */
        class ViewHolder {
            CharPortraitView cv_portrait;
            TextView tv_shop_item_mingcheng;
            TextView tv_farm_item_leixing;
            TextView tv_farm_item_leibie;
            ImageView iv_shop_item_xingji;
            TextView tv_shop_item_haopinglv;
            TextView tv_shop_item_diqu;
            ImageView iv_shop_item_photo;
            ImageView iv_shop_item_zhaopai;
            TextView tv_shop_item_zyyewu;
            TextView tv_shop_item_address;
        }
    }

}
