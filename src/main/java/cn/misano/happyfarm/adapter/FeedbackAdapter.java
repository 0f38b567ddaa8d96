/*
 * Shows a list of feedback records as list-view rows, each row giving the title, content, submit
 * time, status and handling result. getCount follows the list size, and getView fills a row for
 * each position. getItem returns null and getItemId returns 0, so rows can only be reached by
 * position.
 */
package cn.misano.happyfarm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.bean.FeedbackBean;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; the row count and row text come from this list's contents
     * each time the list view asks for them.
     */
    private List<FeedbackBean.DataBean> list;

    public FeedbackAdapter(List<FeedbackBean.DataBean> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
        // A null view means the list has no row to recycle, so a new row is inflated and its five
        // text views are looked up once and kept in the tag; a recycled row reuses that holder and
        // skips the lookups.
        if(view== null){//判断ChildView是否为空，
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_feedback_item, null);
            holder.tv_feedbank_title = view.findViewById(R.id.tv_feedbank_title);
            holder.tv_feedbank_content = view.findViewById(R.id.tv_feedbank_content);
            holder.tv_feedbank_time = view.findViewById(R.id.tv_feedbank_time);
            holder.tv_feedbank_zhuangtai = view.findViewById(R.id.tv_feedbank_zhuangtai);
            holder.tv_feedbank_jieguo = view.findViewById(R.id.tv_feedbank_jieguo);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        //给列表项赋值
        holder.tv_feedbank_title.setText(list.get(i).getTitle());
        // Every field is set on each call, so a recycled row never keeps text from the record it
        // showed before.
        holder.tv_feedbank_content.setText(list.get(i).getContent());
        holder.tv_feedbank_time.setText(list.get(i).getTjtime());
        holder.tv_feedbank_zhuangtai.setText(list.get(i).getZhuangtai());
        holder.tv_feedbank_jieguo.setText(list.get(i).getChulijieguo());

        return view;
    }

    /**
     * Caches the row's text views so getView does not call findViewById again for reused rows.
     */
    class ViewHolder{
        private TextView tv_feedbank_title;
        private TextView tv_feedbank_content;
        private TextView tv_feedbank_time;
        private TextView tv_feedbank_zhuangtai;
        private TextView tv_feedbank_jieguo;
    }
}
