/*
 * Profile screen: shows the user's nick name and avatar and a progress summary (percent of step
 * target, distance, sleep, target and streak counts), and lets the user change the avatar or share
 * a screenshot. Opening or re-showing the screen sends "CMD_MY_DATA", which MyDataCommand handles
 * while registered, and the reply arrives as "RES_MY_DATA". A new avatar URL arrives as
 * RES_PROJECT_PUBLIC type 1048627. Camera and gallery images are passed to PhotoClipAct as file
 * paths. The camera writes to one fixed file in the disk-cache "camera" folder, and
 * cropCapturedPhoto reads that same file back. The application Session supplies the step target,
 * sex and avatar URL, and receives the new URL.
 */
package com.alvanor.heart.fragment.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.activity.common.PhotoClipAct;
import com.alvanor.heart.activity.common.UserInfoAct;
import com.alvanor.heart.command.MyDataCommand;
import com.alvanor.heart.model.Session;
import com.alvanor.heart.util.IosActionDialog;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.PreferenceUtil;
import com.alvanor.heart.util.PreferenceUtil2;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.aiven.framework.controller.net.bitmap.FinalBitmap;
import org.aiven.framework.controller.net.bitmap.tsz.bitmap.core.BitmapDisplayConfig;
import org.aiven.framework.controller.net.bitmap.tsz.utils.BitmapUtils;
import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.imp.SoftException;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_me)
public class MeFragment extends PELMENEXBaseFragment implements View.OnClickListener {


    @EWidget(id = R.id.ivHead)
    private ImageView headImage;
    @EWidget(id = R.id.me_btn_share)
    private Button shareButton;
    @EWidget(id = R.id.tvRealName)
    private TextView nickNameView;
    @EWidget(id = R.id.tvRight)
    private ImageView rightArrow;
    @EWidget(id = R.id.tvTargetValue)
    private TextView targetView;
    @EWidget(id = R.id.tvDistanceValue)
    private TextView distanceView;
    @EWidget(id = R.id.tvSleepValue)
    private TextView sleepView;
    @EWidget(id = R.id.tvAleadyTargetValue)
    private TextView achievedTargetView;
    @EWidget(id = R.id.tvLianXuValue)
    private TextView continuousView;

    /**
     * bitmapLoader and config are created in initView, so avatar display must not happen before
     * it.
     */
    private FinalBitmap bitmapLoader;
    /**
     * Built lazily by getPhotoDialog and reused for every later tap on the avatar.
     */
    private IosActionDialog headDialog = null;
    private BitmapDisplayConfig config = null;

