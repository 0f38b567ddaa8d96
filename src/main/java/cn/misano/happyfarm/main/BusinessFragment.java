/*
 * Three service entries open other screens. Two open WebViewActivity with a type extra that names
 * the page. The farm-supplies entry opens SouSuoCropsActivity with type "busi" and its own visible
 * label as the category. The label is read at click time, so the text set in the layout decides
 * which category is searched.
 */
package cn.misano.happyfarm.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.misano.happyfarm.R;
import cn.misano.happyfarm.business.SouSuoCropsActivity;
import cn.misano.happyfarm.business.WebViewActivity;

/**
 * 服务：保险服务、增值服务、农资服务
 */
public class BusinessFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept as a field because onClick reads its text; the other two entries need no reference
     * after their listeners are set.
     */
    private TextView tv_busi_nongzi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business, container, false);
        tv_busi_nongzi = view.findViewById(R.id.tv_busi_nongzi);
        view.findViewById(R.id.tv_busi_baoxian).setOnClickListener(this);
        view.findViewById(R.id.tv_busi_daikuan).setOnClickListener(this);
        tv_busi_nongzi.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_busi_baoxian: //保险服务
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("type", "baoxianfuwu"));
                break;
            case R.id.tv_busi_daikuan: //增值服务
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("type", "daikuanfuwu"));
                break;
            case R.id.tv_busi_nongzi: //农资服务
                Intent intent = new Intent(getActivity(), SouSuoCropsActivity.class);
                intent.putExtra("type", "busi");
                intent.putExtra("category", tv_busi_nongzi.getText().toString());
                startActivity(intent);
                break;
        }
    }
}
