/*
 * Reads, saves and summarizes one user's sport records in a local database, scoped by uid and
 * bluetooth device id. For charts, getHourRange turns each record's start and end minutes into the
 * hours it spans. distributeValue then spreads the record's value over those hours in proportion
 * to the minutes in each, and fillChartPoints turns the per-hour map into x/y point maps sorted by
 * hour. Other methods page recent records with a calorie-based progress, drop rows that repeat
 * type, times and calories, total a day's activity counts, and check today's totals against each
 * sport group's goal. SQL is built by concatenation with string values passed through quote, and
 * most failures are caught, logged and turned into an empty, zero or null result.
 */
package com.alvanor.heart.sport;

import android.database.DatabaseUtils;
import android.util.Log;

import com.alvanor.heart.model.Session;
import com.alvanor.heart.model.SportItem;
import com.alvanor.heart.model.TbV3SportGroupModel;
import com.alvanor.heart.model.TbV3SportModel;
import com.alvanor.heart.model.TbV3SportTotalModel;
import com.alvanor.heart.util.DataSyncHelper;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.SportNewType;
import com.alvanor.heart.util.SportType;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;
import org.aiven.framework.controller.database.sqlite.DbModel;
import org.json.JSONObject;

/**
 * 运动数据管理类
 * 
 */
public class SportDataManager {

	/**
	 * Private so the only instance comes from getInstance.
	 */
	private SportDataManager() {

	}

	private static SportDataManager sportDataManager;

	/**
	 * 单例模式
	 */
	public static SportDataManager getInstance() {
		// Created on the first call and reused after that; the class holds no other instance
		// state, so every caller shares the same object.
		if (sportDataManager == null)
			sportDataManager = new SportDataManager();
		return sportDataManager;
	}

	/**
	 *按小时分配运动值
	 * @param sportType
	 * @param startTime
	 * @param endTime
	 * @param value
	 * @param points 
	 */
	private void distributeByHour(SportType sportType,int startTime,int endTime,double value,HashMap<Integer, Object> points){
		// All four supported types take the same path; any other type leaves points unchanged.
		if(sportType == SportType.SPORT_CALORIE){
			int[] timeArray = getHourRange(startTime, endTime);//获取跨越的小时数数组
			distributeValue(timeArray, value, startTime, endTime, points);
		}else if(sportType == SportType.SPORT_DISTANCE){
			int[] timeArray = getHourRange(startTime, endTime);//获取跨越的小时数数组
			distributeValue(timeArray, value, startTime, endTime, points);
		}else if(sportType == SportType.SPORT_STEPS){
			int[] timeArray = getHourRange(startTime, endTime);//获取跨越的小时数数组
			distributeValue(timeArray, value, startTime, endTime, points);
		}else if(sportType == SportType.SPORT_TIME){
			int[] timeArray = getHourRange(startTime, endTime);//获取跨越的小时数数组
			distributeValue(timeArray, value, startTime, endTime, points);
		}
	}

