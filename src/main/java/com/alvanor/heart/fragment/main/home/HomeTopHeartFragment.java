/*
 * Shows the home heart panel: a round progress view filled from SCALE, plus the HEART_DATA number,
 * for one heart type and one date range. sendHeartRequest posts CMD_GET_TOP_HEART_DATA, which
 * registNotifications binds to TopHeartCmd, and updateHeartData draws the RES_GET_TOP_HEART_DATA
 * reply. Tapping the panel flips it through five heart types, and the new type is requested only
 * when onFlipProgress sees the flip finish. dateType, dateValue, heartType and lastHeartType are
 * the shared state, saved by onSaveInstanceState and restored in initView.
 */
package com.alvanor.heart.fragment.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.command.TopHeartCmd;
import com.alvanor.heart.ui.SleepRoundView;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.FlipAnimation;
import com.alvanor.heart.util.FlipAnimationListener;
import com.alvanor.heart.util.HeartType;

import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * 首页心跳部分
 */
@ELayout(Layout = R.layout.fragment_home_top_heart)
public class HomeTopHeartFragment extends PELMENEXBaseFragment implements View.OnClickListener, FlipAnimationListener {
    @EWidget(id = R.id.sleepView)
    private SleepRoundView sleepView;
    
    @EWidget(id = R.id.fanZhuanView)
    private RelativeLayout rotateView;
    
    @EWidget(id = R.id.tvHeartTip)
    private TextView tipText;

    @EWidget(id = R.id.tvHeartNum)
    private TextView heartNumText;

    /**
     * The type last requested after a flip. onFlipProgress compares against it so that one
     * finished flip sends only one request.
     */
    private HeartType lastHeartType;

    /**
     * The type chosen by the latest tap. onResume and onHiddenChanged request with it, and it is
     * restored from the bundle.
     */
    HeartType heartType = HeartType.HEART_HAVE_OXYGEN;

    String dateType = "TAG_DATE_DAY";
    String dateValue = "";
    private FlipAnimation rotateAnimation = null;

    /**
     * Besides the data request, this sets the tip text for the type. With needRequestHeart it also
     * posts CMD_PROJECT_PUBLIC type 1048638 carrying the type; only onFlipProgress passes true.
     */
    final void sendHeartRequest( String dateType, String dateValue, HeartType type, boolean needRequestHeart) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("key", dateType);
        map.put("data_value", dateValue);
        map.put("HEART_TYPE", type); 

        sendNotification(new Notification("CMD_GET_TOP_HEART_DATA", this.mediatorName, map));

        // A type not listed here leaves the previous tip text in place.
        if (type == HeartType.HEART_HAVE_OXYGEN) {
            tipText.setText(R.string.you_yang_sport);
        } else if (type == HeartType.HEART_NO_OXYGEN) {
            tipText.setText(R.string.wu_yang_sport);
        } else if (type == HeartType.HEART_FAT_BURNING) {
            tipText.setText(R.string.zhi_fang_sport);
        } else if (type == HeartType.HEART_EXERCISE) {
            tipText.setText(R.string.xin_fei_sport);
        } else if (type == HeartType.HEART_WARNING) {
            tipText.setText(R.string.xin_lv_sport);
        }

