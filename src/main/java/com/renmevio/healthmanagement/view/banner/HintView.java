/*
 * Banner indicator contract: initView sizes it for a count and gravity, and setCurrent marks the
 * current position.
 */
package com.renmevio.healthmanagement.view.banner;

public interface HintView {

    /**
     * 初始化滚动指示器,一般有几个viewps,就有几个滚动点
     */
    void initView(int length, int gravity);

    /**
     * 设置当前的位置
     *
     * @param realPosition 当前的位置在所有视图中的位置
     */
    void setCurrent(int realPosition);

}
