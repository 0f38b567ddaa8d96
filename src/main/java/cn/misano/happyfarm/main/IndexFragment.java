/*
 * Builds the home tab. onCreateView inflates the layout and wires the clicks, then starts two
 * independent POST requests: one fills the recommended-crops RecyclerView and one fills the
 * nearby-shops list when its reply arrives. Each reply is parsed twice, first with JSONObject to
 * check that code equals 100, then with Gson into a bean; any other code, or a body that is not
 * JSON, leaves that list empty. fujinList is shared between the shops reply and the item click
 * listener, which passes the shop at the clicked position to ShopPageActivity.
 */
package cn.misano.happyfarm.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.adapter.FujinShopAdapter;
import cn.misano.happyfarm.adapter.IndexCropsAdapter;
import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.bean.ShopListBean;
import cn.misano.happyfarm.business.CategoryActivity;
import cn.misano.happyfarm.business.ShopPageActivity;
import cn.misano.happyfarm.business.SouSuoCropsActivity;
import cn.misano.happyfarm.business.SouSuoShopActivity;
import cn.misano.happyfarm.utils.MyListView;
import cn.misano.happyfarm.utils.SharedPreferencesUtils;
import cn.misano.happyfarm.utils.conf;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 首页：推荐农作物、附近商家，以及搜索、分类、全部商家的入口
 */
public class IndexFragment extends Fragment implements View.OnClickListener {

    private RecyclerView rv_index_tuijian;
    private MyListView mv_index_fujin;
    /**
     * Set only by the nearby-shops reply. The same list backs the adapter, so a clicked position
     * indexes straight into it; before the reply the list has no rows to click.
     */
    private List<ShopListBean.DataBean> fujinList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        initView(view);
        findCropsTuijian();
        findShopFujin();
        return view;
    }

    private void initView(View view) {
        rv_index_tuijian = view.findViewById(R.id.rv_index_tuijian);
        rv_index_tuijian.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, the RecyclerView does not dispatch its drags as nested
        // scrolls to a parent.
        rv_index_tuijian.setNestedScrollingEnabled(false);
        mv_index_fujin = view.findViewById(R.id.mv_index_fujin);
        TextView tv_index_sousuo = view.findViewById(R.id.tv_index_sousuo);
        TextView tv_index_category = view.findViewById(R.id.tv_index_category);
        TextView tv_index_more_shop = view.findViewById(R.id.tv_index_more_shop);
        tv_index_sousuo.setOnClickListener(this);
        tv_index_category.setOnClickListener(this);
        tv_index_more_shop.setOnClickListener(this);
        //附近商家的点击查看
        mv_index_fujin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShopPageActivity.class);
                // Type "index_shop" goes with a full shop in the shopBean extra, unlike the
                // "crops" path, which passes only a shopid that the page loads from the server.
                intent.putExtra("type", "index_shop");
                // DataBean implements Serializable, which is what lets putExtra carry the whole
                // shop.
                intent.putExtra("shopBean", fujinList.get(position));
                startActivity(intent);
            }
        });
    }

    //推荐农作物
    private void findCropsTuijian() {
        OkGo.<String>post(conf.findCropsTuijian).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A code other than 100 leaves the RecyclerView without an adapter, so nothing
                    // is shown.
                    if (new JSONObject(response.body()).getInt("code") == 100) {
                        CropsListBean cropsListBean = new Gson().fromJson(response.body(), CropsListBean.class);
                        rv_index_tuijian.setAdapter(new IndexCropsAdapter(cropsListBean.getData()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //附近商家，与 SouSuoShopActivity 的全部商家查询相同
    private void findShopFujin() {
        // Only shops whose guanli is "已上线" are requested, together with the saved location. When
        // no location has been stored, the literal default string "定位失败" is sent as the location.
        OkGo.<String>post(conf.findShopAll).tag(this)
                .params("guanli", "已上线")
                .params("location", SharedPreferencesUtils.getString(getActivity(), "location", "定位失败"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            if (new JSONObject(response.body()).getInt("code") == 100) {
                                // fujinList and the adapter are replaced together, which keeps
                                // click positions matched to the rows shown.
                                fujinList = new Gson().fromJson(response.body(), ShopListBean.class).getData();
                                mv_index_fujin.setAdapter(new FujinShopAdapter(fujinList));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_index_sousuo: //搜索
                startActivity(new Intent(getActivity(), SouSuoCropsActivity.class));
                break;
            case R.id.tv_index_category: //分类
                startActivity(new Intent(getActivity(), CategoryActivity.class));
                break;
            case R.id.tv_index_more_shop: //全部商家
                // Type "all" asks SouSuoShopActivity for every shop instead of one category.
                startActivity(new Intent(getActivity(), SouSuoShopActivity.class).putExtra("type", "all"));
                break;
        }
    }
}