        if (needRequestHeart) {
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", this.mediatorName, 1048638, type));
        }

    }

    @Override
    public void handNotification(INotification notification) {
        if ("RES_GET_TOP_HEART_DATA".equals(notification.getName())) {
            updateHeartData(notification);
        } else if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            switch (notification.getType()) {
                case 1048634: // 切换日期类型
                    updateDateType(notification);
                    break;
                case 1048637: // 切换日期
                    updateDateValue(notification);
                    break;
                case 1048636:
                    refreshOnToday(notification);
                    break;
            }
        }
    }

    /**
     * SCALE must be a Double and HEART_DATA an Integer. The scale becomes a truncated whole
     * percent, so 0.425 gives 42.
     */
    private void updateHeartData(INotification notification) {
        if (notification.getObj() != null) {
            if (notification.getObj() instanceof HashMap) {
                HashMap<String, Object> data = (HashMap<String, Object>) notification.getObj();
                double heartValueScale = (double) data.get("SCALE");
                int maxValue = (int) data.get("HEART_DATA");

                sleepView.setProgress((int) (heartValueScale * 100));
                heartNumText.setText(String.valueOf(maxValue));
            }
        }
    }

    /**
     * The object's text must equal today's yyyyMMdd for HomeTopHeartDelayRefresh to be posted
     * after 500 ms.
     */
    private void refreshOnToday(INotification notification) {
        String date = notification.getObj().toString();
        if (date.equals(DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd"))) {
            new Handler(Looper.getMainLooper()).postDelayed(new HomeTopHeartDelayRefresh(this), 500);
        }
    }


    /**
     * Takes both key and data_value, then posts HomeTopHeartVisibleRefresh on the main looper
     * after 500 ms. A null object changes nothing.
     */
    private void updateDateValue(INotification notification) {
        if (notification.getObj() != null) {
            HashMap<String, Object> data = (HashMap<String, Object>) notification.getObj();
            dateType = (String) data.get("key");
            dateValue = (String) data.get("data_value");

            new Handler(Looper.getMainLooper()).postDelayed(new HomeTopHeartVisibleRefresh(this), 500);
        }
    }

    /**
     * Only dateType changes; no request is sent here.
     */
    private void updateDateType(INotification notification) {
        if (notification.getObj() != null) {

            dateType = notification.getObj().toString();
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{ "RES_GET_TOP_HEART_DATA", "RES_PROJECT_PUBLIC",};

    }

    @Override
    public void initView(View rootView, Bundle bundle) {
        // The bundle keys match onSaveInstanceState. Without a bundle, dateType comes from the
        // arguments and picks which temp argument holds dateValue; any other dateType leaves
        // dateValue empty.
        if (bundle != null) {
            dateType = bundle.getString("dateType");
            dateValue = bundle.getString("dateValue");

            lastHeartType = (HeartType) bundle.getSerializable("lastType");
            heartType = (HeartType) bundle.getSerializable("mHeartType");


        } else {
            dateType = (String) getArguments().getSerializable("dateType");

            if ("TAG_DATE_DAY".equals(dateType)) {
                dateValue = getArguments().getString("tempDate");

            } else if ("TAG_DATE_WEEK".equals(dateType)) {
                dateValue = getArguments().getString("tempWeek");

            } else if ("TAG_DATE_MONTH".equals(dateType)) {
                dateValue = getArguments().getString("tempMonth");

            } else if ("TAG_DATE_YEAR".equals(dateType)) {
                dateValue = getArguments().getString("tempYear");
            }

        }

        // The tag holds the current type, and onClick reads it to choose the next one.
        rotateView.setTag(heartType);

        sleepView.setColor(R.color.sleep_fense);


        rotateView.setOnClickListener(this);


        sendHeartRequest(dateType, dateValue, HeartType.HEART_HAVE_OXYGEN, false);
    }

    @Override
    public void registNotifications() {
        registNotification("CMD_GET_TOP_HEART_DATA", new TopHeartCmd());


    }


    /**
     * Requests again with the current heartType when the fragment is shown; hiding it sends
     * nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            sendHeartRequest(dateType, dateValue, heartType, false);
        }
    }


    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_TOP_HEART_DATA");

    }


    /**
     * Only a visible fragment requests here; a hidden one waits for onHiddenChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isVisible())
            sendHeartRequest(dateType, dateValue, heartType, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("lastType", lastHeartType);
        outState.putString("dateType", dateType);
        outState.putString("dateValue", dateValue);
        outState.putSerializable("mHeartType", heartType);

    }

    /**
     * Taps step through HAVE_OXYGEN, NO_OXYGEN, FAT_BURNING, EXERCISE, WARNING and back to
     * HAVE_OXYGEN, and the flip flag alternates true, false along that cycle. The tag moves on at
     * once, so quick taps advance the cycle before the previous flip ends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanZhuanView:
                // Half the width and height give the point the panel flips around.
                float cX = rotateView.getWidth() / 2.0f;
                float cY = rotateView.getHeight() / 2.0f;
                if (v.getTag() == HeartType.HEART_HAVE_OXYGEN || v.getTag() == HeartType.HEART_FAT_BURNING || v.getTag() == HeartType.HEART_WARNING) {
                    if (v.getTag() == HeartType.HEART_HAVE_OXYGEN) {
                        heartType = HeartType.HEART_NO_OXYGEN;
                    } else if (v.getTag() == HeartType.HEART_FAT_BURNING) {
                        heartType = HeartType.HEART_EXERCISE;
                    } else {
                        heartType = HeartType.HEART_HAVE_OXYGEN;
                    }

                    rotateAnimation = new FlipAnimation(cX, cY, true, heartType);
                    rotateView.setTag(heartType);
                } else {
                    if (v.getTag() == HeartType.HEART_NO_OXYGEN) {
                        heartType = HeartType.HEART_FAT_BURNING;
                    } else if (v.getTag() == HeartType.HEART_EXERCISE) {
                        heartType = HeartType.HEART_WARNING;
                    } else {
                        heartType = HeartType.HEART_HAVE_OXYGEN;
                    }

                    rotateAnimation = new FlipAnimation(cX, cY, false, heartType);

                    rotateView.setTag(heartType);

                }
                if (rotateAnimation != null) {
                    rotateAnimation.setFlipListener(this);
                    // fillAfter keeps the flipped end state once the animation is over.
                    rotateAnimation.setFillAfter(true);
                    rotateView.startAnimation(rotateAnimation);
                }
                break;
        }
    }

    /**
     * Acts only at the last frame (interpolatedTime exactly 1) and only when the type reported by
     * the animation differs from lastHeartType. This sends the data and CMD_PROJECT_PUBLIC
     * requests once per finished flip.
     */
    @Override
    public void onFlipProgress(float interpolatedTime, HeartType heartType) {
        if (interpolatedTime == 1f) {
            if (lastHeartType != heartType) {
                sendHeartRequest(dateType, dateValue, heartType, true);
                lastHeartType = heartType;
            }
        }
    }
}
