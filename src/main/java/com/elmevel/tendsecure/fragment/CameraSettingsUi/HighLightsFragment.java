/*
 * Lets the user set up and start a highlight reel for the device named in the fragment arguments.
 * In onCreate the fragment resolves that device, then asks the highlights and UI-settings managers
 * for background music, saved per-device highlight settings and the current generation status.
 * Their callbacks update the fields musicSelected, excludePeople and highlightStatus.
 * getHighlightOptionModels then rebuilds the shared option list and pushes it to the adapter. When
 * the user changes the music or the exclude-people switch, the new value is written back through
 * updateUiSettingsForDevice. The generate row builds a Highlight request, and its success triggers
 * a fresh status query.
 */
package com.elmevel.tendsecure.fragment.CameraSettingsUi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.renriza.mobilesdk.BackgroundMusic;
import com.renriza.mobilesdk.Device;
import com.renriza.mobilesdk.DevicesManager;
import com.renriza.mobilesdk.ErrorResponse;
import com.renriza.mobilesdk.Highlight;
import com.renriza.mobilesdk.HighlightServiceStatus;
import com.renriza.mobilesdk.HighlightUiSettings;
import com.renriza.mobilesdk.HighlightsManager;
import com.renriza.mobilesdk.ServicesManager;
import com.renriza.mobilesdk.UiSettingsForDevice;
import com.renriza.mobilesdk.UiSettingsManager;
import com.elmevel.tendsecure.R;
import com.elmevel.tendsecure.activity.BaseFragmentActivity;
import com.elmevel.tendsecure.activity.PetHighlightGenerateActivity;
import com.elmevel.tendsecure.adapter.HighLightsOptionsAdapter;
import com.elmevel.tendsecure.events.PHMusicSelectionEvent;
import com.elmevel.tendsecure.fragment.MainPageUI.EventsFragment;
import com.elmevel.tendsecure.model.CameraSettingsModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HighLightsFragment extends ListFragment implements
															HighlightsManager.BackgroundMusicListener,
															HighlightsManager.HighlightStatusListener,
															HighlightsManager.HighlightGenerationListener,
															UiSettingsManager.UiSettingsForDeviceRetrievalListener,
															UiSettingsManager.UiSettingsForDeviceUpdateListener
{

	/**
	 * Bundle key handed to EventsFragment in viewHighlightsPage; public so the receiving side can
	 * read the same key.
	 */
	public static final String HIGHLIGHTS_PAGE = "PetHighlightReel";

	/**
	 * Row ids, compared in onListItemClick and getModelById; each CameraSettingsModel built in
	 * getHighlightOptionModels carries one of them.
	 */
	public static final String ID_GO_TO_HIGHLIGHTS = "goToHighlights";
	private static final String ID_MUSIC_SELECTION = "musicSelection";
	private static final String ID_GENERATE_HIGHLIGHT = "generateHighlight";
	private static final String ID_EXCLUDE_PEOPLE = "excludePeople";
	private static final String ID_GO_TO_FEEDBACK = "feedback";
	/**
	 * Value passed under "filterModel" when opening the events list, so it shows highlights.
	 */
	private static final String HIGHLIGHTS = "highlights";

	/**
	 * One list instance, cleared and refilled by every getHighlightOptionModels call; the adapter
	 * and getModelById both read it.
	 */
	private ArrayList<CameraSettingsModel> optionModels = new ArrayList<CameraSettingsModel>();
	/**
	 * Track name shown in the music row and sent as the reel's background music; null shows the
	 * "none" text.
	 */
	private String musicSelected;
	private boolean excludePeople;
	private Device deviceSelected;
	/**
	 * Last status from the highlights manager; stays null until
	 * onHighlightStatusRetrievalSucceeded runs, which isHighlightRunning treats as not running.
	 */
	private HighlightsManager.HighlightStatus highlightStatus;

	/**
	 * Receives a chosen track over EventBus (registered in onResume), stores it, then saves and
	 * redraws it through updateMusicSelectionView.
	 */
	@Subscribe
	public void onEvent (PHMusicSelectionEvent event)
	{
		musicSelected = event.getSelectedMusic();
		updateMusicSelectionView();
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before initAPIS, because the device-specific requests there are only sent once
		// deviceSelected is set.
		getPassedArguments();
		initAPIS();

	}

	/**
	 * Starts three async requests whose callbacks land in this fragment. Music retrieval always
	 * runs, while the settings and status requests need a resolved device.
	 */
	public void initAPIS()
	{
		// Retrieve the available background music
		HighlightsManager.getInstance().retrieveBackgroundMusic(this);
		if (deviceSelected != null)
		{
			String deviceId = deviceSelected.getDeviceId();
			UiSettingsManager.getInstance().retrieveUiSettingsForDevice(deviceId, this);
			HighlightsManager.getInstance().retrieveStatus(this);
			 }

	}

	/**
	 * Looks up the device by the "deviceAlias" argument; with no arguments or no manager,
	 * deviceSelected stays null and the device-specific features do nothing.
	 */
	public void getPassedArguments ()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			String deviceAlias = bundle.getString("deviceAlias");
			if (DevicesManager.getInstance() != null)
			{
				deviceSelected = DevicesManager.getInstance().getDeviceByAlias(deviceAlias);
			}
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState)
	{
		ListView mainLayout = (ListView) inflater.inflate(R.layout.fragment_highlights, root, false);

		// The header takes list position 0, so clicks there reach onListItemClick with position 0
		// and a null item.
		addHeaderView(mainLayout);

		setAdapter(getHighlightOptionModels());

		return mainLayout;
	}

	/**
	 * Adds the highlights header above the option rows; a null list is ignored.
	 */
	public void addHeaderView (ListView mainLayout)
	{
		if (mainLayout != null)
		{
			View headerView = getActivity().getLayoutInflater().inflate(R.layout.higlights_header, null);

			mainLayout.addHeaderView(headerView);
		}
	}

	public void setAdapter (ArrayList<CameraSettingsModel> highLightsOptionModels)
	{
		HighLightsOptionsAdapter highLightOptionsAdapter =  new HighLightsOptionsAdapter(getActivity(), highLightsOptionModels);
		setListAdapter(highLightOptionsAdapter);
	}

	/**
	 * Rebuilds the four rows in display order: music, exclude people, generate, view highlights.
	 * Labels and enabled state come from the current fields, so call it again after any field
	 * changes. Example: with highlightStatus STARTED, the generate row shows the "generating"
	 * text, is disabled and gets no click listener.
	 */
	public ArrayList<CameraSettingsModel> getHighlightOptionModels ()
	{
		optionModels.clear();
		CameraSettingsModel musicSelection = new CameraSettingsModel(ID_MUSIC_SELECTION);
		musicSelection.setHeadLine(getString(R.string.highlights_headline_music));
		if (musicSelected == null)
			musicSelection.setDescription(getString(R.string.highlights_music_none));
		else
			musicSelection.setDescription(musicSelected);
		musicSelection.setType("text");
		optionModels.add(musicSelection);

		CameraSettingsModel excludePeopleOption = new CameraSettingsModel(ID_EXCLUDE_PEOPLE);
		excludePeopleOption.setHeadLine(getString(R.string.highlights_exclude_people));
		excludePeopleOption.setType("switch");
		CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged (CompoundButton compoundButton, boolean b)
			{
				// Keeps the field in step with the switch before saving, so a later rebuild sets
				// the switch back to the same position.
				excludePeople = b;
				updateExcludePeopleUiSettings(excludePeople);
			}
		};

		excludePeopleOption.setOnCheckedChangeListener(switchListener);
		// Sets the switch from the field so rebuilds don't reset it.
		excludePeopleOption.setDefaultSwitchPosition(excludePeople);
		optionModels.add(excludePeopleOption);

		CameraSettingsModel generateOption = new CameraSettingsModel(ID_GENERATE_HIGHLIGHT);
		generateOption.setType("text_button");
		if (isHighlightRunning())
		{
			generateOption.setDescription(getString(R.string.pet_highlight_reel_generating));
			generateOption.setEnabled(false);
		} else
		{
			generateOption.setEnabled(true);
			generateOption.setHeadLine(getString(R.string.highlights_generate));
			View.OnClickListener generateListener = v -> generateHighlightReel();
			generateOption.setOnClickListener(generateListener);
		}
		optionModels.add(generateOption);

		CameraSettingsModel viewHighlightOption = new CameraSettingsModel(ID_GO_TO_HIGHLIGHTS);
		viewHighlightOption.setHeadLine(getString(R.string.highlights_view));
		viewHighlightOption.setType("button");
		View.OnClickListener viewHighlightListener = v -> viewHighlightsPage();
		viewHighlightOption.setOnClickListener(viewHighlightListener);
		optionModels.add(viewHighlightOption);

		return optionModels;
	}

	/**
	 * True only for STARTED or ALREADY_RUNNING; any other status, or none yet, counts as idle.
	 */
	public boolean isHighlightRunning ()
	{
		return (highlightStatus != null && ( (highlightStatus == HighlightsManager.HighlightStatus.ALREADY_RUNNING) || (highlightStatus == HighlightsManager.HighlightStatus.STARTED)));
	}

	@Override
	public void onResume ()
	{
		super.onResume();
		// register for EventBus events
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
		setTitle(getString(R.string.pet_highlight_reel_text));
		((PetHighlightGenerateActivity) getActivity()).hideActionBar(false);
	}

	public void setTitle (String title)
	{
		PetHighlightGenerateActivity petHighlight = (PetHighlightGenerateActivity) getActivity();
		petHighlight.setTitle(title);
	}

	@Override
	public void onDetach ()
	{
		super.onDetach();
		// unregister from EventBus
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onListItemClick (ListView l, View v, int position, long id)
	{
		// The list adapter includes the header, whose item is null, hence the null check below.
		CameraSettingsModel item = (CameraSettingsModel) l.getAdapter().getItem(position);
		if (item != null)
		{
			switch (item.getId())
			{
				case ID_MUSIC_SELECTION:
					launchMusicSelectionActivity();
					break;
				case ID_GO_TO_HIGHLIGHTS:
					break;
			}
		}
	}

	/**
	 * Opens a mail chooser with a preset subject and body, addressed to the feedback address from
	 * resources.
	 */
	public void HandleSendFeedback ()
	{
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pet_highlight_reel_feedback));
		i.putExtra(Intent.EXTRA_TEXT, getString(R.string.please_input_plain_test_str));
		i.setData(Uri.parse("mailto:" + getString(R.string.settings_send_feedback_email_address)));
		startActivity(Intent.createChooser(i, getString(R.string.send_mail_str)));
	}

	/**
	 * Linear search of optionModels by id; returns null for a null id or no match.
	 */
	private CameraSettingsModel getModelById (String id)
	{
		if (id != null && optionModels != null)
		{
			for (CameraSettingsModel model : optionModels)
			{
				if (id.equals(model.getId()))
				{
					return model;
				}
			}
		}
		return null;
	}

	/**
	 * Saves the current choice to the device settings first, then rebuilds the rows so the music
	 * row shows the new name.
	 */
	private void updateMusicSelectionView ()
	{
		updateMusicSelection(musicSelected);
		((HighLightsOptionsAdapter) getListAdapter()).updateHighlightOptions(getHighlightOptionModels());
	}

	/**
	 * Swaps the container to an events list filtered to highlights, flagged as the highlights
	 * page.
	 */
	private void viewHighlightsPage ()
	{
		EventsFragment fragment = new EventsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("filterModel", HIGHLIGHTS);
		bundle.putBoolean(HIGHLIGHTS_PAGE, true);
		fragment.setArguments(bundle);
		BaseFragmentActivity.replaceFragment(R.id.container, getFragmentManager(), fragment, "highlightViewHighlight");
	}

	/**
	 * Opens the music picker, passing the current choice (possibly null) so it can show it.
	 */
	private void launchMusicSelectionActivity ()
	{
		MusicSelectionFragment fragment = new MusicSelectionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("musicSelected", musicSelected);
		fragment.setArguments(bundle);
		BaseFragmentActivity.replaceFragment(R.id.container, getFragmentManager(), fragment, "highlightMusicSelection");
	}

	// Request the cloud to generate the highlight reel
	private void generateHighlightReel ()
	{
		String deviceId = null;
		HighlightServiceStatus highlightServiceStatus = null;
		try
		{
			// A null device or null service status throws here. The catch leaves
			// highlightServiceStatus null, so no request is sent.
			deviceId = deviceSelected.getDeviceId();
			highlightServiceStatus = ServicesManager.getInstance().getServiceStatusFull(deviceId).getHighlightServiceStatus();
		} catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		// Checks the status again so a reel that is already generating isn't requested twice.
		if (highlightServiceStatus != null && (highlightStatus != HighlightsManager.HighlightStatus.STARTED && highlightStatus != HighlightsManager.HighlightStatus.ALREADY_RUNNING))
		{
			// Build up the highlight generation request object
			Highlight highlight = new Highlight();

			highlight.setDeviceId(deviceId);
			highlight.setBgMusic(musicSelected);

			// Reels require dog or cat detections, and people are excluded only when the switch is
			// on.
			highlight.setRequiredDtections(new Highlight.Detection[]{Highlight.Detection.DOG_COUNT, Highlight.Detection.CAT_COUNT});
			if (excludePeople)
			{
				highlight.setExcludedDetections(new Highlight.Detection[]{Highlight.Detection.PEOPLE_COUNT});
			}
			highlight.setBaselineSpeedup(8);
			highlight.setSecondarySpeedup(3);
			// Source window is capped at 24 hours: a service maximum of 48 gives 24, a maximum of
			// 12 gives 12.
			highlight.setSourceDurationHours(Math.min(highlightServiceStatus.getSourceDurationHoursMax(), 24));
			highlight.setTargetDuraitonSec(30);

			// Generate new highlight
			HighlightsManager.getInstance().generateHighlights(highlight, this);
		}
	}

	/**
	 * Writes the music choice into the device's highlight UI settings and sends an update. Nothing
	 * is saved unless settings for the device are already cached.
	 */
	public void updateMusicSelection (String selectedMusic)
	{

		if (deviceSelected != null)
		{
			String deviceId = deviceSelected.getDeviceId();
			if (UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId) != null)
			{
				HighlightUiSettings highlightUiSettings = UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId).getHighlightUiSettings();
				if (highlightUiSettings == null)
				{
					highlightUiSettings = new HighlightUiSettings();
				}

				// An empty or null choice falls back to the first track in the background music
				// list. Only the saved value changes this way; musicSelected keeps its old value.
				if (selectedMusic == null || selectedMusic.isEmpty())
				{
					List<BackgroundMusic> backgroundMusics = HighlightsManager.getInstance().getBackgroundMusicList();
					if (backgroundMusics != null && !backgroundMusics.isEmpty())
					{
						selectedMusic = backgroundMusics.get(0).getName();
					}
				}

				highlightUiSettings.setMusic(selectedMusic);
				UiSettingsForDevice settingsForDevice = UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId);
				if (settingsForDevice == null)
				{
					settingsForDevice = new UiSettingsForDevice();
				}

				settingsForDevice.setHighlightUiSettings(highlightUiSettings);
				UiSettingsManager.getInstance().updateUiSettingsForDevice(deviceId, settingsForDevice, this);
			}
		}
	}

	/**
	 * Stores the switch as a "people" entry in the excluded-detection list and removes it from the
	 * required list when excluding, so "people" is never in both lists. Like the music update, it
	 * needs cached settings for the device.
	 */
	private void updateExcludePeopleUiSettings (boolean excludePeople)
	{
		if (deviceSelected != null)
		{
			String deviceId = deviceSelected.getDeviceId();
			if (UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId) != null)
			{
				HighlightUiSettings highlightUiSettings = UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId).getHighlightUiSettings();
				if (highlightUiSettings == null)
				{
					highlightUiSettings = new HighlightUiSettings();
				}

				List<String> excludedDetectionList = highlightUiSettings.getExcludedDetectionList();
				List<String> requiresDetectionList = highlightUiSettings.getRequiredDetectionList();
				// A newly created list is attached to the settings so the add below is kept.
				if (excludedDetectionList == null)
				{
					excludedDetectionList = new ArrayList<>();
					highlightUiSettings.setExcludedDetectionList(excludedDetectionList);
				}

				if (excludePeople)
				{
					if (!excludedDetectionList.contains("people"))
					{
						excludedDetectionList.add("people");
					}

					if (requiresDetectionList != null && requiresDetectionList.contains("people"))
					{
						requiresDetectionList.remove("people");
					}
				} else
				{
					if (excludedDetectionList.contains("people"))
					{
						excludedDetectionList.remove("people");
					}
				}

				UiSettingsForDevice settingsForDevice = UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId);
				if (settingsForDevice == null)
				{
					settingsForDevice = new UiSettingsForDevice();
				}

				settingsForDevice.setHighlightUiSettings(highlightUiSettings);
				UiSettingsManager.getInstance().updateUiSettingsForDevice(deviceId, settingsForDevice, this);
			}
		}
	}

	/**
	 * Loads the saved music into musicSelected, or the first available track if the device has no
	 * highlight settings. A saved null music value returns early without rebuilding the rows.
	 */
	private void refreshSelectedMusicSettings (String deviceId)
	{
		try
		{
			if (UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId) != null)
			{
				HighlightUiSettings highlightUiSettings = UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId).getHighlightUiSettings();

				if (highlightUiSettings != null)
				{
					musicSelected = highlightUiSettings.getMusic();
					if (musicSelected == null)
						return;
				} else
				{
					List<BackgroundMusic> backgroundMusics = HighlightsManager.getInstance().getBackgroundMusicList();
					if (backgroundMusics != null && !backgroundMusics.isEmpty())
					{
						musicSelected = backgroundMusics.get(0).getName();
					}
				}
				((HighLightsOptionsAdapter) getListAdapter()).updateHighlightOptions(getHighlightOptionModels());
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the exclude flag from the saved excluded-detection list. A null list, or one
	 * containing "people", sets excludePeople to true; only a list without "people" sets it false.
	 * Missing highlight settings leave the flag unchanged.
	 */
	private void refreshExcludePeopleSettings (String deviceId)
	{
		try
		{
			if (UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId) != null)
			{
				HighlightUiSettings highlightUiSettings = UiSettingsManager.getInstance().getUiSettingsForDevice(deviceId).getHighlightUiSettings();

				if (highlightUiSettings != null)
				{
					List<String> excludedDetectionList = highlightUiSettings.getExcludedDetectionList();
					if (excludedDetectionList != null && !excludedDetectionList.contains("people"))
					{
						excludePeople = false;
					} else
					{
						excludePeople = true;
					}
				}
				((HighLightsOptionsAdapter) getListAdapter()).updateHighlightOptions(getHighlightOptionModels());
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackgroundMusicRetrievalSucceeded ()
	{
	}

	@Override
	public void onBackgroundMusicRetrievalFailed (int errorCode, ErrorResponse errorMessage)
	{
	}

	@Override
	public void onHighlightGenerationSucceeded (HighlightsManager.HighlightStatus highlightStatus)
	{
		// The status passed in is ignored; a fresh status query updates highlightStatus, and its
		// callback disables the generate row.
		HighlightsManager.getInstance().retrieveStatus(this);
	}

	@Override
	public void onHighlightGenerationFailed (int errorCode, ErrorResponse errorMessage)
	{
	}

	@Override
	public void onHighlightStatusRetrievalSucceeded (HighlightsManager.HighlightStatus highlightStatus)
	{
		this.highlightStatus = highlightStatus;
		// The status can arrive before onCreateView has set the adapter; in that case only the
		// field is stored, and the next rebuild uses it.
		if (getListAdapter() != null)
			((HighLightsOptionsAdapter) getListAdapter()).updateHighlightOptions(getHighlightOptionModels());
	}

	@Override
	public void onHighlightStatusRetrievalFailed (int errorCode, ErrorResponse errorMessage)
	{
	}

	@Override
	public void onUiSettingsForDeviceRetrievalSucceeded (String deviceId)
	{
		// Both refreshes rebuild the rows, and the exclude flag is read after the music, so the
		// second rebuild shows both values.
		refreshSelectedMusicSettings(deviceId);
		refreshExcludePeopleSettings(deviceId);
	}

	@Override
	public void onUiSettingsForDeviceRetrievalFailed (String deviceId, int errorCode, ErrorResponse errorMessage)
	{

	}

	@Override
	public void onUiSettingsForDeviceUpdateSucceeded (String deviceId)
	{
	}

	@Override
	public void onUiSettingsForDeviceUpdateFailed (String deviceId, int errorCode, ErrorResponse errorMessage)
	{
	}
}