    /**
     * 获取选择的图片路径
     */
    private void handlePickedImage(Intent data) {
        // The gallery result is a content URI. Its DATA column is queried to get a file path that
        // PhotoClipAct can open.
        ContentResolver resolver =getActivity().getContentResolver();
        if(data!=null&&resolver!=null&&data.getData()!=null){
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = resolver.query(data.getData(), proj, null,
                    null, null);
            if (cursor != null) {
                String path = null;
                // getColumnIndex returns -1 when the provider has no DATA column, which the check
                // below handles.
                int column_index = cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (cursor != null) {
                    // A provider that keeps no file path (no DATA column) gives nothing to clip.
                    if (column_index >= 0 && cursor.moveToFirst()) {
                        path = cursor.getString(column_index);
                        if (!NumberUtil.isEmpty(path)) {
                            Intent intent = new Intent(getActivity(), PhotoClipAct.class);
                            intent.putExtra("key", path);
                            startActivity(intent);
                        }
                    }
                } else {
                    cursor = resolver.query(data.getData(), null,
                            null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(1);
                            if (!NumberUtil.isEmpty(path)) {
                                Intent intent = new Intent(getActivity(), PhotoClipAct.class);
                                intent.putExtra("key", path);
                                startActivity(intent);
                            }
                        }
                    }


                }
                // The cursor is closed whether or not a path was found.
                cursor.close();
            } else {
                // Without a cursor, the URI's own path is used directly. For a file URI this is
                // the file path itself.
                if (data.getData() != null && data.getData().getPath() != null) {
                    Intent intent = new Intent(getActivity(), PhotoClipAct.class);
                    intent.putExtra("key", data.getData().getPath());
                    startActivity(intent);
                }
            }
        }


    }

    /**
     * 更新数据
     */
    @SuppressWarnings("unchecked")
    private void updateMyData(INotification notification) {
        if(notification.getObj()!=null){
            HashMap<String, Object> data = (HashMap<String, Object>) (notification
                    .getObj());
            if (data != null) {

                // This per-device boolean preference, keyed by the Bluetooth device id, selects
                // the imperial branch for distance.
                boolean isYingzhiTarget = PreferenceUtil.getBoolean(
                        getActivity(),
                        ZeronerMyApplication.getInstance().getSession()
                                .getBluetoothDeviceId(), "target_yingzhi");

                int targetSteps = ZeronerMyApplication.getInstance().getSession().getTargetSteps();
                // Each summary key must be present in the map. A missing one makes toString throw.
                // Values that do not parse become 0.
                double totalSteps = NumberUtil.parseDouble(data.get("totalSteps")
                        .toString(), 0d);

                int percent = 0;

                // Percent is capped at 100 and truncated, not rounded. For example, 4500 of 10000
                // steps gives 45, and 12000 gives 100. A target of 0 always takes the 100 branch,
                // so there is no division by zero.
                if (totalSteps >= targetSteps) {
                    percent = 100;

                } else {
                    percent = (int) (totalSteps / targetSteps * 100);
                }
                targetView.setText(percent + "%");
                // Distance is divided by 1000 before display. For example, a value of 2500 is
                // shown as 2.5 before rounding.
                double distance = NumberUtil.parseDouble(data.get("totalDistance")
                        .toString(), 0d);
                double totalKcal = NumberUtil.parseDouble(data.get("todayKcal")
                        .toString(), 0d);
                double sleepTime = NumberUtil.parseDouble(data.get("sleepTime")
                        .toString(), 0d);
                int doneCount = NumberUtil.toInt(data.get("doneCount").toString(),
                        0);
                int lianXuCount = NumberUtil.toInt(data.get("lianXuCount")
                        .toString(), 0);
                if (isYingzhiTarget) {
                    double imperialDistance = NumberUtil.parseDouble(
                            NumberUtil.toImperial(String
                                    .valueOf(distance / 1000.0)), 0d);
                    distanceView.setText(NumberUtil.roundValue((float) imperialDistance, 0d)
                            + " "
                            + getString(R.string.unit_distance_km));
                }else {
                    distanceView.setText(NumberUtil.roundValue((float) (distance / 1000.0),
                            0d) + " " + getString(R.string.distance_km));
                }
                // Sleep is in minutes: 135 gives "2h 15min". Under 60 it is minutes only.
                if (sleepTime >= 60) {

                    sleepView.setText((int) (sleepTime / 60)
                            + getString(R.string.time_hour_name) + " "
                            + (int) (sleepTime % 60)
                            + getString(R.string.time_minute_name));
                } else {
                    sleepView.setText((int) (sleepTime % 60) + " "
                            + getString(R.string.time_minute_name));
                }

                // Both counts are shown as plain integers, with 0 when parsing fails.
                achievedTargetView.setText("" + doneCount);
                continuousView.setText("" + lianXuCount);
                updateDefaultHead();
            }
        }

    }

    /**
     * 根据性别 更新头像
     *
     */
    private void updateDefaultHead() {
        // The default picture is set only when the session has no avatar URL. Sex "0" gets one
        // drawable, any other non-null value gets the other, and a null sex leaves the image
        // unchanged.
        Session user = ZeronerMyApplication.getInstance().getSession();
        String sex = user.getSex();
        if (sex != null) {
            if (sex.equals("0")) {
                if (NumberUtil.isEmpty(user.getUrl())) {
                    headImage
                            .setImageResource(R.drawable.me_head);
                }
            } else {
                if (NumberUtil.isEmpty(user.getUrl())) {
                    headImage
                            .setImageResource(R.drawable.me_head_gril);
                }
            }
        }
    }

    /**
     * 更新头像
     *
     */
    private void updateHeadImage(INotification notification) {
        // Null or empty payloads are ignored, so an empty URL never replaces the current avatar.
        if(notification.getObj()!=null&&!NumberUtil.isEmpty(notification.getObj().toString())) {
            String url = notification.getObj().toString();
            bitmapLoader.display(headImage,
                    NumberUtil.textOrDefault(url, ""),
                    config);

            // The background is cleared so that only the loaded picture shows.
            headImage.setBackgroundResource(0);
            // The session is saved under "PARAM_SESSION" with the new URL, so the avatar is kept,
            // and updateDefaultHead no longer overrides it.
            Session user = ZeronerMyApplication.getInstance().getSession();
            user.setUrl(url);
            PreferenceUtil2.saveObject(getActivity(),
                    "PARAM_SESSION", user);
        }

    }

    /**
     * 刷新用户信息
     */
    private void refreshProfile() {
        Session user = ZeronerMyApplication.getInstance().getSession();
        if (NumberUtil.isEmpty(user.getNick_name())) {
            // An empty nick name shows a prompt text instead.
            nickNameView.setText(R.string.please_input_nick_name);
        } else {
            nickNameView.setText(user.getNick_name());
        }
        // The reply to this request comes back as RES_MY_DATA and is handled by updateMyData.
        sendNotification(new Notification("CMD_MY_DATA",
                mediatorName, null));
    }


    /**
     * 获取头像对话框
     */
    private IosActionDialog getPhotoDialog() {
        // Both dialog entries route their clicks to this fragment's onClick through the make_photo
        // and chosen_photo ids.
        if (headDialog == null) {
            headDialog = new IosActionDialog(
                    getActivity(), R.layout.ui_ios_dialog);
            Window window = headDialog.getWindow();
            ((TextView) window.findViewById(R.id.make_photo))
                    .setOnClickListener(this);
            ((TextView) window.findViewById(R.id.chosen_photo))
                    .setOnClickListener(this);

        }
        return headDialog;

    }

    private void openGallery() {
        try {
            // Request code 4661 marks a gallery pick in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent,
                    4661);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is dismissed even when starting the picker throws.
        dismissDialog(getPhotoDialog());

    }

    private void openCamera() {
        try {
            // The folder is created if needed. The file name must match the path cropCapturedPhoto
            // builds, because that method reads the photo back from there.
            File file = new File(BitmapUtils.getDiskCacheDir(getActivity(),
                    "camera").getAbsolutePath() + File.separator);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(file, "userQuesLogo.jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
            // it in the result. Request code 4660 marks a capture.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent,
                    4660);

        } catch (Exception e) {
            e.printStackTrace();
        }
        dismissDialog(getPhotoDialog());

    }

    private void shareScreenshot() {
        Bitmap image = null;
        String path = null;
        // Drawing the decor view's cache captures the whole window, including the summary values
        // currently shown.
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        image = decorView.getDrawingCache();
        // 保存图片

        if (image != null) {
            try {

                // The image is written as screenshot.png at the external storage root, and each
                // share replaces the previous file.
                path = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "screenshot.png";
                File file = new File(path);
                System.out.println(path);
                try (FileOutputStream os = new FileOutputStream(file)) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                }
            } catch (Exception e) {
                // The finally block still runs after this return, so a failed save opens the
                // chooser with text only.
                path = null;
                return;
            } finally {
                // 分享

                Intent intent = new Intent(Intent.ACTION_SEND);

                if (path != null && !path.equals("")) {
                    File shareFile = new File(path);
                    if (shareFile != null && shareFile.exists() && shareFile.isFile()) {
                        intent.setType("image/png");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                    }
                } else {
                    intent.setType("text/plain");
                }
                intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        getActivity().getResources().getString(
                                R.string.my_share));
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        getActivity().getResources().getString(
                                R.string.my_sport));
                // The chooser is started with FLAG_ACTIVITY_NEW_TASK set on the share intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent != null) {
                    startActivity(Intent.createChooser(
                            intent,
                            getActivity().getResources().getString(
                                    R.string.share)));
                }
            }
        }
    }

    /**
     * 截取照片
     */
    private void cropCapturedPhoto() {
        // This must name the same file that openCamera passed to the camera.
        String path = BitmapUtils.getDiskCacheDir(getActivity(),
                "camera").getAbsolutePath()
                + File.separator + "userQuesLogo.jpg";
        File file = new File(path);
        // The crop screen is opened only if the camera file exists.
        if (file == null || file.exists()) {
            Intent intent = new Intent(getActivity(), PhotoClipAct.class);
            intent.putExtra("key", file.getAbsolutePath());
            startActivity(intent);

        }
    }

    @Override
    public void handNotification(INotification notification) {
        if ("RES_MY_DATA".equals(notification
                .getName())) {
            updateMyData(notification);

        } else if ("RES_PROJECT_PUBLIC"
                .equals(notification.getName())) {
            switch (notification.getType()) {
                case 1048627:
                    updateHeadImage(notification);
                    break;
            }

        }
    }

    /**
     * Exceptions reported to this fragment are ignored.
     */
    @Override
    public void handleException(SoftException e) {
    }

    @Override
    public void initView(View ownerView, Bundle savedInstanceState) {
        headImage.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        bitmapLoader = FinalBitmap.create(getActivity());
        config = bitmapLoader.loadDefautConfig();
        // The avatar is loaded at 200 by 200 with a corner radius of 200, which draws it as a
        // circle.
        config.setBitmapHeight(200);
        config.setBitmapWidth(200);
        config.setCornerPx(200);
        // An unset URL is passed as an empty string.
        String url = ZeronerMyApplication.getInstance().getSession().getUrl();
        bitmapLoader.display(headImage,
                NumberUtil.textOrDefault(url, ""),
                config);

    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_MY_DATA",
                "RES_PROJECT_PUBLIC"};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A cancelled capture leaves only an earlier photo in the file.
            case 4660:
                if (resultCode == Activity.RESULT_OK) {
                    cropCapturedPhoto();
                }
                break;
            case 4661:
                // The gallery result is handled for every result code. handlePickedImage returns
                // without action when the intent or its URI is null.
                handlePickedImage(data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tvRight:
                changeView(UserInfoAct.class);
                break;
            case R.id.ivHead:
                // The dialog is shown only while the activity is alive, so it is never attached to
                // a window that is going away.
                if (getActivity() != null && !getActivity().isFinishing()) {

                    getPhotoDialog().show();
                }

                break;
            case R.id.me_btn_share:
                shareScreenshot();
                break;
            // make_photo and chosen_photo belong to the avatar dialog's layout, not to the
            // fragment's own layout.
            case R.id.make_photo:
                openCamera();

                break;
            case R.id.chosen_photo:
                openGallery();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The profile and summary are reloaded each time the tab becomes visible, as well as on
        // every resume.
        if (!hidden) {
            refreshProfile();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshProfile();
    }


    @Override
    public void registNotifications() {
        // Binds "CMD_MY_DATA" to MyDataCommand. refreshProfile depends on this binding to get a
        // reply.
        registNotification("CMD_MY_DATA",
                new MyDataCommand());
    }

    @Override
    public void removeNotifications() {
        // Removes the same binding, so requests sent after this get no MyDataCommand handling.
        removeNotification("CMD_MY_DATA");
    }

}
