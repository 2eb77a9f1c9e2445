/*
 * Hosts the main screen: live camera list, events and settings pages in a pager whose paging is
 * disabled, so the custom tab views switch pages. On create it checks the login, reads an optional
 * notification bundle, builds the pages and requests firmware info for the account's own devices.
 * The notification bundle can preselect a device or, for a motion push for this account, open the
 * events page on resume. As listener of the authentication manager it sends reconnection results
 * to Amplitude, and on logout it opens the account screen or finishes. Back presses on the events
 * page first ask its web content whether it can go up.
 */
package com.elmevel.tendsecure.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.renriza.mobilesdk.AuthenticationManager;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.FriendsManager;
import com.renriza.mobilesdk.LogUtils;
import com.renriza.mobilesdk.RenrizaAccountManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.adapter.MainActivityPagerAdapter;
import com.elmevel.tendsecure.application.ApplicationCallBackHandler;
import com.elmevel.tendsecure.events.OnLogOutFinishedEvent;
import com.elmevel.tendsecure.events.main.MAOnEventFullScreenMode;
import com.elmevel.tendsecure.fragment.CameraControlsUI.OverlayHelpDialogFragment;
import com.elmevel.tendsecure.fragment.MainPageUI.AppSettingsFragment;
import com.elmevel.tendsecure.fragment.MainPageUI.EventsFragment;
import com.elmevel.tendsecure.fragment.MainPageUI.MainCameraListFragment;
import com.elmevel.tendsecure.fragment.Tutorials.TutorialFragment;
import com.elmevel.tendsecure.listener.TutorialFragmentDismissListener;
import com.elmevel.tendsecure.util.SharedPrefsHelper;
import com.elmevel.tendsecure.util.TendVideoPlayerUtil;
import com.elmevel.tendsecure.util.amplitude.Keys;
import com.elmevel.tendsecure.view.MainViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
		OverlayHelpDialogFragment.OverlayHelpDialogCloseListener,
		TutorialFragmentDismissListener,
		DevicesManager.FirmwareInfoListener,
		AuthenticationManager.OnLogoutFinishedListener,
		AuthenticationManager.ConnectionChangeListener {
	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Bundle key read as a boolean in getPassedIntent; true asks that the events page be opened.
	 */
	public static final String MOTION_EVENTS_KEY = "events";

	@BindView(R.id.app_bar_view_group)
	AppBarLayout appBarViewGroup;

	@BindView(R.id.sliding_tabs)
	TabLayout mTabLayout;


	@BindView(R.id.viewpager)
	MainViewPager mViewPager;

	private MainActivityPagerAdapter pagerAdapter;
	/**
	 * Kept so activity results and firmware callbacks can reach the camera list page after it is
	 * added to the adapter.
	 */
	private MainCameraListFragment mLiveStreamFrag;
	/**
	 * Set only from the notification bundle; onResume uses it once to switch to the events page,
	 * and while true setupViewPagerAdapter does not preselect the notified device.
	 */
	private boolean isMotionDetected;
	/**
	 * Alias from the notification bundle; nulled once handed to the camera list, so it is applied
	 * at most once.
	 */
	private String deviceAliasFromNotification;

	/**
	 * Wall-clock millis of the last connection loss; reset to 0 after each reconnect result.
	 */
	private long reconnectionStartTime = 0;
	/**
	 * Notification bundle from the launching intent, passed on as the events page arguments; may
	 * be null.
	 */
	private Bundle mBundle;

	/**
	 * Pending tutorialRunnable posts are removed in onDestroy.
	 */
	private Handler tutorialHandler = new Handler();

	/**
	 * Posted with a delay after the first tutorial closes, to try showing the next one.
	 */
	private Runnable tutorialRunnable = new Runnable() {
		@Override
		public void run() {
			showTutorialPage();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ButterKnife.bind(MainActivity.this);

		// Runs first; when not logged in it starts a logout, whose success callback leaves this
		// screen.
		checkLoginStatus();
		// Must run before initViews, since setupViewPagerAdapter reads isMotionDetected and
		// deviceAliasFromNotification.
		getPassedIntent();
		initViews();
		retrieveFirmwareInfo();
		FriendsManager.getInstance().retrieveFriendList(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded because onResume runs on every return while the activity stays registered, and
		// EventBus throws on a second registration of the same subscriber.
		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		// Rechecked on each resume, so a session that ended while in the background sends the user
		// out.
		checkLoginStatus();

		if(isMotionDetected){
			// Cleared before switching so a later resume does not jump to the events page again.
			isMotionDetected = false;
			mViewPager.setCurrentItem(1);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are cleared so the manager singleton stops calling into a destroyed activity;
		// the connection listener only when it is still this one, since another screen may have
		// set its own.
		if (AuthenticationManager.getInstance() != null) {
			AuthenticationManager.getInstance().setLogoutListener(null);
		}
		if (AuthenticationManager.getInstance() != null
				&& AuthenticationManager.getInstance().getConnectionChangeListener() == this) {
			AuthenticationManager.getInstance().setConnectionChangeListener(null);
		}
		EventBus.getDefault().unregister(this);
		// Drops a pending tutorial post so it cannot run after destruction.
		if(tutorialHandler != null)
			tutorialHandler.removeCallbacks(tutorialRunnable);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 5 makes the camera list refresh its pager adapter; other codes are ignored.
		if(resultCode == 5 && mLiveStreamFrag != null) {
			mLiveStreamFrag.notifyViewPagerAdapter(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Finds the fragment at the current page through the adapter so the events page can be
		// recognised by type.
		android.support.v4.app.Fragment currentFragment = ((MainActivityPagerAdapter) mViewPager.getAdapter()).getItem(mViewPager.getCurrentItem());

		if (currentFragment instanceof EventsFragment) {
			EventsFragment frag = ((EventsFragment) currentFragment);
			handleWebViewBackPressed(frag);
		} else {
			handleViewPagerBackPressed();
		}
	}

	public void showTutorialPage() {
		// Tutorials show only while the live page is current. Mode 1 is tried first, mode 2 once
		// mode 1 is shown, nothing once both are. Example: on first run mode 1 shows; dismissing
		// it posts tutorialRunnable after 1500 ms, which then picks mode 2.
		if(mViewPager != null && mViewPager.getCurrentItem() == 0) {
			int tutorialMode = 1;
			if(isTutorialShown(tutorialMode)) {
				tutorialMode = 2;
			}

			if(!isTutorialShown(tutorialMode)) {
				try {
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					android.support.v4.app.Fragment newFragment = TutorialFragment.newInstance(tutorialMode, null);
					if (newFragment != null && newFragment instanceof TutorialFragment) {
						((TutorialFragment)newFragment).setTutorialFragmentDismissListener(MainActivity.this);
						// The tutorial replaces the content view under tag "TutorialFragment";
						// commitAllowingStateLoss lets the delayed post commit even after state
						// was saved, and any exception is swallowed.
						ft.replace(android.R.id.content, newFragment, "TutorialFragment");
						ft.commitAllowingStateLoss();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Shows one given mode, passing basePosition in the fragment arguments; nothing happens unless
	 * the live page is current and that mode has not been shown.
	 */
	public void showTutorialPage(int tutorialMode, int basePosition) {
		if(mViewPager != null && mViewPager.getCurrentItem() == 0 && !isTutorialShown(tutorialMode)) {
			try {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Bundle args = new Bundle();
				args.putInt("basePosition", basePosition);
				android.support.v4.app.Fragment newFragment = TutorialFragment.newInstance(tutorialMode, args);
				if (newFragment != null && newFragment instanceof TutorialFragment) {
					((TutorialFragment)newFragment).setTutorialFragmentDismissListener(MainActivity.this);
					ft.replace(android.R.id.content, newFragment, "TutorialFragment");
					ft.commitAllowingStateLoss();
				}
			} catch (Exception e) {
			}
		}
	}

	private boolean isTutorialShown(int tutorialMode) {
		return SharedPrefsHelper.isTutorialPageShown(this, tutorialMode);
	}
	
	private void getPassedIntent(){
		Intent receivedIntent = getIntent();
		
		// The same "bundle" extra key is used when launching AccountActivity in
		// startAccountActivity.
		mBundle = receivedIntent.getBundleExtra("bundle");
		
		if (mBundle != null) {
			deviceAliasFromNotification = mBundle.getString("deviceAlias");

			String userName = RenrizaAccountManager.getInstance().getUsername();
			// The push counts as this account's only when the alias contains the lower-cased
			// username; e.g. user "Ann" matches alias "ann-cam1". The motion flag needs both that
			// match and the events key set.
			if(deviceAliasFromNotification != null && userName != null) {
				boolean isPushFromThisAccount =
						deviceAliasFromNotification.contains(userName.toLowerCase());
				isMotionDetected = mBundle.getBoolean(MOTION_EVENTS_KEY) && isPushFromThisAccount;
			}
		}
	}
	
	/**
	 * Requests firmware info for each of this account's own devices, skipping null ids. A success is
	 * handed on to the camera list.
	 */
	private void retrieveFirmwareInfo() {
		if(DevicesManager.getInstance() != null) {
			List<String> deviceIdList = DevicesManager.getInstance().getDeviceIdList(DevicesManager.DeviceOwner.MINE,
					false);
			if (deviceIdList != null) {
				for (String deviceId : deviceIdList) {
					if (deviceId != null) {
						DevicesManager.getInstance().retrieveFirmwareInfo(deviceId, this);
					}
				}
			}
		}
	}
	
	private void initViews(){
		if(mViewPager != null){
			mViewPager.setScrollDuration(400); 
			initViewPagerWithTabs(mViewPager);
		}
	}

	private void initViewPagerWithTabs(MainViewPager viewPager) {
		if(viewPager != null) {
			viewPager.setPagingEnabled(false);

			// Two offscreen pages keep all three pages alive, so switching tabs does not recreate
			// them.
			viewPager.setOffscreenPageLimit(2);
			setupViewPagerAdapter(viewPager);
			
			if(mTabLayout != null){
				mTabLayout.setupWithViewPager(viewPager);
				viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
				// This listener moves the pager and recolours tab views; tab 0 is coloured as
				// selected by hand below, as the initial tab gets no selection callback.
				mTabLayout.setOnTabSelectedListener(onTabSelectedListener(viewPager));
				
				for(int i=0; i < mTabLayout.getTabCount(); i++)
				{
					TabLayout.Tab tab = mTabLayout.getTabAt(i);
					if(tab != null)
					{
						View tabView = pagerAdapter.getTabView(i);
						tab.setCustomView(tabView);

						if(tab.getPosition() == 0) {
							setTabColorIndicator(tab.getCustomView(), true);
						}
						
						if(tab.getPosition() == 1){
							// Touching the already selected events tab reloads the events page
							tabView.setOnTouchListener((view, event) -> {
								if(mTabLayout.getSelectedTabPosition() == 1 && event.getAction() == MotionEvent.ACTION_DOWN){
									reloadEventsPage();
								}

                                // Returning false leaves the touch to the tab, so normal selection
                                // still happens.
                                return false;
                            });
						}
					}
				}
			}
		}
	}

	private void reloadEventsPage(){
		// Index 1 is the events page by the adding order in setupViewPagerAdapter; the cast
		// depends on that order.
		EventsFragment currentFragment = (EventsFragment) pagerAdapter.getItem(1);
		if(currentFragment != null){
			currentFragment.loadEventsPage();
		}
	}

	private void setupViewPagerAdapter(ViewPager viewPager) {
		pagerAdapter = new MainActivityPagerAdapter(getSupportFragmentManager(), this);

		mLiveStreamFrag = new MainCameraListFragment();
		// A notified device is preselected only when the push does not open the events page; the
		// alias is nulled so it is used once.
		if (!isMotionDetected && deviceAliasFromNotification != null && !deviceAliasFromNotification.isEmpty()) {
			LogUtils.println("----- setupViewPagerAdapter: deviceAliasFromNotification=" + deviceAliasFromNotification);
			mLiveStreamFrag.setCurrentDeviceAlias(deviceAliasFromNotification);
			deviceAliasFromNotification = null;
		}
		pagerAdapter.addFragment(mLiveStreamFrag, getString(R.string.live_txt));
		
		EventsFragment ft = new EventsFragment();
		ft.setArguments(mBundle);
		pagerAdapter.addFragment(ft, getString(R.string.events_txt));
		
		// The adding order fixes the page indices: 0 live, 1 events, 2 more; onResume, back
		// handling, tutorials and reloadEventsPage rely on them.
		pagerAdapter.addFragment(new AppSettingsFragment(), getString(R.string.more_txt));
		
		viewPager.setAdapter(pagerAdapter);
	}

	private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager pager) {
		return new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
				setTabColorIndicator(tab.getCustomView(), true);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				setTabColorIndicator(tab.getCustomView(), false);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		};
	}

	/**
	 * Selected tabs get white icon and title text, unselected ones grey.
	 */
	private void setTabColorIndicator(View view, boolean isTabSelected) {
		if (view != null) {
			TextView iconText = view.findViewById(R.id.tab_icon);
			TextView titleText = view.findViewById(R.id.tab_title);

			if (isTabSelected) {
				iconText.setTextColor(ContextCompat.getColor(this, R.color.tend_white));
				titleText.setTextColor(ContextCompat.getColor(this, R.color.tend_white));
			} else {
				iconText.setTextColor(ContextCompat.getColor(this, R.color.tend_grey));
				titleText.setTextColor(ContextCompat.getColor(this, R.color.tend_grey));
			}
		}
	}

	private void checkLoginStatus() {
		// Creates the manager when no instance exists yet, before its login state is read.
		if (AuthenticationManager.getInstance() == null)
			AuthenticationManager.init();

		if (!AuthenticationManager.getInstance().isLoggedIn()) {
			logout();
		} else {
			AuthenticationManager.getInstance().setConnectionChangeListener(this);
			AuthenticationManager.getInstance().setLogoutListener(this);
		}
	}

	public void logout() {
		AuthenticationManager.getInstance().logout(this);
	}

	/**
	 * Asks the account screen for page 1 and passes the logout reason as a serializable extra;
	 * finishing keeps Back from returning here.
	 */
	public void startAccountActivity(AuthenticationManager.LogoutReason logoutReason) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("logOutKey", logoutReason);
		bundle.putInt("initialPage", 1);

		Intent intent = new Intent(this, AccountActivity.class);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
		finish();
	}

	@Subscribe
	public void onEvent(final MAOnEventFullScreenMode event) {
		if(event != null) {
			hideTabLayout(event.isFullScreen());
		}
	}

	private void hideTabLayout(boolean isHide) {
		if(mTabLayout != null) {
			if(isHide) {
				appBarViewGroup.setVisibility(View.GONE);
				LogUtils.println(TAG, "Going to hide Tab Layout");
			} else {
				appBarViewGroup.setVisibility(View.VISIBLE);
				LogUtils.println(TAG, "Going to show Tab Layout");
			}
		}
	}

	public void handleWebViewBackPressed(final EventsFragment eventsFragment) {

		// The check is asynchronous; JavaScriptResultCallback later chooses between going up
		// inside the page and the normal pager back handling.
		eventsFragment.checkCanGoUp(new JavaScriptResultCallback(eventsFragment));
	}

	public void handleViewPagerBackPressed() {
		// On the live page Back closes the activity; on later pages it moves one page left with
		// animation.
		if (mViewPager.getCurrentItem() == 0) {
			finish();
		} else if (mViewPager.getCurrentItem() > 0) {
			// Otherwise, select the previous step.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
		} else {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
		}
	}

	@Override
	public void onFirmwareInfoRetrievalSucceeded(String deviceId) {
		if (mLiveStreamFrag != null) {
			mLiveStreamFrag.onFirmwareInfoRetrieved(deviceId);
		}
	}
	
	@Override
	public void onFirmwareInfoRetrievalFailed(String deviceId, int errorCode, ErrorResponse errorResponse) {
	}

	@Override
	public void onTutorialFragmentDismissed(int tutorialMode) {
		// Only dismissing the first tutorial schedules another attempt, 1500 ms later, through
		// showTutorialPage.
		if(tutorialMode == 1) {
			if (tutorialHandler != null) {
				tutorialHandler.postDelayed(tutorialRunnable, 1500);
			}
		}
	}

	@Override
	public void onOverlayHelpDialogClose() {
		// Shown once the overlay help closes: a dialog with a bold custom title whose positive
		// button opens face recognition directly at the add-name step.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

		// Title
		TextView title = new TextView(this);
		// You Can Customise your Title here
		title.setText(R.string.face_add_dialog_title);

		title.setTextSize(17.0f);

		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(Color.BLACK);

		// Padding values are raw pixels, not dp, so the spacing varies with screen density.
		title.setPadding(40, 40, 40, 10);

		builder.setCustomTitle(title);

		builder.setMessage(R.string.face_add_dialog_message);
		builder.setPositiveButton(R.string.face_add_button, (dialog, which) -> {
			Intent intent = new Intent(MainActivity.this, FaceRecognitionActivity.class);
			intent.putExtra("faceForwardFrag", "addNameFrag");
			startActivity(intent);
		});

		builder.setNegativeButton(R.string.face_not_now_button, null);

		builder.show();
	}

	@Override
	public void onConnectionLost() {
		// Start of the outage; the duration sent on reconnect or failure is measured from here.
		reconnectionStartTime = System.currentTimeMillis();
		Amplitude.getInstance().logEvent(Keys.amplitudeAuthLoseServerConnection);
	}

	@Override
	public void onReconnected() {
		JSONObject obj = new JSONObject();

		long currentTime = System.currentTimeMillis();
		// Example: lost at 10,000 ms and reconnected at 12,500 ms gives 2500 ms, sent below as 2.5
		// seconds.
		long duration = currentTime - reconnectionStartTime;
		reconnectionStartTime = 0;

		try {
			obj.putOpt(Keys.amplitudeAuthLoginResultKey, Keys.amplitudeResultSuccess);
			obj.putOpt(Keys.amplitudeLoginTimeDurationKey, duration/1000f);
			obj.putOpt(Keys.amplitudeLoginViewSourceKey, Keys.amplitudeLoginFromReconnection);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Amplitude.getInstance().logEvent(Keys.amplitudeAuthLogin, obj);
	}

	@Override
	public void onReconnectionFailed(int errorCode) {
		JSONObject obj = new JSONObject();

		long currentTime = System.currentTimeMillis();
		long duration = currentTime - reconnectionStartTime;
		reconnectionStartTime = 0;

		try {
			obj.putOpt(Keys.amplitudeAuthLoginResultKey, Keys.amplitudeResultFailed);
			// Error code -1 is sent as the default text; any other code is sent as its decimal
			// string.
			if (errorCode == -1) {
				obj.putOpt(Keys.amplitudeAuthLoginFailedReason, Keys.amplitudeDefaultText);
			} else {
				obj.putOpt(Keys.amplitudeAuthLoginFailedReason, ""+errorCode);
			}
			obj.putOpt(Keys.amplitudeLoginTimeDurationKey, duration/1000f);
			obj.putOpt(Keys.amplitudeLoginViewSourceKey, Keys.amplitudeLoginFromReconnection);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Amplitude.getInstance().logEvent(Keys.amplitudeAuthLogin, obj);
	}

	@Override
	public void onLogoutSucceeded(AuthenticationManager.LogoutReason logoutReason) {
		// Posting through runOnUiThread delivers the event on the main thread whatever thread this
		// callback runs on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new OnLogOutFinishedEvent(logoutReason));
			}
		});
		// With a reason while the app is in the foreground, video stops and the account screen
		// opens; the listener is cleared first so no further logout callback reaches this
		// activity. Otherwise the activity only finishes.
		if(logoutReason != null && ApplicationCallBackHandler.get().isForeground()) {
			AuthenticationManager.getInstance().setLogoutListener(null);
			TendVideoPlayerUtil.SHARED_INSTANCE.stopVideo();
			startAccountActivity(logoutReason);
		} else {
			finish();
		}
	}

	@Override
	public void onLogoutFailed() {
	}

	@Override
	public void onLogoutFailed(AuthenticationManager.LogoutFailureReason logoutFailureReason) {
	}

	public int getCurrentItem() {
		// Returns 0 before the pager is bound.
		return mViewPager != null ? mViewPager.getCurrentItem() : 0;
	}

	private class JavaScriptResultCallback implements ValueCallback<String> {

		private EventsFragment eventsFragment;

		JavaScriptResultCallback(final EventsFragment eventsFragment) {
			this.eventsFragment = eventsFragment;
		}

		@Override
		public void onReceiveValue(String s) {
			// Only the string "true", in any case, counts as able to go up; null or any other
			// result falls back to pager back handling.
			boolean canGoUp = Boolean.parseBoolean(s);

			if (canGoUp) {
				eventsFragment.goUp();
			} else {
				handleViewPagerBackPressed();
			}
		}
	}
}
