/*
 * A generic RecyclerView adapter that keeps a checked flag per row position in a
 * SparseBooleanArray and shows it as one of two images in each row's R.id.iv_checkbox view. Every
 * constructor passes through the six-argument one, which swaps a null map for a new empty one. The
 * shorter constructors fill in the default checkbox drawables. convert draws the current state and
 * installs a row click listener that flips the flag, redraws the image and tells the optional
 * OnItemCheckChangedListener. Callers read or replace the state through getCheckedMap and
 * setCheckedMap.
 */
package com.selrevex.bluetoothcontroller.ui.adpter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;

import com.selrevex.bluetoothcontroller.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zwj.zwjutils.LogUtils;

import java.util.List;

/**
 * 通用的Adapter,继承自CommonAdapter,不用管什么itemView，只要点击就在第一现实图片的位置展示选中或者没选中，这里需要传入一个SparseBooleanArray
 * 这里需要传入一个图片的id，可以动态来设置选中相应的图片的id
 *
 * @param <T>
 */
public class CommonChoiceListAdapter<T> extends CommonAdapter<T> {
    private static final int defaultCheckedImgId = R.drawable.checkbox_checked;
    private static final int defaultUncheckedImgId = R.drawable.checkbox_default;

    /**
     * Keyed by adapter position. A position with no entry reads as false, so rows start unchecked.
     * A map given to the constructor is stored as is, so the caller sees every toggle.
     */
    private SparseBooleanArray checkedMap;
    private int checkedImgId = defaultCheckedImgId;
    private int uncheckedImgId = defaultUncheckedImgId;
    private OnItemCheckChangedListener mOnItemCheckChangedListener;

    /**
     * 设置一个选中状态变化的回调接口
     */
    public interface OnItemCheckChangedListener {
        /**
         * 这个函数会在item选中状态改变的时候调用
         *
         * @param pos     select item position
         * @param ischeck item is check or not
         */
        void onItemCheckChanged(int pos, boolean ischeck);
    }

    /**
     * A null checkMap is replaced by an empty map, so convert can always read from it.
     */
    public CommonChoiceListAdapter(Context context, List<T> datas, int layoutId, SparseBooleanArray checkMap, int checkedImgId, int uncheckedImgId) {
        super(context, layoutId, datas);
        this.checkedImgId = checkedImgId;
        this.uncheckedImgId = uncheckedImgId;
        if (checkMap != null) {
            this.checkedMap = checkMap;
        } else {
            this.checkedMap = new SparseBooleanArray();
        }
    }

    public CommonChoiceListAdapter(Context context, List<T> datas, int layoutId) {
        this(context, datas, layoutId, null, defaultCheckedImgId, defaultUncheckedImgId);
    }

    public CommonChoiceListAdapter(Context context, List<T> datas, int layoutId, SparseBooleanArray checkMap) {
        this(context, datas, layoutId, checkMap, defaultCheckedImgId, defaultUncheckedImgId);
    }

    public CommonChoiceListAdapter(Context context, List<T> datas, int layoutId, int checkedImgId, int uncheckedImgId) {
        this(context, datas, layoutId, null, checkedImgId, uncheckedImgId);
    }

    @Override
    public void convert(final ViewHolder helper, T item, int pos) {
        LogUtils.i("", "convert  ---> " + pos);
        // Set on every bind because row views are recycled and may still show another position's
        // image.
        setCheckBoxImage(helper, R.id.iv_checkbox, checkedMap.get(pos));
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.sysout("item click");
                // The position is read from the holder when the click happens, not from the pos of
                // this bind. For example, an unchecked row turns its image checked, stores true
                // and reports (position, true).
                boolean ischeck = checkedMap.get(helper.getPosition());
                setCheckBoxImage(helper, R.id.iv_checkbox, !ischeck);
                checkedMap.put(helper.getPosition(), !ischeck);
                if (mOnItemCheckChangedListener != null) {
                    mOnItemCheckChangedListener.onItemCheckChanged(helper.getPosition(), !ischeck);
                }
            }
        });
    }

    public SparseBooleanArray getCheckedMap() {
        return checkedMap;
    }

    /**
     * Only replaces the reference. Rows show the new state once they are bound again.
     */
    public void setCheckedMap(SparseBooleanArray checkedMap) {
        this.checkedMap = checkedMap;
    }

    /**
     * Chooses between the configured checked and unchecked drawable ids for the given view.
     */
    private void setCheckBoxImage(ViewHolder helper, int viewId, boolean checked) {
        if (checked) {
            helper.setImageResource(viewId, checkedImgId);
        } else {
            helper.setImageResource(viewId, uncheckedImgId);
        }
    }

    public void setOnItemCheckChangedListener(OnItemCheckChangedListener listener) {
        mOnItemCheckChangedListener = listener;
    }
}
