/*
 * Loads the orders for the user id kept in shared preferences and shows them in a pull-to-refresh
 * ListView. onCreate reads the id and calls searchOrderByUserID, and a swipe calls it again. Each
 * successful reply replaces orderBean and attaches a fresh OrderAdapter, which reads every row
 * straight from that bean. Rows whose status is 待商家确认 show a button that opens the waiting dialog
 * through loading() and then calls deleteOrder; when that reply's code is 100, it replaces the
 * list in the same way. Both requests are tagged with the activity, so onDestroy can cancel any
 * that are still in flight.
 */
package cn.misano.happyfarm.business;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.OrderListBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Latest parsed reply, null until the first code-100 response arrives; the adapter is only
     * attached after this is assigned, so getCount never runs against a null bean.
     */
    private OrderListBean orderBean;
    /**
     * Read once in onCreate, defaulting to an empty value when nothing is stored, and sent as a
     * parameter with both the search and the delete request.
     */
    private String userid;
    private ImageView iv_hard_bank;
    private TextView tv_hard_title;
    private SwipeRefreshLayout sfl_order_refresh;
    private ListView lv_order_list;

    /**
     * Created by loading() and closed from deleteOrder's callbacks, so loading() has to run before
     * deleteOrder or those callbacks have no dialog to close.
     */
    private DialogUtil loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initView();
        // Must be set before the first search, because searchOrderByUserID reads the field when it
        // builds its parameters.
        userid = SharedPreferencesUtils.getString(OrderListActivity.this , "userid" , "");
        searchOrderByUserID();
    }

    private void initView() {
        iv_hard_bank = findViewById(R.id.iv_hard_bank);
        tv_hard_title = findViewById(R.id.tv_hard_title);
        sfl_order_refresh = findViewById(R.id.sfl_order_refresh);
        lv_order_list = findViewById(R.id.lv_order_list);

        iv_hard_bank.setOnClickListener(this);
        tv_hard_title.setText("我的订单");
        sfl_order_refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                 android.R.color.holo_green_light,
                 android.R.color.holo_orange_light,
                 android.R.color.holo_red_light);
        sfl_order_refresh.setColorScheme(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_green_light);
        // A pull-down re-runs the same search; the spinner is stopped in the request callbacks,
        // not here.
        sfl_order_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchOrderByUserID();
            }
        });
    }

    /**
     * 根据用户ID查询订单
     */
    private void searchOrderByUserID(){
        // Tagging with the activity groups the request under this instance, so onDestroy can
        // cancel it by tag through OkGo.
        OkGo.<String>post(conf.findOrderByUserID)
                .tag(this)
                .params("userid" , userid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // getInt and getString throw JSONException when a key is missing or has
                        // the wrong type; that is caught below, and the spinner is still stopped
                        // because the setRefreshing call sits after the try block.
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            String message = jsonObject.getString("message");
                            // Only code 100 parses the body into the bean; any other code leaves
                            // the current list on screen and shows the server's message instead.
                            if (code == 100){
                                Gson gson  = new Gson();
                                orderBean = gson.fromJson(response.body(), OrderListBean.class);
                                // A new adapter is set rather than notifying the old one, so the
                                // list is rebuilt from the replaced orderBean.
                                lv_order_list.setAdapter(new OrderAdapter());
                            }else {
                                SuperUtils.showToast(getApplicationContext(), message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sfl_order_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Network or HTTP failures also end the refresh animation, so the spinner
                        // does not stay on after a failed swipe.
                        sfl_order_refresh.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback touches the views after
        // the screen is gone.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View v) {
        // Only the header's back image is registered with this listener, and clicking it closes
        // the screen.
        switch (v.getId()){
            case R.id.iv_hard_bank:
                this.finish();
                break;
        }
    }

    /**
     * 提交等待对话框
     */
    private void loading(){
        // Each call builds a new dialog and overwrites the field, so the callbacks close the
        // dialog from the latest cancel tap.
        loading = new DialogUtil(OrderListActivity.this);
        View view = loading.showMiddleDialog(R.layout.layout_loading_dialog);
        TextView tv_tijiao_text = view.findViewById(R.id.tv_tijiao_text);
        tv_tijiao_text.setText("取消中...");
    }

    /**
     * 取消订单
     */
    private void deleteOrder(int id){
        OkGo.<String>post(conf.deleteOrderByID)
                .tag(this)
                .params("id" , id)
                .params("userid" , userid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // optInt and optString return defaults instead of throwing, so a
                            // missing code reads as 0 and leaves the list unchanged.
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            if (code == 100){
                                Gson gson  = new Gson();
                                // On success the delete reply body is read as a full
                                // OrderListBean, so the list shown afterwards is the one the
                                // server sends back, not a local removal.
                                orderBean = gson.fromJson(response.body(), OrderListBean.class);
                                lv_order_list.setAdapter(new OrderAdapter());
                            }
                            // The server message is toasted whatever the code was, and the dialog
                            // is closed on this path, on the JSON-failure path, and in onError.
                            SuperUtils.showToast(getApplicationContext(), message);
                            loading.closemiddleDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loading.closemiddleDialog();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loading.closemiddleDialog();
                    }
                });
    }

    /**
     * Reads rows directly from orderBean by position, so replacing the bean requires a new adapter
     * or a refresh to show the change.
     */
    private class OrderAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return orderBean.getData().size();
        }

        @Override
        public Object getItem(int position) {
            // Rows never go through getItem or getItemId; getView indexes orderBean.getData()
            // itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard view recycling: a new row inflates the layout and caches its views in a
            // ViewHolder tag, while a recycled row reuses that holder.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_order_item , null);
                holder.tv_order_item_shopmingcheng = convertView.findViewById(R.id.tv_order_item_shopmingcheng);
                holder.tv_order_item_zhifufangshi = convertView.findViewById(R.id.tv_order_item_zhifufangshi);
                holder.iv_order_item_crops_img = convertView.findViewById(R.id.iv_order_item_crops_img);
                holder.tv_order_item_cropsmingcheng = convertView.findViewById(R.id.tv_order_item_cropsmingcheng);
                holder.tv_order_item_cropsmiaoshu = convertView.findViewById(R.id.tv_order_item_cropsmiaoshu);
                holder.tv_order_item_cropsmoney = convertView.findViewById(R.id.tv_order_item_cropsmoney);
                holder.tv_order_item_goumaisum = convertView.findViewById(R.id.tv_order_item_goumaisum);
                holder.tv_order_item_zhifumoney = convertView.findViewById(R.id.tv_order_item_zhifumoney);
                holder.tv_order_item_fangshi = convertView.findViewById(R.id.tv_order_item_fangshi);
                holder.tv_order_item_beizhu = convertView.findViewById(R.id.tv_order_item_beizhu);
                holder.tv_order_item_zhuangtai = convertView.findViewById(R.id.tv_order_item_zhuangtai);
                holder.ll_order_item_caozuo = convertView.findViewById(R.id.ll_order_item_caozuo);
                holder.ll_order_item_caozuoxiangqing = convertView.findViewById(R.id.ll_order_item_caozuoxiangqing);
                holder.btn_order_item_quxiaoorder = convertView.findViewById(R.id.btn_order_item_quxiaoorder);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Glide is bound to the activity, so loads still pending are dropped when the activity
            // is destroyed.
            Glide.with(OrderListActivity.this)
                    .load(orderBean.getData().get(position).getCropsimg())
                    .into(holder.iv_order_item_crops_img);
            // The rounded-corner type is applied after the image load is queued.
            holder.iv_order_item_crops_img.setType(ZQImageViewRoundOval.TYPE_ROUND);
            holder.tv_order_item_shopmingcheng.setText(orderBean.getData().get(position).getShopname());
            holder.tv_order_item_zhifufangshi.setText(orderBean.getData().get(position).getZhifufangshi());
            holder.tv_order_item_cropsmingcheng.setText(orderBean.getData().get(position).getCropsname());
            holder.tv_order_item_cropsmiaoshu.setText(orderBean.getData().get(position).getCropsmiaoshu());
            // Concatenation turns the value into a String, so a numeric amount is shown as text
            // rather than taken as a resource id by setText.
            holder.tv_order_item_cropsmoney.setText(orderBean.getData().get(position).getCropsmoney() + "");
            // Quantity is prefixed with a multiplication sign; for example a sum of 3 shows as "×
            // 3".
            holder.tv_order_item_goumaisum.setText("× " + orderBean.getData().get(position).getZhifusum());
            holder.tv_order_item_zhifumoney.setText(orderBean.getData().get(position).getZhifumoney() + "");
            // Any fangshi other than exactly 销售, including null, falls through to the （ 认养 ）
            // label.
            if ("销售".equals(orderBean.getData().get(position).getFangshi())){
                holder.tv_order_item_fangshi.setText("（ 购买 ）");
            }else {
                holder.tv_order_item_fangshi.setText("（ 认养 ）");
            }
            holder.tv_order_item_beizhu.setText(orderBean.getData().get(position).getBeizhu());
            holder.tv_order_item_zhuangtai.setText(orderBean.getData().get(position).getZhuangtai());
            // Only this status shows the cancel block; every other status shows the details block
            // instead.
            if (orderBean.getData().get(position).getZhuangtai().equals("待商家确认")){
                holder.ll_order_item_caozuo.setVisibility(View.VISIBLE);
                holder.ll_order_item_caozuoxiangqing.setVisibility(View.GONE);
                // The listener is set again on every bind, so a recycled row always acts on the
                // order at its current position, not the one it first showed.
                holder.btn_order_item_quxiaoorder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loading();
                        // Sends the row's order id; the dialog opened just before is closed by
                        // deleteOrder's callbacks.
                        deleteOrder(orderBean.getData().get(position).getId());
                    }
                });
            }else {
                // Recycled rows may come from the other branch, so both containers' visibility is
                // set explicitly in each branch.
                holder.ll_order_item_caozuo.setVisibility(View.GONE);
                holder.ll_order_item_caozuoxiangqing.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the row's child views so a recycled row skips the findViewById lookups.
         */
        class ViewHolder{
            TextView tv_order_item_shopmingcheng;
            TextView tv_order_item_zhifufangshi;
            ZQImageViewRoundOval iv_order_item_crops_img;
            TextView tv_order_item_cropsmingcheng;
            TextView tv_order_item_cropsmiaoshu;
            TextView tv_order_item_cropsmoney;
            TextView tv_order_item_goumaisum;
            TextView tv_order_item_zhifumoney;
            Button btn_order_item_quxiaoorder;
            TextView tv_order_item_fangshi;
            TextView tv_order_item_beizhu;
            TextView tv_order_item_zhuangtai;
            LinearLayout ll_order_item_caozuo;
            LinearLayout ll_order_item_caozuoxiangqing;
        }
    }
}