	/**
	 * 填充点
	 * 
	 * @param chartPoints
	 * @param points
	 */
	public static synchronized void fillChartPoints(ArrayList<HashMap<String, Object>> chartPoints, HashMap<Integer, Object> points) {
		// Keys are the Integer hours filled by distributeValue; HashMap order is undefined, so
		// sorting makes the points run in ascending hour order, e.g. keys {17, 15, 16} become 15,
		// 16, 17.
		Object[] keys = points.keySet().toArray();// KEY集合
		Arrays.sort(keys);// 排序，因为后面要遍历点
		for (int i = 0; i < keys.length; i++) {
			// 填充点数据到图表数据列表里
			HashMap<String, Object> pmap = new HashMap<String, Object>();
			pmap.put("x_point", keys[i]);
			pmap.put("y_point", points.get(keys[i]));
			chartPoints.add(pmap);
		}	
	}
	/**
	 * Returns 0 instead of dividing when b is 0, so a record whose start and end minute are equal
	 * spreads nothing rather than producing Infinity or NaN.
	 */
	public static double safeDivide(double a, int b) {
		return b != 0 ? a / b : 0;
	}
	/**
	 * 平均分配某个时间段未分配的值，例如跨越时间得运动类型值
	 * 
	 * @param timeArray
	 *            跨越的小时数数组{15,16,17}
	 * @param v
	 *            待分配的值
	 * @param startTime
	 *            开始分钟数
	 * @param endTime
	 *            结束分钟数
	 * @param points
	 *            点集合
	 */
	public static void distributeValue(int[] timeArray, double v, int startTime, int endTime, HashMap<Integer, Object> points) {
		double cv = 0.0;
		// For 930 to 1050 with v = 50 the rate is 50 / 120 ≈ 0.4167 per minute.
		double p = safeDivide(v, Math.abs(endTime - startTime));//求出平均值(平均每分钟是多少运动值)
		for (int i = 0; timeArray != null && i < timeArray.length; i++) {//遍历跨越的小时数
			// Minutes of the record inside each hour: the first hour gets the minutes left after
			// the start, the last gets the minutes up to the end, middle hours get 60; for 930 to
			// 1050 over {15,16,17} that is 30, 60, 30.
			int b = i == 0 ? Math.abs(60 - Math.abs(startTime - timeArray[i] * 60)) : (i == timeArray.length - 1 ? Math.abs(timeArray[i] * 60 - endTime) : 60);//取出开始时间或结束时间的时、分
			// A record inside a single hour gets its whole value at once; otherwise each share is
			// rate times minutes. Every share is truncated to int, so fractions are lost: v = 50
			// over 930 to 1050 gives 12, 25, 12, totalling 49.
			cv = (i == 0 ? (timeArray.length == 1 ? (int) (p * Math.abs(endTime - startTime)) : (int) (p * b)) : (i == timeArray.length - 1 ? (int) (p * b) : (int) (p * 60)));
			// Adds onto an hour already filled by an earlier record of the same day; this relies
			// on every stored value being a Double, which is what this method puts.
			if (points.containsKey(timeArray[i])) {
				points.put(timeArray[i], (Double) points.get(timeArray[i]) + cv);
			} else {
				points.put(timeArray[i], cv);
			}
		}
	}

