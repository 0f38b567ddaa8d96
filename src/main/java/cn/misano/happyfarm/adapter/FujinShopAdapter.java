/*
 * Shows up to five shops from a shop list in a list view. getCount caps the row count, so the rest
 * of the list is never shown. getView inflates a shop row, or reuses a recycled one through the
 * ViewHolder kept in its tag. It then loads the shop's sign image from its URL with Glide, sets a
 * character portrait built from the shop name, and fills the name, type, category, area, main
 * business and address text.
 */
package cn.misano.happyfarm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.ShopListBean;

import com.bumptech.glide.Glide;
import com.jyy.library.CharPortraitView;

import java.util.List;

public class FujinShopAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount and getView read it at the moment the list view asks.
     */
    private List<ShopListBean.DataBean> fujinlist;

    public FujinShopAdapter(List<ShopListBean.DataBean> fujinlist){
        this.fujinlist = fujinlist;
    }

    @Override
    public int getCount() {
        // Caps the rows at five: a list of 8 shops gives 5 rows, and a list of 3 gives 3. Because
        // of the cap, getView is only asked for positions 0 to 4.
        if(fujinlist.size() > 5){
            return 5;
        }else{
            return fujinlist.size();
        }
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Builds the row and its view lookups only when there is no recycled row. The holder
        // stored with setTag is read back on later calls for the same row view.
        if(view== null){//判断ChildView是否为空，
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_list_item, null);
            holder.iv_shop_item_photo = view.findViewById(R.id.iv_shop_item_photo);
            holder.cv_portrait = view.findViewById(R.id.cv_portrait);
            holder.tv_shop_item_mingcheng = view.findViewById(R.id.tv_shop_item_mingcheng);
            holder.tv_farm_item_leixing = view.findViewById(R.id.tv_farm_item_leixing);
            holder.tv_farm_item_leibie = view.findViewById(R.id.tv_farm_item_leibie);
            holder.iv_shop_item_xingji = view.findViewById(R.id.iv_shop_item_xingji);
            holder.tv_shop_item_haopinglv = view.findViewById(R.id.tv_shop_item_haopinglv);
            holder.tv_shop_item_diqu = view.findViewById(R.id.tv_shop_item_diqu);
            holder.iv_shop_item_zhaopai = view.findViewById(R.id.iv_shop_item_zhaopai);
            holder.tv_shop_item_zyyewu = view.findViewById(R.id.tv_shop_item_zyyewu);
            holder.tv_shop_item_address = view.findViewById(R.id.tv_shop_item_address);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // Glide loads the image in the background. Starting a new load into the same ImageView
        // replaces any earlier request on it, so a recycled row shows the current shop's sign.
        Glide.with(viewGroup.getContext()).load(fujinlist.get(i).getZhaopaiurl()).into(holder.iv_shop_item_zhaopai);
        // The portrait view is given the shop name as its content. setHead(true) is chained on the
        // value that setContent returns.
        holder.cv_portrait.setContent(fujinlist.get(i).getMingcheng()).setHead(true);
        holder.tv_shop_item_mingcheng.setText(fujinlist.get(i).getMingcheng());
        holder.tv_farm_item_leixing.setText(fujinlist.get(i).getLeixing());
        holder.tv_farm_item_leibie.setText(fujinlist.get(i).getLeibie());
        holder.tv_shop_item_diqu.setText(fujinlist.get(i).getDiqu());
        // Every text field is set on each call, so a recycled row does not keep the previous
        // shop's values.
        holder.tv_shop_item_zyyewu.setText(fujinlist.get(i).getZhuyyewu());
        holder.tv_shop_item_address.setText(fujinlist.get(i).getAddress());
        return view;
    }

    /**
     * Holds the row's views after the first lookup so reused rows skip findViewById.
     */
    class ViewHolder{
        private ImageView iv_shop_item_photo;
        private CharPortraitView cv_portrait;
        private TextView tv_shop_item_mingcheng;
        private TextView tv_farm_item_leixing;
        private TextView tv_farm_item_leibie;
        private ImageView iv_shop_item_xingji;
        private TextView tv_shop_item_haopinglv;
        private TextView tv_shop_item_diqu;
        private ImageView iv_shop_item_zhaopai;
        private TextView tv_shop_item_zyyewu;
        private TextView tv_shop_item_address;
    }
}
