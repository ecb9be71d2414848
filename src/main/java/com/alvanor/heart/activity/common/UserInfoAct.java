/*
 * Shows and edits the session's nickname, sex, age, height, weight, sleep target and avatar. Each
 * row opens an editor with request codes 0 to 5. onActivityResult writes the returned value to its
 * view, then updateUserInfo copies everything into the session and saves it under PARAM_SESSION.
 * Height and weight stay metric in the tvHeightName and tvWeightName preferences but display in
 * inches and pounds when the device's target_yingzhi flag is set. Avatars come from a camera
 * capture (4660) or a gallery pick (4661) passed to PhotoClipAct, and saving sends
 * CMD_UPDATE_USER_INFO.
 */
package com.alvanor.heart.activity.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.setting.FeedBackAct;
import com.alvanor.heart.activity.setting.GuideAgeSettingAct;
import com.alvanor.heart.activity.setting.GuideDoneSettingAct;
import com.alvanor.heart.activity.setting.GuideHeightSettingAct;
import com.alvanor.heart.activity.setting.GuideSexSettingAct;
import com.alvanor.heart.activity.setting.GuideWeightSettingAct;
import com.alvanor.heart.activity.setting.UserNameAct;
import com.alvanor.heart.command.UpdateUserInfoCommand;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.IosActionDialog;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.io.File;
import java.util.HashMap;

import org.aiven.framework.controller.net.bitmap.FinalBitmap;
import org.aiven.framework.controller.net.bitmap.tsz.bitmap.core.BitmapDisplayConfig;
import org.aiven.framework.controller.net.bitmap.tsz.utils.BitmapUtils;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_user_info)
public class UserInfoAct extends PELMENEXBaseAct implements View.OnClickListener {

	@EWidget(id = R.id.title)
	private TextView titleView;
	@EWidget(id = R.id.tvRight)
	private TextView rightView;
	@EWidget(id = R.id.goBack)
	private ImageView backView;

	@EWidget(id = R.id.ivIcon)
	private RelativeLayout iconLayout;
	@EWidget(id = R.id.ivHead)
	private ImageView headImage;
	@EWidget(id = R.id.ivName)
	private RelativeLayout nameLayout;
	@EWidget(id = R.id.ivGender)
	private RelativeLayout genderLayout;
	@EWidget(id = R.id.ivAge)
	private RelativeLayout ageLayout;
	@EWidget(id = R.id.ivHeight)
	private RelativeLayout heightLayout;
	@EWidget(id = R.id.ivWeight)
	private RelativeLayout weightLayout;
	@EWidget(id = R.id.ivSleepTerget)
	private RelativeLayout sleepLayout;

	@EWidget(id = R.id.tvNickName)
	private TextView nickNameText;
	@EWidget(id = R.id.tvSexName)
	private TextView sexText;
	@EWidget(id = R.id.tvBirthdayName)
	private TextView birthdayText;
	@EWidget(id = R.id.tvHeightName)
	private TextView heightText;
	@EWidget(id = R.id.tvWeightName)
	private TextView weightText;
	@EWidget(id = R.id.tvSleepName)
	private TextView sleepText;
	
	@EWidget(id = R.id.feedback)
	private RelativeLayout feedbackLayout;

	private FinalBitmap bitmapLoader;
	/**
	 * Sex code as a string: "0" shows man and any other value woman; the sex editor's result sets
	 * "0" or "1".
	 */
	private String sex;

	private IosActionDialog photoDialog = null;
	
	private BitmapDisplayConfig displayConfig = null;
	
	/**
	 * Sleep target in minutes; 480 (8 hours) stands until the session holds a positive value.
	 */
	int sleepMinutes=480;
	/**
	 * Read in initView from the device-keyed target_yingzhi preference. When true, height and
	 * weight display in inches and pounds, while the stored values stay metric.
	 */
	boolean imperial=false;
	
	/**
	 * Multiplies kilograms by 2.2046226, so "70" gives 154.3236 before NumberUtil.round. A string
	 * that is not a number makes parseFloat throw NumberFormatException.
	 */
	private String kgToPound(String kg){
	    float kilograms=Float.parseFloat(kg);
	    float pounds=(float) (kilograms*2.2046226);
	    float rounded= NumberUtil.round(pounds, 2, 0.00);
		return rounded+"";
	}
	
