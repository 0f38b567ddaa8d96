/*
 * Shows one crop listing passed in through the "dataBean" intent extra, but only when a stored
 * "userData" preference is non-empty; otherwise it shows a toast and finishes. initView binds the
 * views and sends their clicks to onClick, and setCropsData fills the page and seeds the running
 * totals sum and money. The order button opens a bottom dialog whose minus, plus and submit
 * buttons also go through onClick and edit those same two fields. Submitting forwards dataBean,
 * sum and money to ZhiFuOrderActivity. The detail section is either an image list built by
 * DetailUrlAdapter or a page loaded in the WebView.
 */
package cn.misano.happyfarm.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.utils.DialogUtil;
import cn.misano.happyfarm.utils.MyListView;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.SuperUtils;
import cn.misano.happyfarm.utils.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 农作物详情
 */
public class CropsDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private TextView tv_hard_bianji;
    private ImageView iv_crops_detail_img;
    private TextView tv_crops_detail_biaoti;
    private TextView tv_crops_detail_jianjie;
    private TextView tv_crops_detail_money;
    private TextView tv_crops_detail_xiaoliang;
    private TextView tv_crops_detail_shengyu;
    private TextView tv_crops_detail_shop;
    private TextView tv_crops_detail_address;
    private TextView tv_crops_detail_celue;
    private WebView wv_crops_detail_view;
    private LinearLayout ll_crops_detail_dianping;
    private TextView tv_crops_detail_danwei;
    private MyListView mv_crops_detail_url;
    private String[] detailUrl;
    private RadioButton rb_shop_page_one;
    private Button btn_crops_detail_shop;
    private Button btn_crops_detail_lx;
    private Button btn_crops_detail_renyang;
    private CropsListBean.DataBean dataBean;
    private DialogUtil loading;
    private TextView tv_crops_detail_money_gj;
    private TextView tv_crops_detail_sum;
    private int sum;
    private Double money;
    private DialogUtil shareLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crops_detail);
        // The empty-string default stands for "no stored user", so this login check runs before
        // any extra is read.
        String userData = SharedPreferencesUtils.getString(this, "userData", "");
        if ("".equals(userData)) {
            SuperUtils.showToast(this, "您还没有登录，请登录后查看！");
            finish();
        } else {
            setContentView(R.layout.activity_crops_detail);
            // The caller must put a CropsListBean.DataBean under "dataBean", because setCropsData
            // reads its fields with no null check.
            dataBean = (CropsListBean.DataBean) getIntent().getSerializableExtra("dataBean");
            initView();
            setCropsData(dataBean);
        }
    }

    private void initView() {
        iv_hard_bank = findViewById(R.id.iv_hard_bank);
        tv_hard_title = findViewById(R.id.tv_hard_title);
        tv_hard_bianji = findViewById(R.id.tv_hard_bianji);
        tv_hard_bianji.setVisibility(View.VISIBLE);
        tv_hard_bianji.setText("分享");
        iv_crops_detail_img = findViewById(R.id.iv_crops_detail_img);
        tv_crops_detail_biaoti = findViewById(R.id.tv_crops_detail_biaoti);
        tv_crops_detail_jianjie = findViewById(R.id.tv_crops_detail_jianjie);
        tv_crops_detail_money = findViewById(R.id.tv_crops_detail_money);
        tv_crops_detail_xiaoliang = findViewById(R.id.tv_crops_detail_xiaoliang);
        tv_crops_detail_shengyu = findViewById(R.id.tv_crops_detail_shengyu);
        tv_crops_detail_shop = findViewById(R.id.tv_crops_detail_shop);
        tv_crops_detail_address = findViewById(R.id.tv_crops_detail_address);
        ll_crops_detail_dianping = findViewById(R.id.ll_crops_detail_dianping);
        tv_crops_detail_celue = findViewById(R.id.tv_crops_detail_celue);
        wv_crops_detail_view = findViewById(R.id.wv_crops_detail_view);
        tv_crops_detail_danwei = findViewById(R.id.tv_crops_detail_danwei);
        mv_crops_detail_url = findViewById(R.id.mv_crops_detail_url);
        rb_shop_page_one = findViewById(R.id.rb_shop_page_one);
        btn_crops_detail_shop = findViewById(R.id.btn_crops_detail_shop);
        btn_crops_detail_lx = findViewById(R.id.btn_crops_detail_lx);
        btn_crops_detail_renyang = findViewById(R.id.btn_crops_detail_renyang);

        iv_hard_bank.setOnClickListener(this);
        tv_hard_bianji.setOnClickListener(this);
        ll_crops_detail_dianping.setOnClickListener(this);
        btn_crops_detail_shop.setOnClickListener(this);
        btn_crops_detail_lx.setOnClickListener(this);
        btn_crops_detail_renyang.setOnClickListener(this);

    }

    /**
     * Besides filling the views, this sets the per-item price as the starting total and the count
     * to 1, so the order dialog always starts from one unit.
     */
    private void setCropsData(CropsListBean.DataBean dataBean) {
        tv_hard_title.setText(dataBean.getBiaoti());
        Glide.with(this).load(dataBean.getImgurl()).into(iv_crops_detail_img);
        tv_crops_detail_biaoti.setText(dataBean.getBiaoti());
        tv_crops_detail_jianjie.setText(dataBean.getMiaoshu());
        tv_crops_detail_money.setText("" + dataBean.getMoney());
        // Points gifts show only a " 积分" suffix; every other category shows price per unit, e.g. "
        // 元/" followed by the unit text.
        if (dataBean.getLeibie().equals("积分礼品")) {
            tv_crops_detail_danwei.setText(" 积分");
        } else {
            tv_crops_detail_danwei.setText(" 元/" + dataBean.getDanwei());
        }
        // For example, a unit price of 12.5 gives money = 12.5 and sum = 1.
        money = dataBean.getMoney();
        sum = 1;
        tv_crops_detail_shengyu.setText("剩余" + dataBean.getShuliang() + dataBean.getDanwei());
        tv_crops_detail_shop.setText(dataBean.getShopname());
        tv_crops_detail_address.setText(dataBean.getDiqu());
        tv_crops_detail_celue.setText(dataBean.getXiaoshoucelue());
        // Only the sale mode relabels the tab and the order button; other modes keep the layout's
        // own text.
        if (dataBean.getFangshi().equals("销售")) {
            rb_shop_page_one.setText("商品详情");
            btn_crops_detail_renyang.setText("立即购买");
        }
        // Long values hold several image URLs joined by "&&"; short ones are a single page URL
        if (dataBean.getDetailurl().length() > 70) {
            // detailUrl is assigned only on this branch, and DetailUrlAdapter reads it for both
            // its count and its rows.
            detailUrl = dataBean.getDetailurl().split("&&");
            mv_crops_detail_url.setAdapter(new DetailUrlAdapter());
            // Runs after setAdapter so the list height is computed from rows that already exist.
            Utility.setListViewHeightBasedOnChildren(mv_crops_detail_url);
        } else {
            wv_crops_detail_view.loadUrl(dataBean.getDetailurl());
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves both the page views and the dialog buttons registered in
        // woyaorenyang, told apart by view id.
        switch (view.getId()) {
            case R.id.iv_hard_bank:
                finish();
                break;
            case R.id.btn_crops_detail_shop:
                // The shop page receives the fixed type "crops" and this listing's shopid.
                Intent intent = new Intent(this, ShopPageActivity.class);
                intent.putExtra("type", "crops");
                intent.putExtra("shopid", dataBean.getShopid());
                startActivity(intent);
                break;
            // The contact button is registered as a listener but this case does nothing.
            case R.id.btn_crops_detail_lx:
                break;
            case R.id.btn_crops_detail_renyang:
                woyaorenyang();
                break;
            case R.id.btn_crops_detail_jian:
                // The count never drops below 1. Each step back subtracts one unit price, e.g. sum
                // 3 with money 37.5 at price 12.5 becomes sum 2 with money 25.0.
                if (sum == 1) {
                    SuperUtils.showToast(this, "最低认养数量为1");
                } else {
                    sum--;
                    money = money - dataBean.getMoney();
                    tv_crops_detail_sum.setText("" + sum);
                    tv_crops_detail_money_gj.setText("" + money);
                }
                break;
            case R.id.btn_crops_detail_jia:
                // No upper limit is applied here; each press adds one unit price to money.
                sum++;
                money = money + dataBean.getMoney();
                tv_crops_detail_sum.setText("" + sum);
                tv_crops_detail_money_gj.setText("" + money);
                break;
            case R.id.btn_crops_detail_tijiao:
                // Closes the dialog first, then builds the order from the current sum and money.
                loading.closeBottomDialog();
                tijiaoOrder();
                break;
        }
    }

    /**
     * Each call creates a new DialogUtil and rebinds tv_crops_detail_sum and
     * tv_crops_detail_money_gj to the new dialog's views, which the plus and minus cases then
     * write to.
     */
    private void woyaorenyang() {
        loading = new DialogUtil(this);
        View inflate = loading.showBottomDialog(R.layout.layout_crops_tijiao);
        Button btn_crops_detail_jian = inflate.findViewById(R.id.btn_crops_detail_jian);
        Button btn_crops_detail_jia = inflate.findViewById(R.id.btn_crops_detail_jia);
        Button btn_crops_detail_tijiao = inflate.findViewById(R.id.btn_crops_detail_tijiao);
        tv_crops_detail_sum = inflate.findViewById(R.id.tv_crops_detail_sum);
        tv_crops_detail_money_gj = inflate.findViewById(R.id.tv_crops_detail_money_gj);
        btn_crops_detail_jian.setOnClickListener(this);
        btn_crops_detail_jia.setOnClickListener(this);
        btn_crops_detail_tijiao.setOnClickListener(this);
        // Each opening starts again from one unit, so the stored count and total match what it shows.
        sum = 1;
        money = dataBean.getMoney();
        tv_crops_detail_money_gj.setText("" + money);
        tv_crops_detail_sum.setText("1");
    }

    /**
     * Sends the listing, the int count and the Double total to the payment screen as extras.
     */
    private void tijiaoOrder() {
        Intent intent = new Intent(this, ZhiFuOrderActivity.class);
        intent.putExtra("dataBean", dataBean);
        intent.putExtra("sum", sum);
        intent.putExtra("money", money);
        startActivity(intent);
        loading.closeBottomDialog();
    }

    /**
     * Builds one row per entry in detailUrl, each row an ImageView filled by Glide from that URL.
     */
    private class DetailUrlAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detailUrl.length;
        }

        @Override
        public Object getItem(int i) {
            // Rows are built from their position alone, so there is no item object and no stable
            // id.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered. Otherwise it reuses the
            // ViewHolder stored in the view's tag, which avoids repeated findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(CropsDetailActivity.this).inflate(R.layout.crops_detail_url_item, null);
                holder.iv_crops_detail_url = view.findViewById(R.id.iv_crops_detail_url);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // DiskCacheStrategy.SOURCE keeps the original downloaded image data in Glide's disk
            // cache.
            Glide.with(CropsDetailActivity.this).load(detailUrl[i]).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_crops_detail_url);
            return view;
        }

        class ViewHolder {
            ImageView iv_crops_detail_url;
        }

    }

}
