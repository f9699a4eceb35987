/*
 * Runs lazyLoad() only once the view is initialised and the fragment is shown to the user, as
 * ViewPager pages are. It runs stopLoad() when a loaded page is hidden. Both onViewCreated and
 * setUserVisibleHint route through isCanLoadData, so loading starts whichever of the two happens
 * last. isLoad records whether the page counts as visible, and onDestroyView clears it together
 * with isInited.
 */
package com.selrevex.bluetoothcontroller.ui.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * 抽象懒加载Fragment，重写viewpager使用fragment中
 * 1.把setUserVisibleHint获取屏幕是否可见，统一调用isCanLoadData处理逻辑
 * 2.isCanLoadData分为两个步骤
 * 2-1 isInited 是类似判断 当前view尚未初始化时 viewpager会调用  setUserVisibleHint，此时直接返回，为后期view加载完成准备好
 * 2-2 进行人为是否可见判断
 * 3.lazyLoad设置为抽象方法，作为懒加载人为可见，且初始化完成之后调用
 *
 */
public abstract class LazyFragment extends BaseFragment {

    /**
     * 控制可见的变量
     */
    protected boolean isLoad    = false;
    protected boolean isFirst   = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isCanLoadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            isLoad = true;
            // isLoad must be true before the check, or isCanLoadData would return early and
            // lazyLoad would never run.
            isCanLoadData();
        } else {
            // The check runs while isLoad is still true, so the hidden branch reaches stopLoad().
            // The flag is cleared only afterwards.
            isCanLoadData();
            isLoad = false;
        }
    }

    /**
     * 初始化完成且可见时执行懒加载，否则停止加载
     */
    protected void isCanLoadData() {
        if (!isInited || !isLoad) {
            return;
        } else {
            if (!getUserVisibleHint()) {
                if (isLoad) {
                    stopLoad();
                    return;
                }
            } else {
                lazyLoad();
                isLoad = true;
            }
        }
    }

    /**
     * view懒加载
     */
    protected abstract void lazyLoad();

    /**
     * view懒加载暂停
     */
    protected void stopLoad() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags means a recreated view waits for a new visible hint before loading
        // again.
        isInited = false;
        isLoad = false;
    }
}
