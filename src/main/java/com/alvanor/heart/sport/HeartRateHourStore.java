/*
 * Reads and writes hourly heart-rate rows in the tb_v3_heart_rate_hour_data table through the
 * application's FinalDb, filtered by user id, Bluetooth device id and date fields. Read methods
 * build SQL by string concatenation, with quotes doubled by escapeSql, then shape the rows for
 * display. The shapes are per-weekday, per-day-of-month and per-month averages as bracketed number
 * strings, a map of sampled minute values for one day, or a per-minute list for the whole day.
 * getHeartRateHours passes the ordered hours and their joined arrays to expandHourlyHeartRates,
 * and getHeartZoneCounts buckets such a list into intensity zones. The chart and daily-map methods
 * synchronize on the single shared instance.
 */
package com.alvanor.heart.sport;

import android.util.Log;

import com.alvanor.heart.model.TbV3HeartRateHourModel;
import com.alvanor.heart.util.HeartType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;
import org.json.JSONArray;

public class HeartRateHourStore {
	/**
	 * Created lazily by getInstance and shared by every caller; the synchronized methods lock on
	 * it.
	 */
	private static HeartRateHourStore instance;

	public static HeartRateHourStore getInstance() {
		if (instance == null) {
			instance = new HeartRateHourStore();
		}
		return instance;
	}

	private HeartRateHourStore() {
	}

	/**
	 * Fetches the database from the application object on every call, so each query uses whatever
	 * that object returns at that moment.
	 */
	private FinalDb getDb(){
		return ZeronerMyApplication.getInstance().getDb();
	}

