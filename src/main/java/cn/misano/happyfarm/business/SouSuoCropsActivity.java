/*
 * Screen that searches listings by keyword and shows the results in a shuffled grid. It can open
 * with a list already handed over by the caller, or with only a message. The search button and
 * five preset text views all send their trimmed text to searchInput, which posts it to the server,
 * shows the returned message, and on code 100 replaces the shared list and rebuilds the adapter.
 * The list field is shared by CropsAdapter, which draws the cells, and by the item click listener,
 * which opens the detail screen only when saved user data exists.
 */
package cn.misano.happyfarm.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.utils.DialogUtil;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.SuperUtils;
import cn.misano.happyfarm.utils.ZQImageViewRoundOval;
import cn.misano.happyfarm.utils.conf;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SouSuoCropsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private LinearLayout ll_hard_sousuo;
    private EditText et_hard_input;
    private Button btn_hard_search;
    /**
     * Category entries; each one opens SouSuoShopActivity with its own type string instead of
     * searching here.
     */
    private TextView tv_sou_nong,tv_sou_mu,tv_sou_nongji,tv_sou_qita;
    private TextView tv_sousuo_msg,tv_sousuo_msg_a;
    private GridView gv_sousuo_list;
    /**
     * Preset search terms; tapping one searches its own displayed text exactly as if it had been
     * typed.
     */
    private TextView tv_sousuo_fx_a,tv_sousuo_fx_b,tv_sousuo_fx_c,tv_sousuo_fx_d,tv_sousuo_fx_e;
    /**
     * Last result set, either received through the intent or parsed from a successful search
     * response.
     */
    private CropsListBean cropsListBean;
    /**
     * Shared by CropsAdapter and the item click listener, so grid positions and click positions
     * index the same shuffled list.
     */
    List<CropsListBean.DataBean> list;
    private LinearLayout ll_sou_jilu;
    /**
     * Holds the most recently created loading dialog; loading() replaces it and the search
     * callbacks close whatever it holds when they run.
     */
    private DialogUtil loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set and initView run before the intent branches below touch
        // ll_sou_jilu, tv_sousuo_msg or the grid.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sou_suo_crops);
        initView();
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // Opening from the category screen: the serialized CropsListBean extra under "category" is
        // shown at once, and the history panel is swapped for the message line.
        if ("CategoryActivity".equals(type)){
            ll_sou_jilu.setVisibility(View.GONE);
            tv_sousuo_msg.setVisibility(View.VISIBLE);
            cropsListBean = (CropsListBean)getIntent().getSerializableExtra("category");
            list = cropsListBean.getData();
            // Shuffles the bean's own list in place, so the grid order is random on each opening.
            Collections.shuffle(list);
            tv_sousuo_msg.setText(cropsListBean.getMessage());
            gv_sousuo_list.setAdapter(new CropsAdapter());
        }
        // With type "busi", the "category" extra is read as plain text and only shown as the
        // message; no list or adapter is set, so the grid stays empty until a search succeeds.
        if("busi".equals(type)){
            String cats =intent.getStringExtra("category");
            ll_sou_jilu.setVisibility(View.GONE);
            tv_sousuo_msg.setVisibility(View.VISIBLE);
            tv_sousuo_msg.setText(cats);
        }
        gv_sousuo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty stored "userData" string counts as not logged in; the click then shows
                // a toast and opens nothing.
                String userData = SharedPreferencesUtils.getString(SouSuoCropsActivity.this,"userData","");
                if (!"".equals(userData)){
                    // The position comes straight from the grid, which draws from this same list,
                    // so the bean passed on is the one in the tapped cell.
                    CropsListBean.DataBean dataBean = list.get(position);
                    Intent intent = new Intent(SouSuoCropsActivity.this,CropsDetailActivity.class);
                    intent.putExtra("dataBean",dataBean);
                    startActivity(intent);
                }else {
                    SuperUtils.showToast(SouSuoCropsActivity.this,"您还没有登录，请登录后查看");
                }
            }
        });

    }

    private void initView(){
        iv_hard_bank = findViewById(R.id.iv_hard_bank);
        tv_hard_title = findViewById(R.id.tv_hard_title);
        ll_hard_sousuo = findViewById(R.id.ll_hard_sousuo);
        ll_sou_jilu = findViewById(R.id.ll_sou_jilu);
        et_hard_input = findViewById(R.id.et_hard_input);
        btn_hard_search = findViewById(R.id.btn_hard_search);
        iv_hard_bank.setOnClickListener(this);
        btn_hard_search.setOnClickListener(this);
        // The plain title is hidden and the search bar shown, so this header acts as a search box.
        tv_hard_title.setVisibility(View.GONE);//标题栏不见
        ll_hard_sousuo.setVisibility(View.VISIBLE);
        //分类
        tv_sou_nong = findViewById(R.id.tv_sou_nong);
        tv_sou_mu = findViewById(R.id.tv_sou_mu);
        tv_sou_nongji = findViewById(R.id.tv_sou_nongji);
        tv_sou_qita = findViewById(R.id.tv_sou_qita);
        //搜索结果
        tv_sousuo_msg = findViewById(R.id.tv_sousuo_msg);
        tv_sousuo_msg_a = findViewById(R.id.tv_sousuo_msg_a);
        gv_sousuo_list = findViewById(R.id.gv_sousuo_list);
        //搜索方向
        tv_sousuo_fx_a = findViewById(R.id.tv_sousuo_fx_a);
        tv_sousuo_fx_b = findViewById(R.id.tv_sousuo_fx_b);
        tv_sousuo_fx_c = findViewById(R.id.tv_sousuo_fx_c);
        tv_sousuo_fx_d = findViewById(R.id.tv_sousuo_fx_d);
        tv_sousuo_fx_e = findViewById(R.id.tv_sousuo_fx_e);
        //设置监听方向
        tv_sousuo_fx_a.setOnClickListener(this);
        tv_sousuo_fx_b.setOnClickListener(this);
        tv_sousuo_fx_c.setOnClickListener(this);
        tv_sousuo_fx_d.setOnClickListener(this);
        tv_sousuo_fx_e.setOnClickListener(this);
        //设置监听分类
        tv_sou_nong.setOnClickListener(this);
        tv_sou_mu.setOnClickListener(this);
        tv_sou_nongji.setOnClickListener(this);
        tv_sou_qita.setOnClickListener(this);
        //输入法动作不做处理，交给系统默认行为
        et_hard_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
    }

    //根据搜索框文字查询
    private void searchInput(String input){
        // Tagging the request with this activity ties it to the activity, so onDestroy can cancel
        // it by tag.
        OkGo.<String>post(conf.findCropsByBiaoti).tag(this).params("input",input).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonobject = new JSONObject(response.body());
                    int code = jsonobject.getInt("code");
                    String msg = jsonobject.getString("message");
                    // The server message is shown for every parsed response, including ones whose
                    // code is not 100.
                    tv_sousuo_msg.setText(msg);
                    // Only code 100 replaces the results; any other code leaves the previous list
                    // and adapter in place, so the old grid stays visible under the new message.
                    if(code == 100) {
                        Gson gson = new Gson();
                        // The body is parsed a second time with Gson to fill the bean; the
                        // JSONObject pass above only reads code and message.
                        cropsListBean = gson.fromJson(response.body(), CropsListBean.class);
                        list = cropsListBean.getData();
                        Collections.shuffle(list);
                        // A new adapter is set rather than notifying the old one, because list now
                        // points to a different object.
                        gv_sousuo_list.setAdapter(new CropsAdapter());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the dialog closes whether or not the body parsed as
                // JSON.
                loading.closemiddleDialog();
            }

            @Override
            public void onError(Response<String> response) {
                // A transport or HTTP failure leaves the message line and grid unchanged and only
                // closes the dialog and shows a toast.
                super.onError(response);
                loading.closemiddleDialog();
                SuperUtils.showToast(getApplicationContext(), "网络错误，请稍后重试！");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hard_bank://返回键
                finish();
                break;
            case R.id.btn_hard_search://搜索
                // The search button and all five presets run the same sequence: hide the history
                // panel, show both message lines, then search only if the trimmed text is
                // non-empty.
                ll_sou_jilu.setVisibility(View.GONE);
                tv_sousuo_msg.setVisibility(View.VISIBLE);
                tv_sousuo_msg_a.setVisibility(View.VISIBLE);
                String input = et_hard_input.getText().toString().trim();
                // With blank input the panels still switch, but no dialog opens and no request is
                // sent, so nothing is waiting to be closed.
                if(!"".equals(input)){
                    // The dialog must exist before searchInput runs, because its callbacks close
                    // it through the loading field.
                    loading();
                    searchInput(input);
                }
                break;
            case R.id.tv_sou_nong://农场
                // Each category entry differs only in the "type" extra, which names the category
                // for SouSuoShopActivity.
                Intent intent1 = new Intent(SouSuoCropsActivity.this,SouSuoShopActivity.class);
                intent1.putExtra("type","共享农场");
                startActivity(intent1);
                break;
            case R.id.tv_sou_mu://牧场
                Intent intent2 = new Intent(SouSuoCropsActivity.this,SouSuoShopActivity.class);
                intent2.putExtra("type","共享牧场");
                startActivity(intent2);
                break;
            case R.id.tv_sou_nongji://农机农具
                Intent intent3 = new Intent(SouSuoCropsActivity.this,SouSuoShopActivity.class);
                intent3.putExtra("type","农机农具");
                startActivity(intent3);
                break;
            case R.id.tv_sou_qita://其他
                Intent intent4 = new Intent(SouSuoCropsActivity.this,SouSuoShopActivity.class);
                intent4.putExtra("type","其它");
                startActivity(intent4);
                break;
            case R.id.tv_sousuo_fx_a://方向a
                ll_sou_jilu.setVisibility(View.GONE);
                tv_sousuo_msg.setVisibility(View.VISIBLE);
                tv_sousuo_msg_a.setVisibility(View.VISIBLE);
                String inputA = tv_sousuo_fx_a.getText().toString().trim();
                if(!"".equals(inputA)){
                    loading();
                    searchInput(inputA);
                }
                break;
            case R.id.tv_sousuo_fx_b://方向b
                ll_sou_jilu.setVisibility(View.GONE);
                tv_sousuo_msg.setVisibility(View.VISIBLE);
                tv_sousuo_msg_a.setVisibility(View.VISIBLE);
                String inputB = tv_sousuo_fx_b.getText().toString().trim();
                if(!"".equals(inputB)){
                    loading();
                    searchInput(inputB);
                }
                break;
            case R.id.tv_sousuo_fx_c://方向c
                ll_sou_jilu.setVisibility(View.GONE);
                tv_sousuo_msg.setVisibility(View.VISIBLE);
                tv_sousuo_msg_a.setVisibility(View.VISIBLE);
                String inputC = tv_sousuo_fx_c.getText().toString().trim();
                if(!"".equals(inputC)){
                    loading();
                    searchInput(inputC);
                }
                break;
            case R.id.tv_sousuo_fx_d://方向d
                ll_sou_jilu.setVisibility(View.GONE);
                tv_sousuo_msg.setVisibility(View.VISIBLE);
                tv_sousuo_msg_a.setVisibility(View.VISIBLE);
                String inputD = tv_sousuo_fx_d.getText().toString().trim();
                if(!"".equals(inputD)){
                    loading();
                    searchInput(inputD);
                }
                break;
            case R.id.tv_sousuo_fx_e://方向e
                ll_sou_jilu.setVisibility(View.GONE);
                tv_sousuo_msg.setVisibility(View.VISIBLE);
                tv_sousuo_msg_a.setVisibility(View.VISIBLE);
                String inputE = tv_sousuo_fx_e.getText().toString().trim();
                if(!"".equals(inputE)){
                    loading();
                    searchInput(inputE);
                }
                break;
            default:

                break;
        }
    }
    private void loading(){
        // A new DialogUtil is created for each search, so the field always refers to the dialog of
        // the latest request.
        loading = new DialogUtil(this);
        View view = loading.showMiddleDialog(R.layout.layout_loading_dialog);
        // The shared loading layout provides the text view, and its label is changed to the
        // searching text for this screen.
        TextView textView = view.findViewById(R.id.tv_tijiao_text);
        textView.setText("搜索中...");
    }
    /**
     * Draws one cell for each element of the activity's list field, reading it by position at draw
     * time instead of holding a copy.
     */
    private class CropsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field at call time, so the count always matches the list that was current
            // when the adapter was created or later.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // View-holder pattern: a new cell is inflated and its child views looked up once, then
            // stored as the tag; recycled cells reuse the stored lookups.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SouSuoCropsActivity.this).inflate(R.layout.crops_list_item,null);
                viewHolder.iv_crops_item_img = convertView.findViewById(R.id.iv_crops_item_img);
                viewHolder.tv_crops_item_biaoti = convertView.findViewById(R.id.tv_crops_item_biaoti);
                viewHolder.tv_crops_item_miaoshu = convertView.findViewById(R.id.tv_crops_item_miaoshu);
                viewHolder.tv_crops_item_money = convertView.findViewById(R.id.tv_crops_item_money);
                viewHolder.tv_crops_item_danwei = convertView.findViewById(R.id.tv_crops_item_danwei);
                viewHolder.tv_crops_item_renyang = convertView.findViewById(R.id.tv_crops_item_renyang);
                viewHolder.tv_crops_item_kucun = convertView.findViewById(R.id.tv_crops_item_kucun);
                viewHolder.tv_crops_item_shop = convertView.findViewById(R.id.tv_crops_item_shop);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Glide loads the image URL into the recycled image view, and the round shape is set
            // on every bind, recycled or new.
            Glide.with(SouSuoCropsActivity.this).load(list.get(position).getImgurl()).into(viewHolder.iv_crops_item_img); // 展示图片
            // 形状
            viewHolder.iv_crops_item_img.setType(ZQImageViewRoundOval.TYPE_ROUND);
            viewHolder.tv_crops_item_biaoti.setText(list.get(position).getBiaoti());
            viewHolder.tv_crops_item_miaoshu.setText(list.get(position).getMiaoshu());
            // Concatenating with an empty string turns the numeric price into text, e.g. 12.5
            // becomes "12.5".
            viewHolder.tv_crops_item_money.setText(""+list.get(position).getMoney());
            // Points-gift items show " 积分" after the number; any other category shows a price per
            // unit, e.g. danwei "斤" gives " 元/斤". getLeibie must not be null here, because equals
            // is called on it.
            if(list.get(position).getLeibie().equals("积分礼品")){
                viewHolder.tv_crops_item_danwei.setText(" 积分");
            }else {
                viewHolder.tv_crops_item_danwei.setText(" 元/"+list.get(position).getDanwei());
            }
            //销量
            viewHolder.tv_crops_item_renyang.setText("销量：" + list.get(position).getXiaoliang());
            //剩余数量
            viewHolder.tv_crops_item_kucun.setText("剩余" + list.get(position).getShuliang()
            + list.get(position).getDanwei());
            viewHolder.tv_crops_item_shop.setText(list.get(position).getShopname());
            return convertView;
        }
        /**
         * Holds the child views of one cell so that getView does not have to look them up again on
         * each recycle.
         */
        class ViewHolder{
            ZQImageViewRoundOval iv_crops_item_img;
            TextView tv_crops_item_biaoti,tv_crops_item_miaoshu,tv_crops_item_money,
                    tv_crops_item_danwei,tv_crops_item_renyang,tv_crops_item_kucun,
                    tv_crops_item_shop;
        }
    }

}
