/*
 * Shows one day of data on the home screen: a date title with previous and next arrows, and three
 * tabs (sport, sleep, heart) whose content is held in child fragments inside R.id.bottomLayout.
 * currentDate holds the chosen day as a yyyyMMdd string, and currentTag names the visible tab.
 * Both go into the child fragments' arguments, the detail-screen intents, the refresh broadcast
 * and the saved state. Loading is not done here: the fragment sends "CMD_PROJECT_PUBLIC"
 * notifications with numeric types and reacts to "RES_PROJECT_PUBLIC" replies in handNotification.
 * initView uses the @EWidget views directly, so they must be bound before it runs.
 */
package com.alvanor.heart.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvanor.heart.R;
import com.alvanor.heart.activity.common.DetailHeartAct;
import com.alvanor.heart.activity.common.DetailSportAct;
import com.alvanor.heart.activity.common.PELMENEXBaseFragment;
import com.alvanor.heart.activity.common.SleepStatusAct;
import com.alvanor.heart.fragment.main.home.DailySleepStatusFragment;
import com.alvanor.heart.fragment.main.home.HomeBottomHeartFragment;
import com.alvanor.heart.fragment.main.home.HomeBottomSportFragment;
import com.alvanor.heart.util.DateUtil2;
import com.alvanor.heart.util.NumberUtil;
import com.alvanor.heart.util.ZeronerMyApplication;

import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_home)
public class HomeFragment extends PELMENEXBaseFragment implements View.OnClickListener {


