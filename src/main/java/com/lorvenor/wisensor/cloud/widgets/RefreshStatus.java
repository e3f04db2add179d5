/*
 * Integer codes from 0 to 6 for the stages of a pull-to-refresh control, from resting through
 * pulling and refreshing to finished.
 */
package com.lorvenor.wisensor.cloud.widgets;

/**
 * 下拉刷新控件的一些状态
 */

public class RefreshStatus {
    /**
     * 原始状态， 处于初始界面
     */
    public static final int STATUS_ORIGIN = 0;
    /**
     * 尚未达到松开刷新的状态
     */
    public static final int STATUS_DISTANCE_UNFINISHED = 1;
    /**
     * 将滑动改变成箭头向下的状态
     */
    public static final int STATUS_DISTANCE_UNFINISHED_BACK = 2;
    /**
     * 达到可以松开开始刷新的状态
     */
    public static final int STATUS_DISTANCE_FINISHED = 3;

    /**
     * The stage between reaching the release distance (3) and refreshing (5).
     */
    public static final int STATUS_REFRESH_PREPARE = 4;

    /**
     * 正在刷新的状态
     */
    public static final int STATUS_REFRESHING = 5;
    /**
     * 刷新结束的状态
     */
    public static final int STATUS_REFRESH_FINISHED_CIRCLE = 6;

}