	/**
	 * Fills every row from the session. Height and weight are converted only for display, and the
	 * metric values saved at the end seed the preferences that updateUserInfo and
	 * handleUpdateResult read back. Because initView builds displayConfig first, the null branch
	 * here only matters if that config is missing.
	 */
	private void showUserInfo() {
		Session session = ZeronerMyApplication.getInstance().getSession();
		sex = session.getSex();
		nickNameText.setText(session.getNick_name());
		birthdayText.setText(session.getAge());
		
		
		if(session.getTargetSleep()>0){
			sleepMinutes=session.getTargetSleep();
		}
		// Target sleep is kept in minutes: 480 is shown as "8H 0Min".
		sleepText.setText(sleepMinutes / 60 + "H " + sleepMinutes % 60 + "Min");
		if(imperial){
			
			weightText.setText(kgToPound(session.getWeight()) + " lb");
			heightText.setText(cmToInch(session.getHeight()) + " in");
			
		}else{
		    weightText.setText(session.getWeight() + " kg");
		    heightText.setText(session.getHeight() + " cm");
		    
		}
		// The cache of height and weight starts from the session's metric values in either unit.
		PreferenceUtil2.saveString(this, "tvWeightName", session.getWeight());
		PreferenceUtil2.saveString(this, "tvHeightName", session.getHeight());
	
		String sexName = null;
		
		if (displayConfig == null) {
			displayConfig = bitmapLoader.loadDefautConfig();
			displayConfig.setBitmapHeight(200);
			displayConfig.setBitmapWidth(200);
			displayConfig.setCornerPx(200);
		}
		// The fallback avatar follows the same sex test as the label.
		if (!sex.equals("0")) {
			sexName = getResources().getString(R.string.woman);
			displayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(ZeronerMyApplication.getInstance().getResources(),
					R.drawable.me_head_gril));
		} else {
			sexName = getResources().getString(R.string.man);
			displayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(ZeronerMyApplication.getInstance().getResources(),
					R.drawable.me_head));
		}
		sexText.setText(sexName);
		String imUrl = ZeronerMyApplication.getInstance().getSession().getUrl();

		bitmapLoader.display(headImage, NumberUtil.textOrDefault(imUrl, ""), displayConfig);
	}

	/**
	 * opens the clip screen for an image picked from the gallery
	 * 
	 * @param data
	 */
	private void handlePickedImage(Intent data) {
		// Resolves the picked content URI to a file path through the MediaStore DATA column and
		// opens PhotoClipAct with it under "key". When the query returns no cursor, the URI's own
		// path is used instead.
		ContentResolver resolver = ZeronerMyApplication.getInstance().getContentResolver();
		if (data != null && resolver != null && data.getData() != null) {

			Uri originalUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = resolver.query(originalUri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (cursor != null) {
					// A provider that keeps no file path (no DATA column) gives nothing to clip.
					if (column_index >= 0 && cursor.moveToFirst()) {
						String path = cursor.getString(column_index);
						if (!NumberUtil.isEmpty(path)) {
							Intent intent = new Intent(this, PhotoClipAct.class);
							intent.putExtra("key", path);
							startActivity(intent);
						}
					}
				} else {
					cursor = resolver.query(data.getData(), null, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							String path = cursor.getString(1);
							if (!NumberUtil.isEmpty(path)) {
								Intent intent = new Intent(this, PhotoClipAct.class);
								intent.putExtra("key", path);
								startActivity(intent);
							}
						}
					}
				}
				cursor.close();
			} else {
				if (data.getData() != null && data.getData().getPath() != null) {
					Intent intent = new Intent(this, PhotoClipAct.class);
					intent.putExtra("key", data.getData().getPath());
					startActivity(intent);
				}

			}
		}
	}


	/**
	 * Handles the reply to CMD_UPDATE_USER_INFO. On SUCCESS the session is rebuilt from the
	 * screen, persisted and published, and the screen closes; otherwise the STATUS value shows as
	 * a toast.
	 */
	private void handleUpdateResult(INotification notification) {
		HashMap<String, Object> hashMap = (HashMap<String, Object>) notification.getObj();
		if ((Boolean) hashMap.get("SUCCESS")) {
			
			Session session = ZeronerMyApplication.getInstance().getSession();
			session.setAge(birthdayText.getText().toString());
			
			// Height and weight come from the preference cache rather than the text views, which
			// may hold inch or pound text.
			session.setHeight(NumberUtil.textOrDefault(PreferenceUtil2.readString(this, "tvHeightName", "165"),"170"));
			
			session.setNick_name(nickNameText.getText().toString().trim());

			session.setSex("" + sex);
			session.setWeight(NumberUtil.textOrDefault(PreferenceUtil2.readString(this, "tvWeightName", "70"),"70"));
			PreferenceUtil2.saveObject(this, "PARAM_SESSION", session);
			ZeronerMyApplication.getInstance().setSession(session);
			finish();
		} else {
			showToast(hashMap.get("STATUS").toString());
		}
	}

	/**
	 * Applies a new avatar URL from a type-1048627 RES_PROJECT_PUBLIC note by showing it, clearing
	 * the head image background and saving it in the session. A null or empty object changes
	 * nothing.
	 */
	private void handleAvatarResult(INotification notification) {
		if (notification.getObj() != null && !NumberUtil.isEmpty(notification.getObj().toString())) {
			String imageUrl = notification.getObj().toString();

			bitmapLoader.display(headImage, NumberUtil.textOrDefault(imageUrl, ""), displayConfig);
			headImage.setBackgroundResource(0);

			Session session = ZeronerMyApplication.getInstance().getSession();
			session.setUrl(imageUrl);
			PreferenceUtil2.saveObject(this, "PARAM_SESSION", session);
		}

	}

	/**
	 * Converts through feet as cm/100*3.281*12, so 170 cm gives 66.9324 before NumberUtil.round.
	 */
	private String cmToInch(String cm){
		float centimetres=Float.parseFloat(cm);
		float inches=(float) (centimetres/100*3.281*12);
		float rounded= NumberUtil.round(inches, 2, 0.00);
		return rounded+"";
		
	}
	
	/**
	 * The save button's listener is set in initView, and the photo dialog's two buttons get theirs
	 * in createPhotoDialog.
	 */
	private void bindClickListeners() {
		backView.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		ageLayout.setOnClickListener(this);
		heightLayout.setOnClickListener(this);
		weightLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this); 
		sleepLayout.setOnClickListener(this);
	}

	/**
	 * Copies the current edits into the session and persists it. It runs after every activity
	 * result except an editor's that brings no intent, and on both back and save, so cancelled
	 * editors also rewrite the session.
	 */
	private void updateUserInfo() {
		Session session = ZeronerMyApplication.getInstance().getSession();
		session.setNick_name(nickNameText.getText().toString());
		Log.d("8888", "updateUserInfo: " + sex);
		session.setSex("" + sex);
		session.setAge(birthdayText.getText().toString());
		
		session.setHeight(PreferenceUtil2.readString(this, "tvHeightName", "165"));
			
		session.setWeight(PreferenceUtil2.readString(this, "tvWeightName", "70"));
		
		session.setTargetSleep(sleepMinutes);
		
		PreferenceUtil2.saveString(this, "target_stepses", sleepMinutes+"");
		
		PreferenceUtil2.saveObject(this, "PARAM_SESSION", session);
		ZeronerMyApplication.getInstance().setSession(session);
		
	}

	/**
	 * Request codes 0 to 5 used by these editors are the ones onActivityResult tests with
	 * requestCode <= 5. The name editor is seeded with the current nickname.
	 */
	private void openNameEditor() {
		Intent intent = new Intent(this, UserNameAct.class);
		intent.putExtra("from", nickNameText.getText().toString());
		startActivityForResult(intent, 0);
	}

	private void openSexEditor() {
		Intent intent = new Intent(this, GuideSexSettingAct.class);
		intent.putExtra("from", "userInfo");
		startActivityForResult(intent, 1);
	}

	private void openAgeEditor() {
		Intent intent = new Intent(this, GuideAgeSettingAct.class);
		intent.putExtra("from", "userInfo");
		startActivityForResult(intent, 2);
	}

	private void openHeightEditor() {
		Intent intent = new Intent(this, GuideHeightSettingAct.class);
		intent.putExtra("from", "userInfo");
		startActivityForResult(intent, 3);
	}

	private void openWeightEditor() {
		Intent intent = new Intent(this, GuideWeightSettingAct.class);
		intent.putExtra("from", "userInfo");
		startActivityForResult(intent, 4);
	}

	private void openSleepEditor() {
		Intent intent = new Intent(this, GuideDoneSettingAct.class);
		intent.putExtra("from", "userInfo");
		startActivityForResult(intent, 5);
	}

	/**
	 * Handles the two names from listNotificationInterests; of RES_PROJECT_PUBLIC only type
	 * 1048627 is acted on.
	 */
	@Override
	public void handNotification(INotification note) {
		if ("RES_UPDATE_USER_INFO".equals(note.getName())) {
			handleUpdateResult(note);
		} else if ("RES_PROJECT_PUBLIC".equals(note.getName())) {
			switch (note.getType()) {
			case 1048627:
				handleAvatarResult(note);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * imperial is read before showUserInfo because it picks the units shown. The 200-pixel round
	 * config is built here, so showUserInfo skips its own null branch.
	 */
	@Override
	public void initView(View root, Bundle savedInstanceState) {
		imperial = PreferenceUtil.getBoolean(this, ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "target_yingzhi");
		
		titleView.setText(R.string.device_set);
		rightView.setText(R.string.save);
		rightView.setOnClickListener(this);
		rightView.setVisibility(View.VISIBLE);
		bindClickListeners();
		bitmapLoader = FinalBitmap.create(this);
		displayConfig = bitmapLoader.loadDefautConfig();
		displayConfig.setBitmapHeight(200);
		displayConfig.setBitmapWidth(200);
		displayConfig.setCornerPx(200);
		showUserInfo();
	
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[] { "RES_UPDATE_USER_INFO", "RES_PROJECT_PUBLIC" };
	}

	/**
	 * applies the results of the editors and the photo pickers, then saves the session
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An editor left with back may return no intent: there is nothing to apply.
		if (data == null && requestCode <= 5) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case 0:
			String name = data.getStringExtra("name");
			nickNameText.setText(name);
			break;
		case 1:
			// Gender values other than 0 or 1 leave sex and its label unchanged.
			int gender = data.getIntExtra("gender", 0);
			if (gender == 1) {
				sex="1";
				sexText.setText(getResources().getString(R.string.woman));
			} else if (gender == 0) {
				sex="0";
				sexText.setText(getResources().getString(R.string.man));
			}
			break;
		case 2:
			String age = data.getStringExtra("age");
			birthdayText.setText(NumberUtil.formatNumber(age));
			break;
		case 3:
			String heightNumber = data.getStringExtra("hight");
			
            if(imperial){
            	
            	heightText.setText(cmToInch(NumberUtil.formatNumber(heightNumber)) + " in");
            }else{
                heightText.setText(NumberUtil.formatNumber(heightNumber) + " cm");
            }
            // The cache gets the formatted metric number in both modes, so imperial mode shows
            // inches while the stored height stays in centimetres.
            PreferenceUtil2.saveString(this, "tvHeightName", NumberUtil.formatNumber(heightNumber));
			break;
		case 4:
			String weightNumber = data.getStringExtra("weight");
			
			if(imperial){
				
				weightText.setText(kgToPound(NumberUtil.formatNumber(weightNumber)) + " lb");
			}else{
			    weightText.setText(NumberUtil.formatNumber(weightNumber) + " kg");
			}
			PreferenceUtil2.saveString(this, "tvWeightName", NumberUtil.formatNumber(weightNumber));
			break;

		case 5:
			  int sleep=data.getIntExtra("sleep", 0);
			  sleepMinutes=sleep;
			  // A missing sleep extra gives 0, which shows as 0H 0Min and is saved as the target.
			  sleepText.setText(sleep/60 + "H " + sleep%60 + "Min");
			  break;

		case 4660:
			// A cancelled capture leaves only an earlier photo in the file.
			if (resultCode == RESULT_OK) {
				openCroppedPhoto();
			}
			break;
		// Gallery results are not checked against resultCode; handlePickedImage does nothing with
		// a null intent.
		case 4661:
			handlePickedImage(data);
			break;
		default:
			break;
		}

		updateUserInfo();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back saves locally and closes without a server call. Save also sends the session in
	 * CMD_UPDATE_USER_INFO, and the screen closes only when RES_UPDATE_USER_INFO reports success.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			updateUserInfo();
			finish();
			break;
		case R.id.tvRight:
			updateUserInfo();
			sendNotification(new Notification("CMD_UPDATE_USER_INFO", mediatorName, ZeronerMyApplication.getInstance().getSession()));
			break;
		// Showing a dialog on an activity that is finishing can throw, so the dialog is skipped
		// then.
		case R.id.ivIcon:
			if (!isFinishing()) {
				createPhotoDialog().show();
			}
			break;
		case R.id.ivName:
			openNameEditor();
			break;
		case R.id.ivGender:
			openSexEditor();
			break;
		case R.id.ivAge:
			openAgeEditor();
			break;
		case R.id.ivHeight:
			openHeightEditor();
			break;
		case R.id.ivWeight:
			openWeightEditor();
			break;
		case R.id.ivSleepTerget:
			openSleepEditor();
			break;
		case R.id.make_photo:
			takePhoto();
			break;
		case R.id.chosen_photo:
			pickFromGallery();
			break;
		case R.id.feedback:   //反馈 
			startActivity(new Intent(this, FeedBackAct.class));
			break;
		default:
			break;
		}
	}

	/**
	 * create photo dialog
	 */
	private IosActionDialog createPhotoDialog() {
		// Built once and reused; its two buttons route back to onClick through R.id.make_photo and
		// R.id.chosen_photo. A null window leaves them without listeners.
		if (photoDialog == null) {
			photoDialog = new IosActionDialog(this, R.layout.ui_ios_dialog);
			Window dialogWindow = photoDialog.getWindow();
			if (dialogWindow != null) {
				TextView takePhotoView = (TextView) dialogWindow.findViewById(R.id.make_photo);
				takePhotoView.setOnClickListener(this);
				TextView pickPhotoView = (TextView) dialogWindow.findViewById(R.id.chosen_photo);
				pickPhotoView.setOnClickListener(this);
			}
		}
		return photoDialog;
	}

	/**
	 * pick a imagPath from gallery for android phone
	 */
	private void pickFromGallery() {
		// The dialog is closed whether or not the picker could be started; a failure is only
		// printed.
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			// MediaStore.Images.Media.EXTERNAL_CONTENT_URI为指向SD卡上的任何图片
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 4661);
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDialog(createPhotoDialog());
	}

	private void takePhoto() {

		// The camera is asked to write to userQuesLogo.jpg in the camera disk-cache directory, the
		// same fixed path each time, which openCroppedPhoto reads back.
		try {
			File cacheDir = BitmapUtils.getDiskCacheDir(this, "camera");
			File cameraFile = new File(cacheDir.getAbsolutePath() + File.separator);
			if (!cameraFile.exists()) {
				cameraFile.mkdirs();
			}
			File photoFile = new File(cameraFile, "userQuesLogo.jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, 4660);
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDialog(createPhotoDialog());
	}

	/**
	 * Rebuilds the path takePhoto used and passes the file to PhotoClipAct only if it exists.
	 */
	private void openCroppedPhoto() {
		String filePath = BitmapUtils.getDiskCacheDir(this, "camera").getAbsolutePath() + File.separator
				+ "userQuesLogo.jpg";
		File file = new File(filePath);
		if (file.exists()) {
			Intent intent = new Intent(this, PhotoClipAct.class);
			intent.putExtra("key", file.getAbsolutePath());
			startActivity(intent);
		}
	}


	/**
	 * Routes CMD_UPDATE_USER_INFO, sent by the save button, to UpdateUserInfoCommand;
	 * removeNotifications drops that route.
	 */
	@Override
	public void registNotifications() {
		registNotification("CMD_UPDATE_USER_INFO", new UpdateUserInfoCommand());
	}

	@Override
	public void removeNotifications() {
		removeNotification("CMD_UPDATE_USER_INFO");
	}
}
