/*
 * Binds ModelInfo rows into model_item views, showing each model name in 11-sp text with a year
 * header above the first row of each run of equal years.
 */
package obbetix.customview.FilterPort;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.ModelInfo;

public class ModelAdapter extends SimpleBaseAdapter<ModelInfo>{

    private Context mContext;
    /**
     * Affects only the first row: when true its year header is hidden, when false it is shown.
     * Defaults to false.
     */
    private boolean isFilter;

    public void setIsFilter(boolean isFilter) {
        this.isFilter = isFilter;
    }

    public ModelAdapter(Context context, List<ModelInfo> data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getItemResource() {
        return R.layout.model_item;
    }

    /**
     * Each row is compared with the one before it; for example, years [2015, 2015, 2016] show
     * headers on row 2, and also on row 0 when isFilter is false.
     */
    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView textview = (TextView) holder.getView(R.id.model_item_text);
        TextView section = (TextView) holder.getView(R.id.modellist_section);
        textview.setTextSize(11);


        ModelInfo info = data.get(position);
        ModelInfo lastInfo = null;
        if(position>0){
            lastInfo = data.get(position-1);
        }
        textview.setText(info.getModelName());

        if(lastInfo==null){
            section.setVisibility(View.GONE);//筛选栏不进行分类
            if(!isFilter){
                section.setVisibility(View.VISIBLE);
                section.setText(info.getModelYear()+"");
            }
        }
        else if(lastInfo.getModelYear()!=info.getModelYear()){
            section.setVisibility(View.VISIBLE);
            section.setText(info.getModelYear()+"");
        }
        else {
            section.setVisibility(View.GONE);
        }
        return convertView;
    }
}