	/** 转义 SQL 字符串值中的单引号 */
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside the quoted SQL literal it is spliced
		// into; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 有效心率时长：一次测量结果中出现大于连续的30 次相同心率时，认为心率无效，不记录在内
	 * 有效心率时长（计算画图的依据，不包括无效心率时长）
	 *1)连续超过30次相同心率无效，2)大于等于220次心率无效
	 *返回一整天（24小时，每小时60个）的数据，没有记录的小时补0
	 **/
	public static List<Integer> expandHourlyHeartRates(String heartRateArray,List<Integer> hours) {
		List<Integer> heartRates = null;
		// Null or empty input yields null, not an empty list, so callers must check.
		if(heartRateArray==null||heartRateArray.isEmpty()){
			return heartRates;
		}
		// Removing every bracket flattens several joined arrays, such as "[1,2],[3]" from
		// group_concat, into one list "1,2,3"; a field that is not an integer makes parseInt throw
		// NumberFormatException.
		heartRateArray = heartRateArray.replaceAll("\\[|\\]", "");
		String[] fields = heartRateArray.split(",");

		List<Integer> heartRateResult = new ArrayList<Integer>();
		// -1 means no run has started yet; sameHrStartIndex is the first index of the current run
		// of equal raw values.
		int sameHr = -1;
		int sameHrStartIndex = 0;
		for(int i=0;i<fields.length;i++){
			int heartRate = Integer.parseInt(fields[i].trim());
			heartRateResult.add(heartRate);
			if (sameHr == -1) {
				sameHr = heartRate;
			} else if (sameHr != heartRate || i == fields.length-1) {
				// A run is zeroed once it spans 30 or more steps from its start; with a run
				// starting at index 10, a change at index 40 zeroes indices 10 through 39, and
				// index 40, which already holds the new value, is kept.
				if (i - sameHrStartIndex >= 30) {
					// At the last index with the value unchanged, the bound is i + 1, so the final
					// element, which belongs to the run, is zeroed too; if the value changed
					// there, the final element stays.
					for (int j = sameHrStartIndex; j < (sameHr != heartRate ? i : i + 1); j++) {
						heartRateResult.set(j, 0);
					}
				}
				// The new run starts at the index where the value changed.
				sameHrStartIndex = i;
				sameHr = heartRate;
			}
			// Applied after the run test, so any reading of 220 or more is zeroed whether or not
			// it is in a run, while run detection keeps comparing the raw values.
			if (heartRate >= 220) {
				heartRateResult.set(i, 0);
			}
		}
		heartRates = new ArrayList<Integer>();
		int size = heartRateResult.size();
		int sublistIndex=0;//heartRateResult index
		// Builds the day minute by minute: hours [8, 9] with 120 values give 480 zeros for hours 0
		// to 7, values 0 to 59 for hour 8, values 60 to 119 for hour 9, then 840 zeros, 1440 in
		// all; values beyond 60 per listed hour are dropped.
		for (int currentHour = 0; currentHour < 24; currentHour++) {
			// Membership is tested with contains, so a duplicate in hours still consumes only one
			// block of 60.
			if (!hours.contains(currentHour)) {
				for (int i = currentHour * 60; i < (currentHour + 1) * 60; i++) {
					heartRates.add(0);
				}
			} else {
				// Each hour listed in hours consumes the next 60 values in order; if the data is
				// short, that hour gets fewer than 60 entries (none once the data is used up) and
				// the result is shorter than 1440.
				int endIndex = sublistIndex+60 > size ? size : sublistIndex+60;
				// subList is a view of heartRateResult; addAll copies its elements into
				// heartRates.
				List<Integer> subHeartRates = heartRateResult.subList(Math.min(sublistIndex, size), endIndex);
				sublistIndex = sublistIndex+60;
				heartRates.addAll(subHeartRates);
			}
		}
		return heartRates;
	}
	
	

	/**
	 * 获取用户所有数据记录的时间日期
	 * @return
	 */
	public ArrayList<String>getHeartRateDates(String memberId,String bluemac){
		// Grouping by year, month and day gives one row per recorded date, newest first.
		String sql = "SELECT year,month,day from tb_v3_heart_rate_hour_data WHERE  uid='"+escapeSql(memberId)+"' and bluetoothDeviceId='"+escapeSql(bluemac)+"'"+
		        "group by year,month,day ORDER BY year DESC,month DESC,day DESC";
		List<DbModel> models = getDb().findDbModelListBySQL(sql);
		ArrayList<String> date_list = null;
		// No rows returns null rather than an empty list.
		if(models.size()==0){
			return date_list;
		}
		ArrayList<String> year_list = new ArrayList<String>();
		date_list = new ArrayList<String>();
		 for(int i=0;i<models.size();i++){
			 DbModel model = models.get(i);
			 int year = model.getInt("year");
			 int month = model.getInt("month");
			 int day = model.getInt("day");
			 String month_str = month<10?"0"+month:""+month;
			 String day_str = day<10?"0"+day:""+day;
			 String year_str = year+"";
			 // Month and day are zero-padded to two digits, so month 3 and day 5 append "0305" to
			 // the year, giving a yyyyMMdd string.
			 String date = year_str+month_str+day_str;
			 Log.d("gintten", "getHeartRateDate: "+date);
			 if(i>0 && date_list.contains(date)){
					continue;
			 }else{
			 date_list.add(date);
			 }
		 }
		 Log.d("gintten", "getHeartRateDate: "+date_list.toString());
		return date_list; 
	}
	
	/**
	 * 每周心跳图表数据
	 * @param year
	 * @param week
	 * @param memberId
	 * @param bluemac
	 * @return
	 */
	public synchronized HashMap<String,String> getWeeklyHeartRateChart(int year,int week,String memberId,String bluemac){
		HashMap<String,String> weeklyHeartRateMap = new HashMap<String,String>();
		try {
			// count(avgHr) and sum(avgHr) per date let the loop below form an integer average for
			// each day in the requested week column.
			String sql = "SELECT count(avgHr) as cnt, sum(avgHr) as hr, year,month,day FROM tb_v3_heart_rate_hour_data WHERE year="+year+" and week="+week+" and uid='"+ escapeSql(memberId) +"' and bluetoothDeviceId='"+
					escapeSql(bluemac)+"' GROUP BY year,month,day ORDER BY day ASC";
			List<DbModel> models = getDb().findDbModelListBySQL(sql);
			
			Calendar calendar = Calendar.getInstance();
			String heart_data_y="[";
			// dayOfWeek uses Calendar numbering, 1 for Sunday through 7 for Saturday, so the
			// output runs Sunday to Saturday; each row's date is converted to its weekday and the
			// first matching row is used.
			for(int dayOfWeek=1;dayOfWeek<=7;dayOfWeek++){
				boolean flag=false;
				for(DbModel model:models){
					int year_model = model.getInt("year");
					int month_model = model.getInt("month");
					int day_model = model.getInt("day");
					calendar.set(year_model, month_model-1, day_model);
					if(calendar.get(Calendar.DAY_OF_WEEK)!=dayOfWeek){
						continue;
					}
					flag=true;
					if(model.getInt("cnt") == 0){
						heart_data_y+="0";
					}else{
						// Integer division truncates: a sum of 215 over 3 values gives 71.
						heart_data_y+=model.getInt("hr")/model.getInt("cnt");
					}
					break;
				}
				
				// A weekday with no row gets 0, so the string always has seven entries.
				if(!flag){
					heart_data_y+="0";
				}
				if(dayOfWeek==7)heart_data_y+="]";
				else heart_data_y+=",";
			}
			weeklyHeartRateMap.put("heart_data_x", "[1,2,3,4,5,6,7]");
			weeklyHeartRateMap.put("heart_data_y", heart_data_y);
			
		}catch (Exception ex){
			// Failures are only printed; because both keys are put at the end, the caller then
			// receives an empty map.
			ex.printStackTrace();
		}
		return weeklyHeartRateMap;
	}
	
	/**
	 * 每月心跳数据
	 * @param year
	 * @param month
	 * @param memberId
	 * @param bluemac
	 * @return
	 */
	public synchronized HashMap<String,String> getMonthlyHeartRateChart(int year,int month,String memberId,String bluemac){
		HashMap<String,String> monthlyHeartRateMap = new HashMap<String,String>();
		try {
			String sql = "SELECT count(avgHr) as cnt, sum(avgHr) as hr, day FROM tb_v3_heart_rate_hour_data WHERE year="+year+" and month="+month+" and uid='"+ escapeSql(memberId) +"' and bluetoothDeviceId='"+
					escapeSql(bluemac)+"' GROUP BY year,month,day ORDER BY day ASC";
			List<DbModel> models = getDb().findDbModelListBySQL(sql);
			
			Calendar calendar = Calendar.getInstance();
			// Month is 1-based in the table but 0-based in Calendar, hence month-1;
			// getActualMaximum then gives 28 to 31 for that month and year.
			calendar.set(year, month-1, 1);
			int maxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
			String heart_data_x="[";
			for(int day=1;day<=maxday;day++){
					heart_data_x+=day;
					
					if(day==maxday)heart_data_x+="]";
					else heart_data_x+=",";
				
			}
			String heart_data_y="[";
			// Same averaging as the weekly chart, matching rows by their day column; days without
			// a row get 0.
			for(int day=1;day<=maxday;day++){
				boolean flag=false;
				for(DbModel model:models){
					if(model.getInt("day") != day){
						continue;
					}
					flag=true;
					if(model.getInt("cnt") == 0){
						heart_data_y+="0";
					}else{
						heart_data_y+=model.getInt("hr")/model.getInt("cnt");
					}
					break;
				}
				if(!flag){
					heart_data_y+="0";
				}
				if(day==maxday)heart_data_y+="]";
				else heart_data_y+=",";
			}
			System.out.println("heart_data_x month:"+heart_data_x);
			System.out.println("heart_data_y month:"+heart_data_y);
			monthlyHeartRateMap.put("heart_data_x", heart_data_x);
			monthlyHeartRateMap.put("heart_data_y", heart_data_y);
			
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return monthlyHeartRateMap;
	}
	
	/**
	 * 每年心跳图表数据
	 * @return
	 */
	public synchronized HashMap<String,String> getYearlyHeartRateChart(int year,String memberId,String bluemac){
		HashMap<String,String> yearlyHeartRateMap = new HashMap<String,String>();
		try{
			String sql = "SELECT count(avgHr) as cnt, sum(avgHr) as hr,month FROM tb_v3_heart_rate_hour_data WHERE year="+year+" and uid='"+ escapeSql(memberId) +
					"' and bluetoothDeviceId='"+escapeSql(bluemac)+"' GROUP BY year,month ORDER BY month ASC";
			List<DbModel> models = getDb().findDbModelListBySQL(sql);
			boolean flag ;
			String heart_data_y ="[";
			// Twelve slots, one per month, each holding the truncated average of that month's
			// avgHr values, or 0.
			for(int month=1;month<=12;month++){
				flag = false;
				for(DbModel model:models){
					if(model.getInt("month") != month){
						continue;
					}
					flag=true;
					if(model.getInt("cnt") == 0){
						heart_data_y+="0";
					}else{
						heart_data_y+=model.getInt("hr")/model.getInt("cnt");
					}
					break;
				}
				if(!flag){
					heart_data_y+="0";
				}
				if(month==12)heart_data_y+="]";
				else heart_data_y+=",";
			}
			System.out.println("heart_data_x year:"+"[1,2,3,4,5,6,7,8,9,10,11,12]");
			System.out.println("heart_data_y year:"+heart_data_y);
			yearlyHeartRateMap.put("heart_data_x", "[1,2,3,4,5,6,7,8,9,10,11,12]");
			yearlyHeartRateMap.put("heart_data_y", heart_data_y);
			
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return yearlyHeartRateMap;
	}
	
	/**获得用户date时间当天的心跳数据**/
	public synchronized HashMap<String,Object> getDailyHeartRateMap(long date,String memberId,String bluemac, HeartType heartType){
		// date is read as yyyyMMdd digits: 12345678 splits into 1234, 56 and 78.
		long year = date / 10000;
		long month = (date % 10000) / 100;
		long day = date % 100;
		HashMap<String,Object> dailyHeartRateMap = new HashMap<String,Object>();
		List<TbV3HeartRateHourModel> list = new ArrayList<TbV3HeartRateHourModel>();
		try{
			
			// With no database available, the map comes back empty.
			if(getDb() != null){
				list = getDb().findAllByWhere(TbV3HeartRateHourModel.class, "uid=" + "'" + escapeSql(memberId) + "' and bluetoothDeviceId=" +"'"+ escapeSql(bluemac) +"'"+ " and year=" + year + " and month="
						+ month + " and day=" + day);
				for(TbV3HeartRateHourModel model:list){
					int hour = model.getHour();
					
					String minute_hearts = model.getHeartRateArray();
					JSONArray eachHourArr = new JSONArray(minute_hearts);
					// Only every sixth minute (0, 6, ..., 54 in a 60-entry array) is sampled, and
					// zero readings are left out.
					for(int min=0;min<eachHourArr.length();min+=6){
						if (!eachHourArr.get(min).toString().equals("0")) {
							// Minutes below 10 get a leading zero and hours get none, giving keys
							// like "8:06" and "14:30".
							if (min<10) {
								dailyHeartRateMap.put(hour+":0"+min, eachHourArr.get(min));
							}else{
								dailyHeartRateMap.put(hour+":"+min, eachHourArr.get(min));
							}
						}
						}
				}
			}
		}catch(Exception ex){
			// A malformed JSON array stops the loop; entries already put stay in the returned map.
			ex.printStackTrace();
		}
		return dailyHeartRateMap;
	}
	
	public List<Integer> getHeartRateHours(int year,int month,int day,String uid,String bluetoothDeviceId){
		String hoursSQL = "SELECT hour from tb_v3_heart_rate_hour_data WHERE year=" + year + " and month="
				+ month + " and day=" + day + " and uid=" +"'"+ escapeSql(uid) +"'"+ " and bluetoothDeviceId=" + "'"+ escapeSql(bluetoothDeviceId) +"'"+ " ORDER BY hour ASC";
		// Hours come back ascending and are deduplicated into dbHours; no rows returns null.
		List<DbModel> hourModels = getDb().findDbModelListBySQL(hoursSQL);
		List<Integer> dbHours = null;
		
		if(hourModels.size()==0){
			return dbHours;
		}else{
			dbHours = new ArrayList<Integer>();
		for (int i = 0; i < hourModels.size(); i++) {
			DbModel model = hourModels.get(i);
			int hour = model.getInt("hour");
			if (i > 0 && dbHours.contains(hour)) {
				continue;
			} else {
				dbHours.add(hour);
			}
		}
		}
		try {
			// group_concat joins each hour's JSON array with commas in the order the subquery gives
			// them, by hour; that order is what expandHourlyHeartRates pairs with dbHours.
			String heartRateArrSQL = "SELECT group_concat(heartRateArray) as arr FROM (SELECT heartRateArray,day FROM tb_v3_heart_rate_hour_data WHERE year=" + year + " and month=" + month + " and day="
					+ day + " and uid=" +"'"+ escapeSql(uid) +"'"+ " and bluetoothDeviceId=" + "'"+ escapeSql(bluetoothDeviceId) +"'"+ " ORDER BY hour ASC) GROUP BY day";
			hourModels = getDb().findDbModelListBySQL(heartRateArrSQL);
			// Anything other than exactly one joined row, such as no data, returns null.
			if(hourModels==null||hourModels.size()!=1){
				return null;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		DbModel model = hourModels.get(0);
		String heartRateArr = model.getString("arr");
		// Produces the day's per-minute list, pairing the i-th block of 60 values with the i-th
		// hour in dbHours.
		return expandHourlyHeartRates(heartRateArr, dbHours);
		
	}
	
	/*
	 * 每天的心跳各个区间的计数
	 * */
	public  List<Integer> getHeartZoneCounts(long date,String memberId,String bluemac, List<Integer> hrs){
		// Zone bounds are fixed fractions of 180: 90, 108, 126, 144 and 162.
		float mark = 180;
		float mark_first2 = mark*0.5F;
		float mark_first = mark*0.6F;
		float mark_second = mark*0.7F;
		float mark_third = mark*0.8F;
		float mark_quarter = mark*0.9F;
		int count_1 = 0,count_2 = 0,count_3 = 0,count_4 = 0;
		//保护(50%-60%)
		//燃脂 (60%-70%)
		//有氧 （70%-80%）
		//无氧（80%-90%）
		//极限（90%-100%）
		for(int hr : hrs){
			// Readings below 90 are skipped. Readings from 90 through 126 go to count_1 through
			// either of the next two branches, above 126 up to 144 to count_2, up to 162 to
			// count_3, and above that to count_4, so 130 goes to count_2.
			if(hr < mark_first2) continue;
			else if(hr < mark_first){
				count_1++;
			}else if(hr <= mark_second){
				count_1++;
			}else if(hr <= mark_third){
				count_2++;
			}else if(hr  <= mark_quarter){
				count_3++;
			}else {
				count_4++;
			}
		}
		
		List<Integer> result = new ArrayList<>();
		// The first slot is always 0, so the list has five entries, with the counts at indices 1
		// to 4.
		result.add(0);
		result.add(count_1);
		result.add(count_2);
		result.add(count_3);
		result.add(count_4);
		Log.d("ghtieresult", "getHeartTimeOfSport: "+result.get(0));
		return result;
	}
	
	/**
	 * @param hourModel 跟数据库表一致的表单
	 */
	public void saveHourModel(TbV3HeartRateHourModel hourModel){
		try {
			// Exceptions from the insert are printed and swallowed, so the caller cannot tell
			// whether the row was saved.
			getDb().save(hourModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
