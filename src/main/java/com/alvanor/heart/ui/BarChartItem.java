/*
 * Value holder for one bar of a bar chart: its x-axis label and its y value.
 */
package com.alvanor.heart.ui;

/**
 * 定义条形图的实体Bean
 */
public class BarChartItem {

    /**
     * 图标上x坐标的信息
     */
    String itemType;
    /**
     * 图表上y值的信息
     */
    float itemValue;


    public BarChartItem(String itemType, float itemValue) {
        this.itemType = itemType;
        this.itemValue = itemValue;
    }

    @Override
    public String toString() {
        // Debug text, for example BarChartItemBean{itemType='Mon', itemValue=3.5}.
        return "BarChartItemBean{" +
                "itemType='" + itemType + '\'' +
                ", itemValue=" + itemValue +
                '}';
    }
}