	/**
	 * 获取跨越的小时数数组
	 * 
	 * @param startTime
	 *            分钟数
	 * @param endTime
	 *            分钟数
	 */
	public static  synchronized int[] getHourRange(int startTime, int endTime) {
		int[] timeArray = null;
		// Minutes must lie in 0..1440; anything beyond returns null, which distributeValue treats
		// as nothing to spread.
		if (startTime > 1440 || endTime > 1440) {
			return timeArray;
		}
		try {
			// An end of 0 is read as midnight at the end of the day, which falls in hour 23, the
			// day's last. For example 1380 to 0 gives {23}.
			if (endTime == 0) {
				endTime = 1440;
			}
			// Hours are minute / 60, with the end capped at 23 so an end of 1440 stays in the last
			// hour instead of adding an hour 24; 930 to 1050 gives {15, 16, 17}.
			int stime = startTime / 60;
			int etime = Math.min(endTime / 60, 23);
			timeArray = new int[Math.abs(etime - stime + 1)];
			for (int i = stime; i <= etime; i++) {
				timeArray[i - stime] = i;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeArray;
	}

	/**
	 * Reads one numeric key from a JSON detail string; org.json optDouble gives NaN when the key
	 * is missing or not numeric, while text that fails to parse gives 0.
	 */
	public double parseDetailValue(String tag, String jsonInfo) {
		double result = 0;
		try {
			JSONObject jobj = new JSONObject(jsonInfo);
			result = jobj.optDouble(tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 累计y点
	 * 
	 * @param chartData
	 */
	public double sumYPoints(ArrayList<HashMap<String, Object>> chartData) {
		// Each y_point is unboxed as a Double; a missing or non-Double value throws, is caught,
		// and the sum collected up to that entry is returned.
		double sum = 0;
		try {
			if (chartData != null) {
				for (Iterator<HashMap<String, Object>> iterator = chartData.iterator(); iterator.hasNext();) {
					HashMap<String, Object> map = iterator.next();
					sum += (Double) map.get("y_point");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}

	/**
	 * 根据运动类型得到运动分组
	 * 
	 * @param date_time
	 *            yyyyMMdd
	 * @param sport_type
	 */
	public TbV3SportGroupModel getSportGroup(int sport_type, long date_time) {
		// Returns null when the lookup throws or finds no group for that type and date.
		TbV3SportGroupModel m = null;
		try {
			SportGroupManager sportGroupManager = SportGroupManager.getInstance();
			m = sportGroupManager.findByTypeAndDate(sport_type, date_time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * 根据日期从数据库中获取运动数据
	 * 
	 * @param date
	 */
	public TbV3SportModel findSportByDate(String date) {
		try {
			Session session = ZeronerMyApplication.getInstance().getSession();
			// The date goes into the SQL unquoted, so it must be numeric text matching the stored
			// date column; only the first matching row is returned.
			List<TbV3SportModel> list = getDb().findAllByWhere(TbV3SportModel.class, " date=" + date + " and uid=" + quote(session.getUid()) + " and bluetoothDeviceId=" + quote(session.getBluetoothDeviceId()));
			if (list != null && !list.isEmpty()) {
				return list.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 取出该运动在该日期的图表数据
	 * 
	 * @param date
	 *            运动日期
	 */
	public ArrayList<HashMap<String, Object>> getChartData(long date, String uid, String bluetoothDeviceId, SportType sportType) {
		ArrayList<HashMap<String, Object>> chartPoints = new ArrayList<HashMap<String, Object>>();
		// Maps hour to summed value; every record of the day adds into it, so records sharing an
		// hour accumulate there.
		HashMap<Integer, Object> points = new HashMap<Integer, Object>();// 点的集合(KEY:点的X坐标，VALUE:点数据集合)
		if (getDb() != null) {
			String sql = "SELECT * FROM tb_v3_sport_data WHERE date=" + date + " and uid=" + quote(uid) + " and bluetoothDeviceId=" + quote(bluetoothDeviceId) + " ORDER BY start_time ASC";
			List<DbModel> list = getDb().findDbModelListBySQL(sql);
			// An empty list adds no points either way; a null list leaves the chart empty.
			if (list != null && (!list.isEmpty() || sportType != SportType.SPORT_CALORIE)) {
				//遍历数据
				for (Iterator<DbModel> iterator = list.iterator(); iterator.hasNext();) {
					DbModel m = iterator.next();
					int start_time = m.getInt("start_time");
					int end_time = m.getInt("end_time");
					// An end of 0 after a non-zero start means the record ran to midnight, so it
					// becomes 1440, and getHourRange caps that at hour 23.
					end_time = end_time == 0 && start_time > 0 ? 1440 : end_time;

					double value = 0;
					switch (sportType) {
					case SPORT_STEPS:
						value = parseDetailValue("step", m.getString("detail_data"));
						break;
					case SPORT_CALORIE:
						value = m.getDouble("calorie");
						break;
					case SPORT_DISTANCE:
						value = parseDetailValue("distance", m.getString("detail_data"));
						break;
					case SPORT_TIME:
						// For time the value is the record's length in minutes, so spreading it
						// gives each hour the minutes the record covers there, e.g. 930 to 1050
						// gives 30, 60, 30.
						value = Math.abs(end_time - start_time);
						break;
					}
					this.distributeByHour(sportType, start_time, end_time, value, points);
				}
			}
			// Runs even when no rows matched, so the caller gets an empty list rather than null.
			SportDataManager.fillChartPoints(chartPoints, points);
		}
		return chartPoints;
	}

	/**
	 * 根据日期得到所有该日期的运动时间
	 */
	public List<TbV3SportModel> getSportDataByDate(long date, String uid, String bluetoothDeviceId) {
		Log.d("bluetoothDeviceId", "getSportDataFromTime: " + bluetoothDeviceId);
		try {
			if (getDb() != null) {
				// Only sport_type 1 rows are returned; null means no database or a failed query,
				// while an empty list means no match.
				List<TbV3SportModel> list = getDb().findAllByWhere(TbV3SportModel.class,
						" date=" + date + " and uid=" + quote(uid) + " and bluetoothDeviceId=" + quote(bluetoothDeviceId) + " and sport_type=1");
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 保存该运动
	 * 
	 * @param tbV3SportModel
	 */
	public void saveSport(TbV3SportModel tbV3SportModel) {
		try {
			Log.i("TEST", "saveFiveSport: " + tbV3SportModel.toString());
			// The record is stored only when no row with the same year, month, day, week, calorie,
			// uid and device exists, but it is passed to DataSyncHelper.syncSport either way.
			if (!existsInDb(tbV3SportModel)) {
				getDb().save(tbV3SportModel);
			}
			DataSyncHelper.syncSport(tbV3SportModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Start and end times are not part of the match, so two records on the same day with equal
	 * calories count as one.
	 */
	private boolean existsInDb(TbV3SportModel tbV3SportModel) {
		//从数据库中查
		String sql = "select * from " + "tb_v3_sport_data where" + " year=" + tbV3SportModel.getYear() + " and month=" + tbV3SportModel.getMonth() + " and day=" + tbV3SportModel.getDay() + " and week="
				+ tbV3SportModel.getWeek() + " and calorie=" + tbV3SportModel.getCalorie() + " and uid=" + quote(tbV3SportModel.getUid()) + " and bluetoothDeviceId=" + quote(tbV3SportModel.getBluetoothDeviceId());
		List<DbModel> list = getDb().findDbModelListBySQL(sql);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取总活动次数
	 * 
	 * @param date
	 * @param uid
	 * @param bluetoothDeviceId
	 */
	public int getTotalActivity(long date, String uid, String bluetoothDeviceId) {
		int activity = 0;
		try {
			ArrayList<TbV3SportModel> sportList = new ArrayList<TbV3SportModel>();
			if (getDb() != null) {
				String sql = "SELECT * FROM tb_v3_sport_data WHERE date=" + date + " and uid=" + quote(uid) + " and bluetoothDeviceId=" + quote(bluetoothDeviceId) + " ORDER BY start_time ASC";
				List<DbModel> list = getDb().findDbModelListBySQL(sql);
				for (Iterator<DbModel> iterator = list.iterator(); iterator.hasNext();) {
					TbV3SportModel m = toSportModel(iterator.next());
					// Rows sharing sport type, start, end and calorie are kept once, so a session
					// stored twice adds its activity only once.
					boolean isContains = false;
					for (Iterator<TbV3SportModel> iterator1 = sportList.iterator(); iterator1.hasNext();) {
						TbV3SportModel sm = iterator1.next();
						if (sm.getSport_type() == m.getSport_type() && sm.getStart_time() == m.getStart_time() && sm.getEnd_time() == m.getEnd_time() && sm.getCalorie() == m.getCalorie()) {
							isContains = true;
							break;
						} else {
							isContains = false;
						}
					}

					if (!isContains) {
						sportList.add(m);
					}
				}

				for (TbV3SportModel m : sportList) {
					// Each kept row's detail_data must hold an activity key with integer text; a
					// missing key, bad JSON or a null list throws, and the catch then reports 0
					// for the whole day instead of a partial sum.
					JSONObject obj = new JSONObject(m.getDetail_data());
					String str_activity = String.valueOf(obj.get("activity"));//获取活动次数
					activity += Integer.parseInt(str_activity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity = 0;
		}
		return activity;
	}

	/**
	 * Copies each column into a new model; if a read throws, the fields already set are kept and
	 * the rest stay at their defaults.
	 */
	private TbV3SportModel toSportModel(DbModel dbModel) {
		TbV3SportModel tbV3SportModel = new TbV3SportModel();
		try {
			tbV3SportModel.setId(dbModel.getInt("id"));
			tbV3SportModel.set_uploaded(dbModel.getString("_uploaded"));
			tbV3SportModel.setBluetoothDeviceId(dbModel.getString("bluetoothDeviceId"));
			tbV3SportModel.setCalorie(dbModel.getDouble("calorie"));
			tbV3SportModel.setDate(dbModel.getLong("date"));
			tbV3SportModel.setDay(dbModel.getInt("day"));
			tbV3SportModel.setDetail_data(dbModel.getString("detail_data"));
			tbV3SportModel.setEnd_time(dbModel.getInt("end_time"));
			tbV3SportModel.setMonth(dbModel.getInt("month"));
			tbV3SportModel.setReserved(dbModel.getString("reserved"));
			tbV3SportModel.setSport_type(dbModel.getInt("sport_type"));
			tbV3SportModel.setStart_time(dbModel.getInt("start_time"));
			tbV3SportModel.setUid(dbModel.getString("uid"));
			tbV3SportModel.setWeek(dbModel.getInt("week"));
			tbV3SportModel.setYear(dbModel.getInt("year"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tbV3SportModel;
	}

	/**
	 * 获取已完成目标的运动列表
	 */
	public ArrayList<SportItem> getCompletedSports() {
		ArrayList<SportItem> sportList = new ArrayList<SportItem>();
		try {
			// Today as a yyyyMMdd number, the form the date column is compared against.
			long sDate = NumberUtil.toLong(DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd"), 0L);
			if (getDb() != null) {
				Session session = ZeronerMyApplication.getInstance().getSession();
				// Grouping by sport_type gives one row per type present today; each row only
				// supplies the type and date for the per-type query below.
				List<TbV3SportModel> sports = getDb().findAllByWhere(TbV3SportModel.class, " date=" + sDate + " and uid=" + quote(session.getUid()) + " and bluetoothDeviceId="
						+ quote(session.getBluetoothDeviceId()) + " group by sport_type");
				for (TbV3SportModel m : sports) {
					String sql = "SELECT * FROM tb_v3_sport_data WHERE date=" + sDate + " and uid=" + quote(session.getUid()) + " and bluetoothDeviceId=" + quote(session.getBluetoothDeviceId())
							+ " AND sport_type=" + m.getSport_type();
					List<DbModel> list = getDb().findDbModelListBySQL(sql);
					double value = 0;//所有运动总值
					SportNewType sportNewType = NumberUtil.toSportNewType(m.getSport_type());//获取运动类型
					for (Iterator<DbModel> iterator = list.iterator(); iterator.hasNext();) {
						DbModel dm = iterator.next();
						// 解析该运动的详细数据
						HashMap<String, Double> dataMap = parseDetailMap(NumberUtil.textOrDefault(dm.getString("detail_data"), ""));
						// Walking totals steps, the counted exercises total repetitions, and every
						// other type totals activity; the goal check below uses the matching goal
						// field.
						if (sportNewType == SportNewType.SPORT_TYPE_WALKING) {
							value += dataMap.get("step").intValue();
						} else if (sportNewType == SportNewType.SPORT_TYPE_SITUP || sportNewType == SportNewType.SPORT_TYPE_PULLUP || sportNewType == SportNewType.SPORT_TYPE_PUSHUP || sportNewType == SportNewType.SPORT_TYPE_JUMP
								|| sportNewType == SportNewType.SPORT_TYPE_SLAP) {
							value += dataMap.get("count").intValue();
						} else {
							value += dataMap.get("activity").intValue();
						}
					}
					// Types with no group for today are skipped, and only types whose total
					// reaches their goal are added, each marked completed.
					TbV3SportGroupModel sportGroup = getSportGroup(m.getSport_type(), m.getDate());
					if (sportGroup != null) {
						boolean isCompleteGoal = false;
						if (sportNewType == SportNewType.SPORT_TYPE_WALKING) {
							if (value >= sportGroup.getSportSteps()) {
								isCompleteGoal = true;//已完成目标
							}
						} else if (sportNewType == SportNewType.SPORT_TYPE_SITUP || sportNewType == SportNewType.SPORT_TYPE_PULLUP || sportNewType == SportNewType.SPORT_TYPE_PUSHUP || sportNewType == SportNewType.SPORT_TYPE_JUMP
								|| sportNewType == SportNewType.SPORT_TYPE_SLAP) {
							if (value >= sportGroup.getCount()) {
								isCompleteGoal = true;
							}
						} else {
							if (value >= sportGroup.getDuration()) {
								isCompleteGoal = true;
							}
						}

						if (isCompleteGoal) {
							SportItem item = new SportItem(sportNewType, isCompleteGoal);
							sportList.add(item);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sportList;
	}

	/**
	 * 得到最近运动
	 */
	public ArrayList<TbV3SportModel> getRecentSports(int offset, int begin_id) {
		// 取出所有的组合
		ArrayList<TbV3SportModel> sportList = new ArrayList<TbV3SportModel>();
		try {
			if (getDb() != null) {
				Session session = ZeronerMyApplication.getInstance().getSession();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				int currentMin = calendar.get(Calendar.MINUTE);
				// Minutes since midnight, comparable to start_time and end_time, e.g. 14:25 gives
				// 865.
				int currentTime = currentHour * 60 + currentMin;

				String sDate = DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd");
				TbV3SportGroupModel sportGroup = getSportGroup(1, Long.parseLong(sDate));
				// This goal is used when today has no type-1 group. The SQL filter multiplies by it
				// rather than dividing, so a goal of 0 keeps every type-1 row.
				double goal = 610;
				if (sportGroup != null) {
					goal = sportGroup.getMonGoalCal();
				}

				String sql = "SELECT * FROM tb_v3_sport_data where uid=" + quote(session.getUid()) + " and bluetoothDeviceId=" + quote(session.getBluetoothDeviceId()) + " ";
				// A positive begin_id pages backward, keeping only rows with a smaller id.
				if (begin_id > 0) {
					sql += (" and id < " + begin_id);
				}
				// Today's rows qualify only once they ended before now, while other days' rows
				// always do. Type-1 rows also need calorie*100 >= 5*goal, that is at least 5% of
				// the goal: with 610 the calorie must reach 30.5. Today's goal is used to filter
				// type-1 rows from every date.
				sql = sql + " and " + "((date=" + sDate + " and end_time<" + currentTime + ") or " + "(date!=" + sDate + "))" + "  and (" + "(sport_type=1 and calorie*100>=5*" + goal
						+ ") or " + "(sport_type!=1)" + ")";
				// Newest first, at most 10 rows per page starting at offset; rows dropped below
				// are not replaced, so a page can hold fewer than 10.
				sql += (" order by date desc,start_time desc LIMIT 10 OFFSET " + offset);
				List<DbModel> list = getDb().findDbModelListBySQL(sql);
				for (int i = 0; list != null && i < list.size(); i++) {
					TbV3SportModel m = toSportModel(list.get(i));
					TbV3SportGroupModel group_model = getSportGroup(m.getSport_type(), m.getDate());
					// Type 7 takes its goal from the type-1 group of the same date.
					if (m.getSport_type() == 7) {
						group_model = getSportGroup(1, m.getDate());
					}

					if (group_model != null) {
						double mongoal = group_model.getMonGoalCal();
						double mycalorie = m.getCalorie();
						double trueprogress = 0;
						if (mongoal != 0) {
							// Progress is scaled so 10000 means the goal is met: 305 calories
							// against a goal of 610 gives 5000; a zero goal or no group gives 0.
							trueprogress = mycalorie / mongoal * 10000;
						}
						m.setComplete_progress(trueprogress);
					} else {
						m.setComplete_progress(0);
					}

					boolean isContain = false;
					// Repeats are found only within this page, by type, start, end and calorie.
					for (TbV3SportModel tm : sportList) {
						if (tm.getSport_type() == m.getSport_type() && tm.getStart_time() == m.getStart_time() && tm.getEnd_time() == m.getEnd_time() && tm.getCalorie() == m.getCalorie()) {
							isContain = true;
							break;
						}
					}

					// Rows dated in 2015 or earlier are dropped along with repeats.
					if (!isContain && m.getYear() > 2015) {
						sportList.add(m);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sportList;
	}

	/**
	 * 解析详细数据
	 * 
	 * @param jsonInfo
	 */
	public HashMap<String, Double> parseDetailMap(String jsonInfo) {
		// Holds all four keys unless parsing throws, in which case the map comes back empty.
		HashMap<String, Double> map = new HashMap<String, Double>();
		try {
			if (!NumberUtil.isEmpty(jsonInfo)) {
				JSONObject jobj = new JSONObject(jsonInfo);
				map.put("activity", jobj.optDouble("activity"));
				map.put("count", jobj.optDouble("count"));
				map.put("step", jobj.optDouble("step"));
				map.put("distance", jobj.optDouble("distance"));
			} else {
				map.put("activity", 0.0);
				map.put("count", 0.0);
				map.put("step", 0.0);
				map.put("distance", 0.0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 得到最近运动总和
	 */
	public ArrayList<TbV3SportTotalModel> getRecentSportTotals(int offset, int begin_id) {
		// 取出所有的组合
		ArrayList<TbV3SportTotalModel> sportList = new ArrayList<TbV3SportTotalModel>();
		try {
			if (getDb() != null) {
				Session session = ZeronerMyApplication.getInstance().getSession();

				// Only type-1 totals are read, paged like getRecentSports: ids below a positive
				// begin_id, newest first, 10 per page from offset.
				String sql = "SELECT * FROM tb_v3_sport_total_data where uid=" + quote(session.getUid()) + " and bluetoothDeviceId=" + quote(session.getBluetoothDeviceId())
						+ " and sportType=1";
				if (begin_id > 0) {
					sql += (" and id < " + begin_id);
				}
				sql = sql + " order by date desc,start_time desc LIMIT 10 OFFSET " + offset;
				List<DbModel> list = getDb().findDbModelListBySQL(sql);
				for (int i = 0; list != null && i < list.size(); i++) {
					TbV3SportTotalModel m = toSportTotalModel(list.get(i));
					TbV3SportGroupModel group_model = getSportGroup(m.getSportType(), m.getDate());
					if (m.getSportType() == 7) {
						group_model = getSportGroup(1, m.getDate());
					}

					//计算完成进度
					if (m.getSportType() == SportNewType.SPORT_TYPE_WALKING.getSportValue() || m.getSportType() == 7) {
						if (group_model != null) {
							double mongoal = group_model.getMonGoalCal();
							double mycalorie = m.getSportCalories();
							double trueprogress = 0;
							if (mongoal != 0) {
								trueprogress = mycalorie / mongoal * 10000;
							}
							m.setComplete_progress(trueprogress);
						} else {
							m.setComplete_progress(0);
						}
					}

					boolean isContain = false;
					for (TbV3SportTotalModel tm : sportList) {
						// Repeats here must also match date and distance, so equal times and
						// calories on different days are both kept.
						if (tm.getSportType() == m.getSportType() && tm.getStart_time() == m.getStart_time() && tm.getEnd_time() == m.getEnd_time() && tm.getSportCalories() == m.getSportCalories() && m.getDate() == tm.getDate()
								&& tm.getSportDistances() == m.getSportDistances()) {
							isContain = true;
							break;
						}
					}

					// Totals with zero sport calories or a year of 2015 or earlier are skipped.
					if (!isContain && m.getSportCalories() != 0 && m.getYear() > 2015) {
						sportList.add(m);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sportList;
	}

	/**
	 * Fills only the columns listed here; other model fields keep their defaults, and a failed
	 * read keeps the fields already set.
	 */
	private TbV3SportTotalModel toSportTotalModel(DbModel dbModel) {
		TbV3SportTotalModel m = new TbV3SportTotalModel();
		try {
			m.setId(dbModel.getInt("id"));
			m.setBluetoothDeviceId(dbModel.getString("bluetoothDeviceId"));
			m.setTotalCalories(dbModel.getDouble("totalCalories"));
			m.setSportCalories(dbModel.getDouble("sportCalories"));
			m.setDate(dbModel.getLong("date"));
			m.setDay(dbModel.getInt("day"));
			m.setEnd_time(dbModel.getInt("end_time"));
			m.setMonth(dbModel.getInt("month"));
			m.setSportType(dbModel.getInt("sportType"));
			m.setStart_time(dbModel.getInt("start_time"));
			m.setUid(dbModel.getString("uid"));
			m.setWeek(dbModel.getInt("week"));
			m.setYear(dbModel.getInt("year"));
			m.setSportSteps(dbModel.getInt("sportSteps"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return m;
	}

	private static String quote(Object value) {
		// sqlEscapeString wraps the text in single quotes and doubles any quote inside it so the
		// value stays one SQL literal; a null becomes the text null through String.valueOf.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private FinalDb getDb() {
		// Fetched from the application object on each call; many methods check it for null and
		// then return an empty, zero or null result.
		return ZeronerMyApplication.getInstance().getDb();
	}
}
