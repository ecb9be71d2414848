/*
 * Marker bubble for the home sport line chart. When a point is highlighted, refreshContent writes
 * its value into tvChart, truncated to an int (123.7 shows 123), and the two offset methods place
 * the bubble above the point.
 */
package com.alvanor.heart.fragment.main.home;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.alvanor.heart.R;
import com.alvanor.heart.util.DensityUtil;

class HomeBottomSportFragment$MyMarkView extends MarkerView
{

    final HomeBottomSportFragment fragment;
    private TextView textView;

    public HomeBottomSportFragment$MyMarkView(HomeBottomSportFragment fragment, Context context, int layoutResource)
    {
        super(context, layoutResource);
        this.fragment = fragment;
        textView = (TextView)findViewById(R.id.tvChart);
    }

    /**
     * Centres the bubble on the point, then moves it 15 px right. The width is halved as an int
     * before negation, so a width of 201 gives 100 and an offset of -85.
     */
    @Override
    public int getXOffset(float xpos)
    {
        Log.d("888", "getXOffset: " + DensityUtil.dpToPx(5.0F, fragment.getActivity()));
        float width = getWidth() / 2;
        return (int)(-width) + 15;
    }

    @Override
    public int getYOffset(float ypos)
    {
        // Minus the full height puts the bubble's bottom edge on the point, so the bubble sits
        // above the line.
        return -getHeight();
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight)
    {
        textView.setText(String.valueOf((int)entry.getVal()));
    }
}
