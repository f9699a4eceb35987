/**
 * Stand-in for the unserved com.zhy base-rvadapter library: wraps an adapter and adds a footer row
 * at the end. While more can be loaded the footer shows the given load-more layout, and binding it
 * asks the OnLoadMoreListener for the next page (once, until onFinish). After an error, when all
 * is loaded, or when the list is empty, no more pages are asked for.
 */
package com.zhy.adapter.recyclerview.wrapper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.base.ViewHolder;

public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;
    private static final String TEXT_LOAD_ERROR = "Load failed";
    private static final String TEXT_LOAD_ALL = "No more data";

    public enum LoadStatus {
        /** More pages may follow; showing the footer asks for the next one. */
        LOAD_MORE,
        /** The next page has been asked for and has not finished. */
        LOADING,
        LOAD_ERROR,
        LOAD_ALL,
        LOAD_EMPTY
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    private final RecyclerView.Adapter mInnerAdapter;
    private int mLoadMoreLayoutId;
    private int mBgColorId;
    private LoadStatus mLoadStatus = LoadStatus.LOAD_MORE;
    private OnLoadMoreListener mOnLoadMoreListener;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
    }

    /** The layout shown in the footer while more can be loaded. */
    public LoadMoreWrapper setLoadMoreViewWithDefalut(int layoutId) {
        mLoadMoreLayoutId = layoutId;
        return this;
    }

    /** The footer's background colour resource; 0 leaves it without a background. */
    public LoadMoreWrapper setBgColorId(int colorId) {
        mBgColorId = colorId;
        return this;
    }

    public LoadMoreWrapper setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        return this;
    }

    public void setLoadStatus(LoadStatus loadStatus) {
        mLoadStatus = loadStatus;
        notifyItemChanged(getItemCount() - 1);
    }

    /** Back to the start: more can be loaded again. */
    public void reset() {
        setLoadStatus(LoadStatus.LOAD_MORE);
    }

    /** The last request failed: the footer says so and asks for no more pages. */
    public void setLoadError() {
        setLoadStatus(LoadStatus.LOAD_ERROR);
    }

    /** The request for a page has ended; the next time the footer is shown asks for another. */
    public void onFinish() {
        if (mLoadStatus == LoadStatus.LOADING) {
            mLoadStatus = LoadStatus.LOAD_MORE;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mInnerAdapter.getItemCount()) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return mInnerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != ITEM_TYPE_LOAD_MORE) {
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }
        Context context = parent.getContext();
        FrameLayout footer = new FrameLayout(context);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mBgColorId != 0) {
            footer.setBackgroundColor(context.getResources().getColor(mBgColorId));
        }
        View loadingView = LayoutInflater.from(context).inflate(mLoadMoreLayoutId, footer, false);
        footer.addView(loadingView);
        TextView tvStatus = new TextView(context);
        tvStatus.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tvStatus.setPadding(padding, padding, padding, padding);
        footer.addView(tvStatus, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FooterHolder(footer, loadingView, tvStatus);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FooterHolder)) {
            mInnerAdapter.onBindViewHolder(holder, position);
            return;
        }
        FooterHolder footer = (FooterHolder) holder;
        boolean more = mLoadStatus == LoadStatus.LOAD_MORE || mLoadStatus == LoadStatus.LOADING;
        footer.loadingView.setVisibility(more ? View.VISIBLE : View.GONE);
        if (mLoadStatus == LoadStatus.LOAD_ERROR) {
            footer.tvStatus.setText(TEXT_LOAD_ERROR);
        } else if (mLoadStatus == LoadStatus.LOAD_ALL) {
            footer.tvStatus.setText(TEXT_LOAD_ALL);
        }
        footer.tvStatus.setVisibility(mLoadStatus == LoadStatus.LOAD_ERROR
                || mLoadStatus == LoadStatus.LOAD_ALL ? View.VISIBLE : View.GONE);
        if (mLoadStatus == LoadStatus.LOAD_MORE && mOnLoadMoreListener != null) {
            mLoadStatus = LoadStatus.LOADING;
            mOnLoadMoreListener.onLoadMoreRequested();
        }
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + 1;
    }

    private static class FooterHolder extends ViewHolder {
        final View loadingView;
        final TextView tvStatus;

        FooterHolder(View itemView, View loadingView, TextView tvStatus) {
            super(itemView);
            this.loadingView = loadingView;
            this.tvStatus = tvStatus;
        }
    }
}