    @EWidget(id = R.id.preButton)
    private ImageView preButton;
    @EWidget(id = R.id.nextButton)
    private ImageView nextButton;
    @EWidget(id = R.id.ivRight)
    private ImageView rightImage;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.rbSportRadioButton)
    private RadioButton sportRadio;
    @EWidget(id = R.id.rbSleepRadioButton)
    private RadioButton sleepRadio;
    @EWidget(id = R.id.rbHeartRadioButton)
    private RadioButton heartRadio;

    /**
     * The child fragments are null until showBottomFragment creates one for its tab, or until
     * initView recovers it from saved state. After that, each instance is reused.
     */
    private HomeBottomSportFragment sportFragment;
    private DailySleepStatusFragment sleepFragment;
    private HomeBottomHeartFragment heartFragment;
    /**
     * Each tag string has several roles: it is the fragment tag in the child FragmentManager, the
     * key for saveInstanceState's putFragment, and the "tag" extra of the refresh broadcast.
     */
    private String currentTag = "TAG_BOTTOM_SPORT";
    @EWidget(id = R.id.refresh_data)
    ImageView refreshButton;
    /**
     * Empty until initView sets it to today. updateDateView also treats an empty value as today.
     */
    public String currentDate = "";


    /**
     * 更新时间
     */
    private void updateDateView() {
        // yyyyMMdd has fixed-width year, month and day digits, so its integer form compares in
        // calendar order. That is why plain int comparison is enough here and in nextDay. A parse
        // failure gives 0.
        int currentDateTime = NumberUtil.toInt(DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd"), 0);
        if (NumberUtil.isEmpty(currentDate)) {
            currentDate = String.valueOf(currentDateTime);
        }
        int dateTime = NumberUtil.parseInt(currentDate);
        // A date on or after today is pulled back to today, and the next arrow is hidden, so the
        // user cannot move into the future.
        if (dateTime >= currentDateTime) {
            currentDate = String.valueOf(currentDateTime);

            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // onClick later parses this title text back into a date for the detail screens, so the
        // display format must survive that round trip.
        titleView.setText(DateUtil2.formatDisplayDate(DateUtil2.parseDate(currentDate)));
        // Each date shown triggers a daily-data request, so every path that changes the date
        // reloads by calling this method.
        requestDailyData(currentDate);
    }

    /**
     * 显示fragment
     */
    private void showBottomFragment(String tag) {
        // Each tab fragment is added once and then only shown or hidden. Hidden fragments stay
        // attached and keep their state between tab switches.
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction();
        // The arguments carry the date only when a fragment is first created. Later date changes
        // do not reach an existing fragment through them.
        Bundle args = new Bundle();
        args.putString("tempDate", currentDate);
        if ("TAG_BOTTOM_SPORT".equals(tag)) {
            if (sportFragment == null) {
                sportFragment = new HomeBottomSportFragment();
                args.putString("key", "TAG_BOTTOM_SPORT");
                sportFragment.setArguments(args);
                transaction.add(R.id.bottomLayout, sportFragment, "TAG_BOTTOM_SPORT");
            }

            transaction.show(sportFragment);
            // Only fragments that are still attached are hidden. A fragment that was never added
            // has nothing to hide.
            if (heartFragment != null && heartFragment.isAdded()) {
                transaction.hide(heartFragment);
            }
            if (sleepFragment != null && sleepFragment.isAdded()) {
                transaction.hide(sleepFragment);
            }
        } else if ("TAG_BOTTOM_SLEEP".equals(tag)) {
            if (sleepFragment == null) {
                sleepFragment = new DailySleepStatusFragment();
                args.putString("key", "TAG_BOTTOM_SLEEP");
                sleepFragment.setArguments(args);
                transaction.add(R.id.bottomLayout, sleepFragment, "TAG_BOTTOM_SLEEP");
            }

            transaction.show(sleepFragment);
            if (sportFragment != null && sportFragment.isAdded()) {
                transaction.hide(sportFragment);
            }
            if (heartFragment != null && heartFragment.isAdded()) {
                transaction.hide(heartFragment);
            }
        } else if ("TAG_BOTTOM_HEART".equals(tag)) {
            if (heartFragment == null) {
                heartFragment = new HomeBottomHeartFragment();
                args.putString("key", "TAG_BOTTOM_HEART");
                heartFragment.setArguments(args);
                transaction.add(R.id.bottomLayout, heartFragment, "TAG_BOTTOM_HEART");
            }
            transaction.show(heartFragment);
            if (sportFragment != null && sportFragment.isAdded()) {
                transaction.hide(sportFragment);
            }
            if (sleepFragment != null && sleepFragment.isAdded()) {
                transaction.hide(sleepFragment);
            }
        }
        // Allowing state loss: a day picked in the sleep history (1048641) arrives while this
        // screen is stopped behind it.
        transaction.commitAllowingStateLoss();

    }

    /**
     * 加载数据
     */
    private void reloadData() {
        // Reloading means re-sending the general data request, type 1048577.
        requestProjectData();
    }

    /**
     * 设置当前日期 为今天
     */
    private void setCurrentDateToday() {
        currentDate = DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd");

    }

    /**
     * 获取项目信息
     */
    private void requestProjectInfo() {
        // Sends type 1048618 with no payload. Any reply comes back through handNotification.
        sendNotification(new Notification(
                "CMD_PROJECT_PUBLIC", mediatorName, 1048618, null));

    }

    /**
     * 更新 心跳按钮
     */
    private void updateHeartRadioVisibility() {
        if (NumberUtil.supportsHeartRate()) {
            heartRadio.setVisibility(View.VISIBLE);
        } else {
            heartRadio.setVisibility(View.GONE);
        }
    }

    /**
     * 同步数据，设备已连接时再读取设备数据
     */
    private void requestSyncData() {
        // Type 1048620 is sent in every case. Type 1048644, with payload 1, is added only while
        // the application reports a connected device.
        sendNotification(new Notification(
                "CMD_PROJECT_PUBLIC", mediatorName, 1048620, true));
        if ((ZeronerMyApplication.getInstance().getConnectState())
                .isConnect()) {
            sendNotification(new Notification("CMD_PROJECT_PUBLIC",
                    mediatorName, 1048644,
                    1));
        }
    }

    /**
     * 获取数据
     */
    private void requestProjectData() {
        sendNotification(new Notification(
                "CMD_PROJECT_PUBLIC", mediatorName, 1048577, true));

    }

    private void scheduleDelayedLoad() {
        // A Handler made this way uses the calling thread's looper. initView runs on the main
        // thread, so the request is posted there about one second later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                requestProjectData();
            }
        }, 1000);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // Every clickable view routes to this fragment's onClick, which switches on the view id.
        refreshButton.setOnClickListener(this);
        sportRadio.setOnClickListener(this);
        sleepRadio.setOnClickListener(this);
        heartRadio.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        rightImage.setOnClickListener(this);
    }

    /**
     * 前一天
     */
    private void previousDay() {
        currentDate = DateUtil2
                .previousDay(currentDate, "yyyyMMdd");
        // A day before the current one cannot be in the future, so the next arrow can be shown.
        // updateDateView then sets the final visibility anyway.
        nextButton.setVisibility(View.VISIBLE);
        updateDateView();
    }

    /**
     * 后一天
     */
    private void nextDay() {
        currentDate = DateUtil2
                .nextDay(currentDate, "yyyyMMdd");
        // Today is re-read on each tap, so a day change while the screen is open is still clamped.
        int nowDate = NumberUtil.toInt(
                DateUtil2.formatDate(System.currentTimeMillis(), "yyyyMMdd"), 0);
        int cur = NumberUtil.toInt(currentDate, 0);
        if (cur >= nowDate) {
            currentDate = String.valueOf(nowDate);
            nextButton.setVisibility(View.GONE);

        }
        updateDateView();

    }

    /**
     * 刷新
     */
    private void refreshWithAnimation() {
        // The sync is sent even when the fragment is detached. The animation, the click lock and
        // the broadcast need an attached activity.
        requestSyncData();
        if (getActivity() != null) {
            Animation rotAnim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.anim_rotate3);
            if (rotAnim != null) {
                refreshButton.startAnimation(rotAnim);
                // The refresh button is locked only when the animation loads. It is unlocked about
                // four seconds later, and only if the fragment still has an activity.
                refreshButton.setClickable(false);
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        refreshButton.setClickable(true);
                    }

                }
            }, 4000);
            // The broadcast tells listeners which tab was visible during the refresh.
            Intent intent = new Intent();
            intent.putExtra("tag", currentTag);
            intent.setAction("com.hinteen.time.broadcast");
            getActivity().sendBroadcast(intent);
        }
    }

    public void requestDailyData(String data) {
        // The payload keys are data_value, set to the yyyyMMdd date, and YEAR. It is sent as type
        // 1048637.
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("data_value", data);
        hashMap.put("YEAR", "2017");
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048637, hashMap));
    }

    @SuppressWarnings("unchecked")
    public void applyNotificationData(INotification notification) {
        // The payload must be a String-to-String HashMap. Any other type fails with a
        // ClassCastException.
        HashMap<String, String> map = (HashMap<String, String>) notification.getObj();
        currentDate = map.get("data_value");
        // A missing or empty "key" keeps the current tab.
        currentTag = NumberUtil.textOrDefault(map.get("key"), currentTag);
        if (currentTag != null) {
            showBottomFragment(currentTag);
            (currentTag.equals("TAG_BOTTOM_SLEEP") ? sleepRadio : currentTag.equals("TAG_BOTTOM_HEART") ? heartRadio : sportRadio).setChecked(true);
        }
        // The new date is clamped to today and reloaded only after the tab has been switched.
        updateDateView();
    }

    @Override
    public void handNotification(INotification notification) {
        if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            // Only the three listed types are handled. All other RES_PROJECT_PUBLIC types are
            // ignored.
            switch (notification.getType()) {
                case 1048598:
                    // Type 1048598 leads to a reload of the general data.
                    reloadData();
                    break;
                case 1048641:
                    applyNotificationData(notification);
                    break;
                // The band reported its model (device information): the heart tab follows it.
                case 1048599:
                    updateHeartRadioVisibility();
                    break;
            }
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    @Override
    public void initView(View ownerView, Bundle savedInstanceState) {
        FragmentManager manager = getChildFragmentManager();

        // After recreation, the child manager has already re-attached the old tab fragments.
        // Looking them up here lets showBottomFragment reuse them instead of adding copies.
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getString("key");
            sportFragment = (HomeBottomSportFragment) manager
                    .getFragment(
                            savedInstanceState, "TAG_BOTTOM_SPORT");
            sleepFragment = (DailySleepStatusFragment) manager
                    .getFragment(
                            savedInstanceState, "TAG_BOTTOM_SLEEP");
            heartFragment = (HomeBottomHeartFragment) manager
                    .getFragment(
                            savedInstanceState, "TAG_BOTTOM_HEART");
        }

        // The date is not saved, so each initView starts again at today, even after a restore.
        setCurrentDateToday();
        scheduleDelayedLoad();
        bindClickListeners();
        // The date is set before the tab is shown, so a newly created tab fragment receives today
        // in its "tempDate" argument.
        updateDateView();
        showBottomFragment(currentTag);
        updateHeartRadioVisibility();
        requestProjectInfo();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.preButton:
                previousDay();
                break;
            case R.id.nextButton:
                nextDay();
                break;
            case R.id.ivRight:
                // The detail screen is picked by the visible tab. Its date comes from the title
                // text, not from currentDate.
                if (currentTag.equals("TAG_BOTTOM_HEART")) {
                    Intent intent = new Intent(getActivity(), DetailHeartAct.class);
                    intent.putExtra("datevalue", DateUtil2.toDateValue(
                            DateUtil2.parseTitle(titleView.getText().toString())));
                    startActivity(intent);
                } else if (currentTag.equals("TAG_BOTTOM_SLEEP")) {
                    Intent intent = new Intent(getActivity(), SleepStatusAct.class);
                    intent.putExtra("datevalue", DateUtil2.toDateValue(
                            DateUtil2.parseTitle(titleView.getText().toString())));
                    startActivity(intent);
                } else if (currentTag.equals("TAG_BOTTOM_SPORT")) {
                    Intent intent = new Intent(getActivity(), DetailSportAct.class);
                    intent.putExtra("datevalue", DateUtil2.toDateValue(
                            DateUtil2.parseTitle(titleView.getText().toString())));
                    startActivity(intent);
                }
                // 跳转详情页面
                break;

            case R.id.refresh_data:
                refreshWithAnimation();
                break;
            case R.id.rbSportRadioButton:
                // The tab is told it was selected before the transaction shows it.
                sportFragment.onTabSelected();
                currentTag = "TAG_BOTTOM_SPORT";
                showBottomFragment(currentTag);
                break;
            case R.id.rbSleepRadioButton:
                if (sleepFragment != null) {
                    sleepFragment.onTabSelected();
                }
                currentTag = "TAG_BOTTOM_SLEEP";
                showBottomFragment(currentTag);
                break;
            case R.id.rbHeartRadioButton:
                currentTag = "TAG_BOTTOM_HEART";
                if (heartFragment != null) {
                }
                showBottomFragment(currentTag);
                break;
            // Any other view id just shows the current tab again.
            default:
                showBottomFragment(currentTag);
                break;

        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateHeartRadioVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden home screen does not sync or animate on resume. The heart tab visibility is
        // updated either way.
        if (!isHidden()) {
            refreshWithAnimation();
        }
        updateHeartRadioVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the tab and each attached fragment under its tag, which are the names initView
        // reads back. putFragment needs a fragment that is added, hence the isAdded checks.
        outState.putString("key", currentTag);
        FragmentManager manager = getChildFragmentManager();
        if (sportFragment != null && sportFragment.isAdded()) {
            manager.putFragment(outState,
                    "TAG_BOTTOM_SPORT", sportFragment);

        }
        if (sleepFragment != null && sleepFragment.isAdded()) {
            manager.putFragment(outState,
                    "TAG_BOTTOM_SLEEP", sleepFragment);
        }
        if (heartFragment != null && heartFragment.isAdded()) {
            manager.putFragment(outState,
                    "TAG_BOTTOM_HEART", heartFragment);
        }
    }
}
