/*
 * Builds one ViewPager page per sport record, reusing pages from the parent adapter's scrap views
 * and keeping each page's widget lookups in an ActivityViewHolder stored as the view's tag.
 * setData replaces both backing lists and calls notifyDataSetChanged, which in the parent scraps
 * the active views before the pager asks for pages again. getView picks its source with
 * NumberUtil.isI3Device(): on that path it reads the per-day totals list and hides the two side
 * layouts, otherwise it reads the per-session list and shows them. The page count comes from the
 * per-session list in both cases.
 */
package com.alvanor.heart.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alvanor.heart.R;
import com.alvanor.heart.model.TbV3SportModel;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.SportNewType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityAdapter extends RecyclingPagerAdapter {

	private final Context context;

	/**
	 * Final, so setData refills this same list object instead of swapping it.
	 */
	private final List<TbV3SportModel> sportModels = new ArrayList<TbV3SportModel>();

	/**
	 * Read only on the isI3Device path, at the same position index as the page.
	 */
	private List<TbV3SportTotalModel> sportTotalModels = new ArrayList<TbV3SportTotalModel>();

	public ActivityAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		ActivityViewHolder holder;
		// A reused view must be one this method built earlier, because only those carry the holder
		// tag set below.
		if (view != null) {
			holder = (ActivityViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.my_ui_item, null);
			holder = new ActivityViewHolder(ActivityAdapter.this, view);
			view.setTag(holder);
		}
		View.inflate(context, R.layout.my_ui_item, null);
		// Animates rotation from 0 to 180 degrees over 1 ms, so every bound page ends up turned by
		// 180 degrees.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation",
				new float[] { 0, 180 });
		objectAnimator.setDuration(1);
		objectAnimator.start();
		if (NumberUtil.isI3Device()) {
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.GONE);
			TbV3SportTotalModel tbV3SportTotalModel = sportTotalModels
					.get(position);
			SportNewType stype = NumberUtil.toSportNewType(tbV3SportTotalModel
					.getSportType());
			if (stype != null) {
				holder.sportIcon.setImageResource(stype.getSportRes());
				holder.sportTypeName.setText(stype.getSportName());
			}
			// These overrides run after the SportNewType lookup so they win: type 1 takes the
			// walking name, and type 7 further down takes the running name and icon.
			if (tbV3SportTotalModel.getSportType() == 1) {
				holder.sportTypeName.setText(context.getString(R.string.sport_walking_1));
			}
			// dates are stored as yyyyMMdd numbers
			Calendar today = Calendar.getInstance();
			// Builds today as a yyyyMMdd integer, year*10000 + month*100 + day; Calendar.MONTH
			// counts from 0, hence the +1.
			long todayDate = today.get(Calendar.YEAR) * 10000
					+ (today.get(Calendar.MONTH) + 1) * 100
					+ today.get(Calendar.DATE);
			// Matches only when the model's date is stored in that same integer form.
			if (tbV3SportTotalModel.getDate() == todayDate) {
				holder.dayText.setText(R.string.today);
				// For today the end time shows the current time, because the day's totals run on
				// until now; a past day shows the model's own end time.
				holder.endTimeText.setText(DateUtil2.currentTimeText());
			} else {
				// A past date's integer is turned into its decimal string, parsed by
				// DateUtil2.parseDate, then formatted for display.
				holder.dayText.setText(DateUtil2.formatDisplayDate(DateUtil2
						.parseDate(tbV3SportTotalModel.getDate() + "")));
				// End time is minutes since midnight, split into hours and minutes with /60 and
				// %60.
				holder.endTimeText.setText(NumberUtil.formatNumber(tbV3SportTotalModel
						.getEnd_time() / 60)
						+ ":"
						+ NumberUtil.formatNumber(tbV3SportTotalModel.getEnd_time() % 60));
			}
			// Start time is minutes since midnight, so 545 shows as 09:05 when formatNumber pads
			// to two digits.
			holder.startTimeText.setText(NumberUtil.formatNumber(tbV3SportTotalModel
					.getStart_time() / 60)
					+ ":"
					+ NumberUtil.formatNumber(tbV3SportTotalModel.getStart_time() % 60));
			holder.calorieText.setText(context.getString(R.string.calerie, tbV3SportTotalModel.getSportCalories() + ""));
			// The cast drops the fractional part of the progress value.
			holder.progressBar.setProgress((int) tbV3SportTotalModel.getComplete_progress());
			if (tbV3SportTotalModel.getSportType()==7){
				holder.sportTypeName.setText(context.getString(R.string.running));
				holder.sportIcon.setImageResource(R.drawable.run_icon);
			}
		} else {
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			// The per-session path uses the same date test, but its end time always comes from the
			// model, with no today case.
			TbV3SportModel tbV3SportModel = sportModels.get(position);
			SportNewType stype = NumberUtil.toSportNewType(tbV3SportModel.getSport_type());
			if (stype != null) {
				holder.sportIcon.setImageResource(stype.getSportRes());
				holder.sportTypeName.setText(stype.getSportName());
			}
			if (tbV3SportModel.getSport_type() == 1) {
				holder.sportTypeName.setText(context.getString(R.string.sport_walking_1));
			}
			Calendar today = Calendar.getInstance();
			long todayDate = today.get(Calendar.YEAR) * 10000
					+ (today.get(Calendar.MONTH) + 1) * 100
					+ today.get(Calendar.DATE);
			if (tbV3SportModel.getDate() == todayDate) {
				holder.dayText.setText(R.string.today);
			} else {
				holder.dayText.setText(DateUtil2.formatDisplayDate(DateUtil2
						.parseDate(tbV3SportModel.getDate() + "")));
			}
			holder.startTimeText.setText(NumberUtil.formatNumber(tbV3SportModel
					.getStart_time() / 60)
					+ ":"
					+ NumberUtil.formatNumber(tbV3SportModel.getStart_time() % 60));
			holder.endTimeText.setText(NumberUtil.formatNumber(tbV3SportModel
					.getEnd_time() / 60)
					+ ":"
					+ NumberUtil.formatNumber(tbV3SportModel.getEnd_time() % 60));
			holder.calorieText.setText(context.getString(R.string.calerie, tbV3SportModel.getCalorie() + ""));
			holder.progressBar.setProgress((int) tbV3SportModel.getComplete_progress());
			if (tbV3SportModel.getSport_type()==7){
				holder.sportTypeName.setText(context.getString(R.string.running));
				holder.sportIcon.setImageResource(R.drawable.run_icon);
				holder.progressBar.setProgress((int) tbV3SportModel.getComplete_progress());
			}
		}
		
		return view;
	}

	/**
	 * Copies the elements into the adapter's own lists, so later changes to the caller's lists
	 * show only after another setData call.
	 */
	public void setData(List<TbV3SportModel> sportModels,
			List<TbV3SportTotalModel> sportTotalModels) {
		this.sportModels.clear();
		this.sportModels.addAll(sportModels);
		this.sportTotalModels.clear();
		this.sportTotalModels.addAll(sportTotalModels);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sportModels.size();
	}

}
