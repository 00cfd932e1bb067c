/*
 * Binds a list of SerialInfo rows into the serial_item layout and groups consecutive rows by maker
 * id. A row whose maker id differs from the previous row's shows a section header with the maker's
 * name, found in the maker list given to the constructor. setIsFilter decides whether the first
 * row gets a header, and setIsShowMore decides whether rows show the right-hand "more" icon. A
 * click on that icon is passed, with the row's SerialInfo, to the SerialInterface set through
 * setCallback. Both flags are read at bind time, so a change affects rows bound after it.
 */
package obbetix.customview.FilterPort;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import obbetix.base.SimpleBaseAdapter;
import obbetix.com.cn.obbetix.R;
import obbetix.model.MakerInfo;
import obbetix.model.SerialInfo;

public class SerialAdapter extends SimpleBaseAdapter<SerialInfo> {
    private Context mContext;
    private List<MakerInfo> mMakerList;
    private boolean isShowMore = false;//查看更多处是否需要显示右侧箭头，默认false
    private boolean isShowLimit = false;//为true时首项不显示section，默认false

    public interface SerialInterface {
        void onSerialMoreClick(SerialInfo sInfo);
    }
    private SerialInterface callback;

    public void setCallback(SerialInterface pl) {
        callback = pl;
    }

    public void setIsFilter(boolean isLimit){isShowLimit = isLimit;}
    public void setIsShowMore(boolean isMore){isShowMore = isMore;}

    public SerialAdapter(Context context, List<SerialInfo> data, List<MakerInfo> makerList) {
        super(context, data);
        mContext = context;
        mMakerList = makerList;
    }

    @Override
    public int getItemResource() {
        return R.layout.serial_item;
    }

    @Override
    public View getItemView(int position, View convertView,
            SimpleBaseAdapter<SerialInfo>.ViewHolder holder) {
        TextView textview = (TextView) holder.getView(R.id.serial_item_text);
        TextView section = (TextView) holder.getView(R.id.seriallist_section);
        ImageView more = (ImageView) holder.getView(R.id.serial_item_more);

        textview.setTextSize(12);
        // data is the list held by SimpleBaseAdapter. Each row is compared only with the row
        // before it, so groups are runs of equal maker ids: maker ids 1, 1, 2, 1 put headers on
        // rows 0, 2 and 3.
        final SerialInfo info = data.get(position);
        final SerialInfo lastInfo;
        if (position > 0) {
            lastInfo = data.get(position - 1);
        } else {
            lastInfo = null;
        }
        textview.setText(info.getSerialName());
        // The first row has no predecessor, so its header depends only on isShowLimit, while
        // isShowMore still decides the icon.
        if (lastInfo == null) {
            //先隐藏section和查看更多
            section.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            if(!isShowLimit) {
                //显示section，isShowMore决定更多区显示与否
                MakerInfo makerInfo = getMaker(info.getMakerId());
                section.setVisibility(View.VISIBLE);
                section.setText(makerInfo.getMakerName());
                if(isShowMore){
                    more.setVisibility(View.VISIBLE);
                }else {
                    more.setVisibility(View.GONE);
                }
            }else{
                more.setVisibility(View.GONE);
            }
        } else {
            // A change of maker id from the previous row starts a new group and shows the maker's
            // name. Otherwise the header is hidden, because a recycled row may still have one
            // visible.
            if (lastInfo.getMakerId() != info.getMakerId()) {
                section.setVisibility(View.VISIBLE);
                MakerInfo makerInfo = getMaker(info.getMakerId());
                section.setText(makerInfo.getMakerName());
                if(isShowMore){//isShowMore决定了是否显示更多区域
                    more.setVisibility(View.VISIBLE);
                }else {
                    more.setVisibility(View.GONE);
                }
            } else {
                section.setVisibility(View.GONE);
                if(isShowMore){
                    more.setVisibility(View.VISIBLE);
                }else {
                    more.setVisibility(View.GONE);
                }
            }
        }

        // A new listener is set on each bind so that a recycled icon reports the row it shows now.
        // callback is read at click time, so a callback set later still applies.
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSerialMoreClick(info);
                }
            }
        });

        return convertView;

    }

    /**
     * Linear search through mMakerList for the first entry with the given id. If no entry matches,
     * the loop ends with info holding the last entry, so the result is null only when the list is
     * empty.
     */
    private MakerInfo getMaker(int makerId) {
        MakerInfo info = null;
        for (int i = 0; i < mMakerList.size(); i++) {
            info = mMakerList.get(i);
            if (info.getMakerId() == makerId) {
                break;
            }
        }
        return info;
    }

}
