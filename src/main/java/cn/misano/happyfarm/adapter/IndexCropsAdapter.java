/*
 * Feeds a RecyclerView with crop entries, each showing an image, a title and a price.
 * onCreateViewHolder inflates the item layout and attaches one click listener per holder. At click
 * time the listener looks up the holder's current adapter position and opens the crop detail
 * screen with that entry. onBindViewHolder only fills the image and text, so binding a recycled
 * holder adds no new listener.
 */
package cn.misano.happyfarm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.CropsListBean;
import cn.misano.happyfarm.business.CropsDetailActivity;

import com.bumptech.glide.Glide;

import java.util.List;

public class IndexCropsAdapter extends RecyclerView.Adapter<IndexCropsAdapter.ViewHolder> {

    /**
     * Taken from the first parent seen in onCreateViewHolder. It is then reused for inflating, for
     * Glide and for starting the detail screen.
     */
    private Context context;
    private List<CropsListBean.DataBean> list;

    /**
     * The list is held by reference; getItemCount and the bindings read its current contents.
     */
    public IndexCropsAdapter(List<CropsListBean.DataBean> tuijianList){
        this.list = tuijianList;
    }

    @Override
    public IndexCropsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(context == null){
            context = parent.getContext();
        }
        // Passing the parent with attachToRoot false lets the item's layout params come from the
        // RecyclerView without adding the view twice.
        View view = LayoutInflater.from(context).inflate(R.layout.index_crops_list_item, parent,false);
        final ViewHolder holder = new ViewHolder(view);
        holder.ll_tj_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asking for the position when the click happens, not when the holder is created,
                // gives the right entry after the holder is rebound to another row.
                int position = holder.getAdapterPosition();
                CropsListBean.DataBean dataBean = list.get(position);
                Intent intent = new Intent(context, CropsDetailActivity.class);
                // The whole entry goes as the "dataBean" extra, so the entry type must be one that
                // Intent extras accept.
                intent.putExtra("dataBean", dataBean);
                context.startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CropsListBean.DataBean dataBean = list.get(position);
        Glide.with(context).load(dataBean.getImgurl()).into(holder.iv_tj_item_photo);
        holder.tv_tj_item_mingcheng.setText(dataBean.getBiaoti());
        // Joining with "" turns the price into text. setText with a plain int would treat the
        // value as a string resource id.
        holder.tv_tj_item_money.setText(dataBean.getMoney()+"");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the item's views once when the holder is created; later binds reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        LinearLayout ll_tj_item;
        ImageView iv_tj_item_photo;
        TextView tv_tj_item_mingcheng;
        TextView tv_tj_item_money;
        public ViewHolder(View view){
            super(view);
            ll_tj_item = view.findViewById(R.id.ll_tj_item);
            iv_tj_item_photo = view.findViewById(R.id.iv_tj_item_photo);
            tv_tj_item_mingcheng = view.findViewById(R.id.tv_tj_item_mingcheng);
            tv_tj_item_money = view.findViewById(R.id.tv_tj_item_money);
        }
    }
}
