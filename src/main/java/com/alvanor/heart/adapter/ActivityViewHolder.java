/*
 * Caches the child views of one activity page, so ActivityAdapter looks each one up once when the
 * page is inflated and reuses them whenever the page is bound again from the recycler.
 */
package com.alvanor.heart.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.ui.RoundProgressBar;

class ActivityViewHolder {
	final ActivityAdapter owner;
	TextView sportTypeName;
	ImageView sportIcon;
	TextView startTimeText;
	TextView endTimeText;
	TextView calorieText;
	TextView dayText;
	LinearLayout leftLayout;
	LinearLayout rightLayout;
	RoundProgressBar progressBar;

	public ActivityViewHolder(ActivityAdapter owner, View view) {
		this.owner = owner;
		sportTypeName = (TextView) view.findViewById(R.id.tvSportTypeName);
		sportIcon = (ImageView) view.findViewById(R.id.ivSportType);
		startTimeText = (TextView) view.findViewById(R.id.tvClockStartTime);
		endTimeText = (TextView) view.findViewById(R.id.tvClockEndTime);
		calorieText = (TextView) view.findViewById(R.id.tvCalorie);
		dayText = (TextView) view.findViewById(R.id.dayTime);
		// leftLayout and rightLayout are hidden by ActivityAdapter on the isI3Device path and
		// shown on the other path.
		leftLayout = (LinearLayout) view.findViewById(R.id.hidefori3_1);
		rightLayout = (LinearLayout) view.findViewById(R.id.hidefori3_2);
		progressBar = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar);
	}
}
