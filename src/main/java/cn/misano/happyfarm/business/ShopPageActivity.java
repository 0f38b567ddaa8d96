/*
 * Shows one shop's home page: the shop sign, name, category, area, address, masked phone and
 * detail content, plus a grid of the crops the shop offers. onCreate picks the data source from
 * the "type" extra. With "crops" it fetches the shop by id and fills the header in
 * setCropsShopData; with "index_shop" it takes a serialized shop bean and fills the header in
 * setShopData. Both branches set shopid before findCropsByShopID loads, shuffles and binds the
 * crop list, and pull-to-refresh repeats only that crop request. A detail value under 70
 * characters loads as one page in the WebView, a longer one is split into image URLs for a list,
 * and all requests are tagged with the activity and cancelled in onDestroy.
 */
package cn.misano.happyfarm.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.bean.ShopDataBean;
import cn.misano.happyfarm.bean.ShopListBean;
import cn.misano.happyfarm.bean.UserDataBean;
import cn.misano.happyfarm.utils.MyGridView;
import cn.misano.happyfarm.utils.MyListView;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.Utility;
import cn.misano.happyfarm.utils.ZQImageViewRoundOval;
import cn.misano.happyfarm.utils.conf;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
 * 个人商铺店铺主页面
 */
public class ShopPageActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private TextView tv_hard_bianji;

    private CharPortraitView cv_portrait_shop;
    private ImageView iv_shop_hone_zhaopai;
    private ImageView iv_shop_home_photo;
    private ImageView iv_shop_home_xingji;
    private TextView tv_shop_home_mingcheng;//店铺名称
    private TextView tv_shop_home_leibie;//店铺类别
    private TextView tv_shop_home_leixing;//店铺类型
    private TextView tv_shop_home_haopinglv;//好评率
    private TextView tv_shop_home_diqu;//店铺地区
    private TextView tv_shop_home_zhuyyewu;//店铺主营业务
    private TextView tv_shop_home_address;//店铺地址
    private TextView tv_shop_home_phone;//联系人电话
    private TextView tv_shop_home_lxrname;//店铺经营者名称
    private LinearLayout ll_shop_page_dianping;//点评
    private TextView tv_shop_dianping_shuliang;//评论数量
    private RadioButton rb_shop_page_a;
    private SwipeRefreshLayout srl_shop_page_refresh;
    private MyGridView gv_shop_home_crops;
    private WebView wv_shop_home_detail;
    /**
     * Set only on the "index_shop" path; the "crops" path keeps its fetched ShopDataBean local to
     * setCropsShopData.
     */
    private ShopListBean.DataBean shopBean;
    private UserDataBean userDataBean;
    /**
     * Shop id sent with both requests; it must be assigned before findCropsByShopID runs, which is
     * why both onCreate branches set it before that call. On the "crops" path a missing extra
     * yields 0.
     */
    private int shopid;
    private CropsListBean cropsListBean;
    /**
     * The crop list in its shuffled order; the grid adapter and the item click listener both index
     * it by grid position, so they stay in step. Null until the first crop request returns code
     * 100.
     */
    private List<CropsListBean.DataBean> listdata;
    private MyListView mv_shop_detail_url;
    /**
     * Image URLs split from a long detail value; it backs ShopDetailUrlAdapter.
     */
    private String[] detailUrl;

    /**
     * Order matters here: the layout is set and initView runs before any data is bound, and shopid
     * is known before the crop request. The "type" extra is required, since equals is called on it
     * directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_page);
        String intentType=getIntent().getStringExtra("type");
        initView();
        String userDataJson = SharedPreferencesUtils.getString(this, "userData","");
        userDataBean = new Gson().fromJson(userDataJson, UserDataBean.class);
        // "crops" carries only an id, so the header fills in asynchronously; "index_shop" carries
        // the whole bean and is shown at once. Any other type leaves the header empty and shopid
        // at 0.
        if (intentType.equals("crops")) {//查看果实过来的
          shopid=getIntent().getIntExtra("shopid",0);
            findShopDataByShopID(shopid);
        } else if (intentType.equals("index_shop")) {//查看店铺界面过来的
            shopBean = (ShopListBean.DataBean)getIntent().getSerializableExtra("shopBean");
            shopid=shopBean.getId();
            setShopData();
        }
        findCropsByShopID();
        // Grid positions equal listdata indices because CropsAdapter renders listdata in order;
        // the chosen bean is handed to the detail screen as the "dataBean" extra.
        gv_shop_home_crops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CropsListBean.DataBean dataBean = listdata.get(position);
                Intent intent = new Intent(ShopPageActivity.this, CropsDetailActivity.class);
                intent.putExtra("dataBean",dataBean);
                startActivity(intent);
            }
        });

    }

    /**
     * Binds the views and wires the listeners; it must run before setShopData or any request
     * callback, since those write into these fields.
     */
    private void initView() {
        iv_hard_bank=findViewById(R.id.iv_hard_bank);
        tv_hard_title=findViewById(R.id.tv_hard_title);
        tv_hard_bianji=findViewById(R.id.tv_hard_bianji);
        // Made visible here; only setShopData later relabels it as 分享.
        tv_hard_bianji.setVisibility(View.VISIBLE);
        cv_portrait_shop=findViewById(R.id.cv_portrait_shop);
        iv_shop_hone_zhaopai=findViewById(R.id.iv_shop_hone_zhaopai);
        iv_shop_home_photo=findViewById(R.id.iv_shop_home_photo);
        iv_shop_home_xingji=findViewById(R.id.iv_shop_home_xingji);
        tv_shop_home_mingcheng=findViewById(R.id.tv_shop_home_mingcheng);
        tv_shop_home_leibie=findViewById(R.id.tv_shop_home_leibie);
        tv_shop_home_leixing=findViewById(R.id.tv_shop_home_leixing);
        tv_shop_home_haopinglv=findViewById(R.id.tv_shop_home_haopinglv);
        tv_shop_home_diqu=findViewById(R.id.tv_shop_home_diqu);
        tv_shop_home_zhuyyewu=findViewById(R.id.tv_shop_home_zhuyyewu);
        tv_shop_home_address=findViewById(R.id.tv_shop_home_address);
        tv_shop_home_phone=findViewById(R.id.tv_shop_home_phone);
        tv_shop_home_lxrname=findViewById(R.id.tv_shop_home_lxrname);
        ll_shop_page_dianping=findViewById(R.id.ll_shop_page_dianping);
        tv_shop_dianping_shuliang=findViewById(R.id.tv_shop_dianping_shuliang);
        rb_shop_page_a=findViewById(R.id.rb_shop_page_a);
        srl_shop_page_refresh=findViewById(R.id.srl_shop_page_refresh);
        srl_shop_page_refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                                               android.R.color.holo_green_light,
                                               android.R.color.holo_orange_light,
                                               android.R.color.holo_red_light);
        srl_shop_page_refresh.setColorScheme(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // A pull reloads only the crop grid, not the shop header.
        srl_shop_page_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                findCropsByShopID();
            }
        });
        gv_shop_home_crops=findViewById(R.id.gv_shop_home_crops);
        wv_shop_home_detail=findViewById(R.id.wv_shop_home_detail);
        mv_shop_detail_url=findViewById(R.id.mv_shop_detail_url);
        // Both header views route their clicks to onClick below.
        iv_hard_bank.setOnClickListener(this);
        tv_hard_bianji.setOnClickListener(this);
    }

    /**
     * Posts the id to conf.findShopByID. Only code 100 leads to setCropsShopData; any other code
     * leaves the header untouched and shows nothing. A body that is not JSON, or that lacks
     * "code", throws JSONException, which is only logged.
     */
    private void findShopDataByShopID(int shopid) {
        OkGo.<String>post(conf.findShopByID).tag(this).params("shopid",shopid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject=new JSONObject(response.body());
                    int code=jsonObject.getInt("code");
                    // getString throws when "message" is absent, so such a response is handled
                    // like a parse failure and the header is not filled.
                    jsonObject.getString("message");
                    if (code==100){
                        ShopDataBean shopDataBean=new Gson().fromJson(response.body(),ShopDataBean.class);
                        setCropsShopData(shopDataBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
   

    /**
     * Posts shopid as a string. On code 100 it replaces listdata and sets a fresh CropsAdapter, so
     * each refresh rebuilds the grid. The spinner stops in onSuccess, after the try even on a
     * non-100 code or a parse failure, and also in onError.
     */
    private void findCropsByShopID() {
        OkGo.<String>post(conf.findCropsByShopID).tag(this).params("shopid",""+shopid).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject jsonObject=new JSONObject(response.body());
                    int code=jsonObject.getInt("code");
                    jsonObject.getString("message");
                    if (code==100){
                        cropsListBean = new Gson().fromJson(response.body(), CropsListBean.class);
                        listdata = cropsListBean.getData();
                        // Shuffles in place on every load, so crops A, B, C may show as C, A, B.
                        // The click handler reads the same shuffled list, so a tap still opens the
                        // crop it shows.
                        Collections.shuffle(listdata);
                        gv_shop_home_crops.setAdapter(new CropsAdapter());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                srl_shop_page_refresh.setRefreshing(false);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                srl_shop_page_refresh.setRefreshing(false);
            }
        });
    }

    /**
     * Cancelling by the activity tag stops pending requests, so their callbacks do not write into
     * the views of a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Dispatches on the view id; the back icon closes the page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_hard_bank:
                finish();
                break;
        }
    }

    /**
     * Grid adapter over listdata. getItem and getItemId return placeholders, so callers read
     * listdata by position instead of going through the adapter.
     */
    private class CropsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new row is inflated and its views looked up once; a recycled row takes its ViewHolder
         * back from the view tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if (convertView == null) {
                holder=new ViewHolder();
                convertView = LayoutInflater.from( ShopPageActivity.this).inflate(R.layout.crops_list_item,null);
                holder.iv_crops_item_img=convertView.findViewById(R.id.iv_crops_item_img);
                holder.tv_crops_item_biaoti=convertView.findViewById(R.id.tv_crops_item_biaoti);
                holder.tv_crops_item_miaoshu=convertView.findViewById(R.id.tv_crops_item_miaoshu);
                holder.tv_crops_item_money=convertView.findViewById(R.id.tv_crops_item_money);
                holder.tv_crops_item_danwei=convertView.findViewById(R.id.tv_crops_item_danwei);
                holder.tv_crops_item_renyang=convertView.findViewById(R.id.tv_crops_item_renyang);
                holder.tv_crops_item_kucun=convertView.findViewById(R.id.tv_crops_item_kucun);
                holder.tv_crops_item_shop=convertView.findViewById(R.id.tv_crops_item_shop);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            Glide.with( ShopPageActivity.this).load(listdata.get(position).getImgurl()).into(holder.iv_crops_item_img);
            holder.iv_crops_item_img.setType(ZQImageViewRoundOval.TYPE_ROUND);
            holder.tv_crops_item_biaoti.setText(listdata.get(position).getBiaoti());
            holder.tv_crops_item_miaoshu.setText(listdata.get(position).getMiaoshu());
            // Price and unit go to separate views: money 5 with unit 斤 shows "5" and " 元/斤".
            holder.tv_crops_item_money.setText(""+listdata.get(position).getMoney());
            holder.tv_crops_item_danwei.setText(" 元/"+listdata.get(position).getDanwei());
            // Mode "销售" labels the count as purchases and any other mode as adoptions, so 12 sales
            // read "已有12人购买" or "已有12人认养".
            String action=listdata.get(position).getFangshi().equals("销售")?"购买":"认养";
            holder.tv_crops_item_renyang.setText("已有"+listdata.get(position).getXiaoliang()+"人"+action);
            // Remaining stock followed by its unit: 30 and 斤 give "剩余30斤".
            holder.tv_crops_item_kucun .setText("剩余"+listdata.get(position).getShuliang()+listdata.get(position).getDanwei());
            holder.tv_crops_item_shop.setText(listdata.get(position).getShopname());

            return convertView;
        }

        /**
         * Caches a row's views so that getView skips findViewById on recycled rows.
         */
        class ViewHolder{
            ZQImageViewRoundOval iv_crops_item_img;
            TextView tv_crops_item_biaoti,tv_crops_item_miaoshu,tv_crops_item_money,
                    tv_crops_item_danwei,tv_crops_item_renyang,tv_crops_item_kucun,tv_crops_item_shop;
        }
    }

    /**
     * 设置店铺数据
     */
    private void setShopData() {
        // Only this path relabels the header text as 分享.
        tv_hard_bianji.setText("分享");
        Glide.with(this).load(shopBean.getZhaopaiurl()).into(iv_shop_hone_zhaopai);
        cv_portrait_shop.setContent(shopBean.getMingcheng()).setHead(true);
        tv_hard_title.setText(shopBean.getMingcheng());
        tv_shop_home_mingcheng.setText(shopBean.getMingcheng());
        tv_shop_home_leibie.setText(shopBean.getLeibie());
        tv_shop_home_leixing.setText(shopBean.getLeixing());
        tv_shop_home_diqu.setText(shopBean.getDiqu());
        tv_shop_home_zhuyyewu.setText(shopBean.getZhuyyewu());
        tv_shop_home_address.setText(shopBean.getAddress());
        // Keeps the first three characters and everything from index 7 on, masking indexes 3 to 6,
        // so "12345678901" becomes "123****8901". The phone needs at least 7 characters, or
        // substring throws.
        String phone=shopBean.getLxrphone().substring(0,3)+"****"+shopBean.getLxrphone().substring(7,shopBean.getLxrphone().length());
        tv_shop_home_phone.setText(phone);
        tv_shop_home_lxrname.setText(shopBean.getLxrname());
        // The tab label follows the category: category 水果 gives "水果详情".
        rb_shop_page_a.setText(shopBean.getLeibie()+"详情");
        // A short value is taken as a single page URL. A longer one is taken as image URLs joined
        // by "&&".
        if (shopBean.getDetailurl().length() <70){//用WebView
            wv_shop_home_detail.loadUrl(shopBean.getDetailurl());
        }else {//用url拼接
            // The regex matches the literal "&&", so "u1&&u2&&u3" yields three entries, and a
            // value without "&&" yields one.
            detailUrl = shopBean.getDetailurl().split("\\&&");
            mv_shop_detail_url.setAdapter(new ShopDetailUrlAdapter());
            Utility.setListViewHeightBasedOnChildren(mv_shop_detail_url);
        }
    }

    /**
     * 设置店铺数据
     */
    private void setCropsShopData(ShopDataBean shopDataBean) {
        // Fills the same header views as setShopData from the fetched bean, but leaves the
        // right-side header text and the tab label as they are.
        Glide.with(this).load(shopDataBean.getData().getZhaopaiurl()).into(iv_shop_hone_zhaopai);
        cv_portrait_shop.setContent(shopDataBean.getData().getMingcheng()).setHead(true);
        tv_hard_title.setText(shopDataBean.getData().getMingcheng());
        tv_shop_home_mingcheng.setText(shopDataBean.getData().getMingcheng());
        tv_shop_home_leibie.setText(shopDataBean.getData().getLeibie());
        tv_shop_home_leixing.setText(shopDataBean.getData().getLeixing());
        tv_shop_home_diqu.setText(shopDataBean.getData().getDiqu());
        tv_shop_home_zhuyyewu.setText(shopDataBean.getData().getZhuyyewu());
        tv_shop_home_address.setText(shopDataBean.getData().getAddress());
        // Same masking as in setShopData: "12345678901" shows as "123****8901".
        String phone=shopDataBean.getData().getLxrphone().substring(0,3)+"****"+shopDataBean.getData().getLxrphone().substring(7,shopDataBean.getData().getLxrphone().length());
        tv_shop_home_phone.setText(phone);
        tv_shop_home_lxrname.setText(shopDataBean.getData().getLxrname());
        // The same split as in setShopData: a short value is one page, a long one a list of images.
        if (shopDataBean.getData().getDetailurl().length() <70){//用WebView
            wv_shop_home_detail.loadUrl(shopDataBean.getData().getDetailurl());
        }else {//用url拼接
            detailUrl = shopDataBean.getData().getDetailurl().split("\\&&");
            mv_shop_detail_url.setAdapter(new ShopDetailUrlAdapter());
            Utility.setListViewHeightBasedOnChildren(mv_shop_detail_url);
        }
    }

    /**
     * 带图片的listView的adapter封装
     */
    private class ShopDetailUrlAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // detailUrl is only assigned in the long-URL branches of setShopData and
            // setCropsShopData, and those branches are the only places this adapter is created.
            return detailUrl.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holds the single image view of a detail row.
         */
        class ViewHolder{
            ImageView iv_crops_detail_url;
        }

        /**
         * One row per detail URL; recycled rows reuse the ViewHolder kept in their tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ShopPageActivity.this).inflate(R.layout.crops_detail_url_item, null);
                viewHolder.iv_crops_detail_url = convertView.findViewById(R.id.iv_crops_detail_url);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // SOURCE keeps the original downloaded image in Glide's disk cache, not only the
            // resized result.
            Glide.with(ShopPageActivity.this).load(detailUrl[position]).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.iv_crops_detail_url);
            return convertView;
        }
    }

}
