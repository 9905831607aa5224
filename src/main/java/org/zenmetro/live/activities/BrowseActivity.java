/*
 * Shows a browse screen that lists videos and narrows them by channel and tag filters chosen in a
 * fading overlay. onCreate seeds the selection from an optional Channel extra, wires the carousels
 * and lists, then starts two network requests: one stores all videos in DataStore and runs
 * UpdateVideosWithFilters, the other stores channels and tag groups and rebuilds the group list.
 * Tapping a group fills the tag list with that group's channels or tags, and tapping an item
 * toggles it in the selection lists. Each change starts UpdateVideosWithFilters, which filters off
 * the UI thread and pushes the result to the carousel and count label.
 */
package org.zenmetro.live.activities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.zenmetro.live.R;
import org.zenmetro.live.data.DataStore;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.data.object.DataModel;
import org.zenmetro.live.data.object.NameModel;
import org.zenmetro.live.data.object.Tag;
import org.zenmetro.live.data.object.TagGroup;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.networking.APINetworkingResponseHandler;
import org.zenmetro.live.views.SelectedFiltersCarousel;
import org.zenmetro.live.views.VideoCarousel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseActivity extends BaseAccountActivity {

    public static final String PLAYLIST_INTENT_KEY = "playlist";
    /**
     * Key for a Channel passed as a Serializable extra; when present, onCreate preselects it as a
     * filter.
     */
    public static final String CHANNEL_INTENT_KEY  = "channel";

	private VideoCarousel carousel;
	private SelectedFiltersCarousel selectedFiltersCarousel;
	private TextView totalVideosLabel;
	
	private ListView tagGroupsListView;
	private ListView tagsListView;
	private View filterOverlay;
	
	/**
	 * Starts empty and is only the carousel's initial list; later results are handed to the
	 * carousel directly by UpdateVideosWithFilters.
	 */
	private ArrayList<Video> videos = new ArrayList<Video>();
	
	/**
	 * Tags and channels used for matching, compared by ID; each toggle keeps these in step with
	 * selectedFilters.
	 */
	private ArrayList<Tag> selectedTags = new ArrayList<Tag>();
	private ArrayList<Channel> selectedChannels = new ArrayList<Channel>();
	/**
	 * Mixed tags and channels in display order, newest first for taps; this same list object is
	 * handed to selectedFiltersCarousel.
	 */
	private List<NameModel> selectedFilters = new ArrayList<NameModel>();
	
	/**
	 * Position in the group list of the highlighted row, counting the Channels row when present;
	 * -1 means no row is highlighted.
	 */
	private int selectedPrimaryGroupIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Kept as the Activity context because the adapters cast it to Activity to get a layout
		// inflater.
		mActivity = this;
		
		setContentView(R.layout.browse_screen);
	
		setNavTitle("Browse Content");
		applyMainMenuToView();
		
		// Check for channel to preselect filter
		Channel channel = (Channel) getIntent().getSerializableExtra(CHANNEL_INTENT_KEY);
		// Seeded before the carousels are prepared so the preselected channel shows as a filter
		// and restricts the first filtering pass.
		if (channel != null) {
			selectedChannels.add(channel);
			selectedFilters.add(channel);
		}
		
		carousel = (VideoCarousel)findViewById(R.id.browseVideosCarousel);
		carousel.setVideos(videos);
		carousel.prepareCarouselWithActivity(this);
		
		selectedFiltersCarousel = (SelectedFiltersCarousel)findViewById(R.id.browseSelectedTagsListView);
		selectedFiltersCarousel.setFilters(selectedFilters);
		selectedFiltersCarousel.prepareCarouselWithActivity(this);
		
		totalVideosLabel = (TextView)findViewById(R.id.textTotalVideosLabel);
	
		// Must run before the downloads, since their callbacks use tagGroupsListView when
		// rebuilding the group list.
		setupFiltersUI();
				
		downloadAllVideosAndApplyFilter();
		
		downloadTags();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		getMainMenuSlider().selectMenuButton(R.id.btnMainMenuBrowseContent);
		
		// DataStore outlives this screen, so videos may already be loaded; refilter and rebuild
		// the group list from cached data rather than waiting for the requests.
		if (DataStore.instance().getAllVideos().size() > 0)
		{
			new UpdateVideosWithFilters().execute();
			updateFiltersOverlayWithCurrentData();
		}
	}
	
	@Override
	public boolean onKeyDown(int key, KeyEvent keyEvent)
	{
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (key)
			{
			case KeyEvent.KEYCODE_BACK:
				// While the overlay is showing, Back closes it instead of leaving the screen; GONE
				// is set only when the fade ends, so during a fade-out Back is still consumed.
				if (filterOverlay.getVisibility() != View.GONE) {
					fadeOutFilterOverlay();
					return true;
				}
				break;
			}
		}
		
		return super.onKeyDown(key, keyEvent);
	}

	
	private void fadeOutFilterOverlay()
	{
		// Visibility is switched to GONE only in onAnimationEnd so the overlay stays drawn while
		// it fades.
		final Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
		anim.setDuration(100);
			
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
				filterOverlay.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
			
		});
	
		filterOverlay.startAnimation(anim);
	}
	
	private void fadeInFilterOverlay()
	{
		final Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
		anim.setDuration(100);
			
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// Made visible when the animation starts so the fade-in is drawn from its first
				// frame.
				filterOverlay.setVisibility(View.VISIBLE);
			}
			
		});
	
		filterOverlay.startAnimation(anim);
	}
	
	private void setupFiltersUI()
	{
		tagGroupsListView = (ListView)findViewById(R.id.browseTagGroups);
		tagGroupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stored so TagGroupsAdapter highlights only this row when the list is redrawn
				// below.
				selectedPrimaryGroupIndex = position;
				
				TagGroupViewHolder tagGroupViewHolder = (TagGroupViewHolder)view.getTag();
				TagGroupType tagGroupType = tagGroupViewHolder.tagGroupType;
				
				// The Channels row lists DataStore's filter channels; primary and advanced rows
				// list the tags of the TagGroup held in the row's model.
				switch (tagGroupType.tagGroupType) {
				case TagGroupType.CHANNELS:
					tagsListView.setAdapter(new ChannelListAdapter(mActivity, R.layout.browse_filter_tag_list_item, DataStore.instance().getFilterChannels()));
					break;
				case TagGroupType.PRIMARY:
				case TagGroupType.ADVANCED:
					TagGroup tagGroup = (TagGroup)tagGroupType.model;
					tagsListView.setAdapter(new TagListAdapter(mActivity, R.layout.browse_filter_tag_list_item, tagGroup.getTags()));
					break;
				}
				
				tagsListView.setVisibility(View.VISIBLE);
				
				// Immediate feedback on the tapped row; the notifyDataSetChanged below redraws all
				// rows so the previously highlighted one returns to normal.
				view.setBackgroundResource(R.drawable.bg_filter_primary_group_selected);
				tagGroupViewHolder.name.setTextColor(0xffffffff);
				
				ArrayAdapter<TagGroupType> adapter = (ArrayAdapter<TagGroupType>)tagGroupsListView.getAdapter();
				adapter.notifyDataSetChanged();
			}
		
		});
			
		tagsListView = (ListView)findViewById(R.id.browseTagList);
		
		// Hidden until a group is tapped, and it has no adapter until then.
		tagsListView.setVisibility(View.GONE);
		tagsListView.setCacheColorHint(0);
		tagsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                // view is the the list item, so get its name and the data object
				// it represents
				if (view.getTag() instanceof ChannelListViewHolder)
				{
					ChannelListViewHolder viewHolder = (ChannelListViewHolder)view.getTag();
					Channel selectedChannel = viewHolder.channel;

					// Toggle: a selected channel is removed via removeSelectedChannel, which also
					// refreshes the list and starts the refilter.
					if (isChannelSelected(selectedChannel)) {
						removeSelectedChannel(selectedChannel);
						view.setBackgroundResource(R.drawable.btn_filters_tag_normal);
						viewHolder.name.setSelected(false);
					}
					else {
						selectedChannels.add(selectedChannel);
						// Inserted at index 0 so the newest filter appears first in the
						// selected-filters carousel.
						selectedFilters.add(0, selectedChannel);
						view.setBackgroundResource(R.drawable.btn_filters_tag_selected);
						viewHolder.name.setSelected(true);
				
						new UpdateVideosWithFilters().execute();
					}
				}
				else if (view.getTag() instanceof TagListViewHolder)
				{
					TagListViewHolder viewHolder = (TagListViewHolder)view.getTag();
					Tag selectedTag = viewHolder.tag;
					
					if (isTagSelected(selectedTag)) {
						removeSelectedTag(selectedTag);
						view.setBackgroundResource(R.drawable.btn_filters_tag_normal);
						viewHolder.name.setSelected(false);
					}
					else {
						selectedTags.add(selectedTag);
						selectedFilters.add(0, selectedTag);
						view.setBackgroundResource(R.drawable.btn_filters_tag_selected);
						viewHolder.name.setSelected(true);
					
						new UpdateVideosWithFilters().execute();
					}
				}
				
				// Runs for both toggle directions so the carousel reflects the add or the removal.
				selectedFiltersCarousel.setFilters(selectedFilters);
			}
			
		});
		
		filterOverlay = findViewById(R.id.browseFilterBackground);
		filterOverlay.setVisibility(View.GONE);
		filterOverlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				fadeOutFilterOverlay();
			}
		});
		
		Button addFiltersButton = (Button)findViewById(R.id.btnAddFilters);
		addFiltersButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				fadeInFilterOverlay();
			}
		});
	}
	
	/**
	 * Calls the API to retrieve all videos, then applies the selected filters.
	 */
	private void downloadAllVideosAndApplyFilter()
	{
		// The handler is built with this activity, unlike the one in downloadTags.
		APINetworking.requestForVideos(new APINetworkingResponseHandler(this) {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onSuccess(String response)
			{
				super.onSuccess(response);
				
				try {
					JSONObject json = new JSONObject(response);
					// If success is false, the first entry of the errors array is shown, and a parse
					// failure shows the request-failed toast. Both fall through to the log line. Only
					// a successful parse returns early.
					if (json.getBoolean("success"))
					{
						DataStore dataStore = DataStore.instance();
						
						JSONArray videosData = json.getJSONArray("videos");
						ArrayList<Video> videoObjects = new ArrayList<Video>();
						for (int i = 0; i < videosData.length(); i++)
						{
							JSONObject videoData = videosData.getJSONObject(i);
							Video video = new Video(videoData);
							videoObjects.add(video);
						}
					
						// Stored globally before filtering, because getVideosForSelectedFilters
						// reads the full list from DataStore rather than from this response.
						dataStore.setAllVideos(videoObjects);
						
						new UpdateVideosWithFilters().execute();
						return;
					}
					else
					{
						showAlertWithMessage((String)json.getJSONArray("errors").get(0));
					}
				}
				catch (JSONException err)
				{
					onFailure(err, response);
				}
				
				Log.i("onSuccess", response.toString());
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Also reached from onSuccess when the body cannot be parsed as the expected JSON.
				Toast toast = Toast.makeText(BrowseActivity.this, getString(R.string.error_request_failed), Toast.LENGTH_LONG);
				toast.show();
			}
			
		});
	}

	/**
	 * Used to load available channels and tag groups upfront. These can be used in the filters menu
	 * when a user tries to filter the video listing.
	 */
	private void downloadTags()
	{
		APINetworking.requestForAvailableTags(new APINetworkingResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onSuccess(String response)
			{
				super.onSuccess(response);
				
				try {
					JSONObject json = new JSONObject(response);
					// The three arrays are parsed in order and each is stored as soon as it is
					// built; a missing key throws and skips the remaining ones.
					if (json.getBoolean("success"))
					{
						DataStore dataStore = DataStore.instance();
						
						ArrayList<Channel> filterChannels = new ArrayList<Channel>();
						JSONArray filterChannelsData = json.getJSONArray("channels");
						int totalChannels = filterChannelsData.length();
						for (int i = 0; i < totalChannels; i++)
						{
							JSONObject channelData = filterChannelsData.getJSONObject(i);
							Channel channel = new Channel(channelData);
							filterChannels.add(channel);
						}
						
						dataStore.setFilterChannels(filterChannels);
						
						ArrayList<TagGroup> filterPrimaryGroups = new ArrayList<TagGroup>();
						JSONArray filterPrimaryGroupsData = json.getJSONArray("primary_groups");
						int totalPrimary = filterPrimaryGroupsData.length();
						for (int i = 0; i < totalPrimary; i++)
						{
							JSONObject primaryData = filterPrimaryGroupsData.getJSONObject(i);
							TagGroup tagGroup = new TagGroup(primaryData);
							filterPrimaryGroups.add(tagGroup);
						}
						
						dataStore.setFilterPrimaryGroups(filterPrimaryGroups);
						
						ArrayList<TagGroup> filterAdvancedGroups = new ArrayList<TagGroup>();
						JSONArray filterAdvancedGroupsData = json.getJSONArray("advanced_groups");
						int totalAdvanced = filterAdvancedGroupsData.length();
						for (int i = 0; i < totalAdvanced; i++)
						{
							JSONObject advancedData = filterAdvancedGroupsData.getJSONObject(i);
							TagGroup tagGroup = new TagGroup(advancedData);
							filterAdvancedGroups.add(tagGroup);
						}
						
						dataStore.setFilterAdvancedGroups(filterAdvancedGroups);
						
						// The group list is rebuilt only after all three stores are set, so it
						// sees one consistent set of channels and groups.
						updateFiltersOverlayWithCurrentData();
						return;
					}
					else
					{
						showAlertWithMessage((String)json.getJSONArray("errors").get(0));
					}
				}
				catch (JSONException err)
				{
					onFailure(err, response);
				}
				
				Log.i("onSuccess", response.toString());
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast toast = Toast.makeText(BrowseActivity.this, getString(R.string.error_request_failed), Toast.LENGTH_LONG);
				toast.show();
			}
			
		});
	}
	
	/**
	 * Updates the tag groups list view with the most current data.
	 */
	private void updateFiltersOverlayWithCurrentData()
	{
		DataStore dataStore = DataStore.instance();
		
		ArrayList<TagGroupType> tagGroups = new ArrayList<TagGroupType>();
		
		// The Channels row is added first and only when channels exist, so primary and advanced
		// group rows shift down by one when it is present.
		if (dataStore.getFilterChannels().size() > 0)
			tagGroups.add(new TagGroupType(TagGroupType.CHANNELS, null));
		
		ArrayList<TagGroup> filterPrimaryGroups = dataStore.getFilterPrimaryGroups();
		for (int i = 0; i < filterPrimaryGroups.size(); i++)
			tagGroups.add(new TagGroupType(TagGroupType.PRIMARY, filterPrimaryGroups.get(i)));
		
		ArrayList<TagGroup> filterAdvancedGroups = dataStore.getFilterAdvancedGroups();
		for (int i = 0; i < filterAdvancedGroups.size(); i++)
			tagGroups.add(new TagGroupType(TagGroupType.ADVANCED, filterAdvancedGroups.get(i)));
		
		// A new adapter each time; selectedPrimaryGroupIndex is not reset, so the same position
		// stays highlighted after a rebuild.
		tagGroupsListView.setAdapter(new TagGroupsAdapter(mActivity, R.layout.browse_filter_group_list_item, tagGroups));
	}
	
	/**
	 * Collects all the videos for the given selected channels and tags.
	 * @return The matching videos, or all videos if nothing is selected.
	 */
	private ArrayList<Video> getVideosForSelectedFilters(ArrayList<Channel> selectedChannels, ArrayList<Tag> selectedTags)
	{
		DataStore dataStore = DataStore.instance();
		
		ArrayList<Video> allVideos = dataStore.getAllVideos();
		
		ArrayList<Video> filteredVideos = new ArrayList<Video>();
		
		int totalSelectedChannels = selectedChannels.size();
		int totalSelectedTags = selectedTags.size();
		// With nothing selected, every video is copied into a new list, so the caller never
		// receives DataStore's own list.
		if (totalSelectedChannels > 0 || totalSelectedTags > 0)
		{	
			int totalVideos = allVideos.size();
			for (int i = 0; i < totalVideos; i++)
			{
				Video video = allVideos.get(i);
				
				boolean matchedVideo = false;
				
				// A channel match marks the video and breaks, so the tag loops are skipped and
				// each video is added at most once.
				for (int j = 0; j < totalSelectedChannels; j++)
				{
					Channel channel = selectedChannels.get(j);
					if (video.getChannelId() == channel.getChannelID())
					{
						filteredVideos.add(video);
						matchedVideo = true;
						break;
					}
				}
				
				// The inner break leaves the tag-ID loop; the check after it leaves the
				// selected-tags loop as well.
				if (!matchedVideo)
				{
					for (int j = 0; j < totalSelectedTags; j++)
					{
						Tag currentTag = selectedTags.get(j);
						
						for (int k = 0; k < video.getTagIDs().length; k++)
						{
							if (video.getTagIDs()[k] == currentTag.getTagID())
							{
								filteredVideos.add(video);
								matchedVideo = true;
								break;
							}
						}
						
						if (matchedVideo)
							break;
					}
				}
			}
		}
		else
		{
			filteredVideos.addAll(allVideos);
		}
		
		return filteredVideos;
	}

	/**
	 * Check whether the given tag is one of the currently selected tags.
	 * @param tag - Tag to check.
	 * @return True if tag is selected, False otherwise.
	 */
	private boolean isTagSelected(Tag tag)
	{
		for (int i = 0; i < selectedTags.size(); i++)
		{
			Tag currentTag = selectedTags.get(i);
			// Compared by ID, so a Tag built from different data with the same ID counts as
			// selected.
			if (currentTag.getTagID() == tag.getTagID())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Remove the given tag from the currently selected filters list.
	 * @param tag - Tag to be removed.
	 */
	public void removeSelectedTag(Tag tag)
	{
		// Matching is by ID; the later loop removes the matching entry from the display list,
		// skipping entries that are channels.
		for (int i = 0; i < selectedTags.size(); i++)
		{
			Tag currentTag = selectedTags.get(i);
			if (currentTag.getTagID() == tag.getTagID())
				selectedTags.remove(i);
		}
		
		for (int i = 0; i < selectedFilters.size(); i++)
		{
			NameModel currentFilter = selectedFilters.get(i);
			if (currentFilter instanceof Tag)
			{
				Tag currentTag = (Tag)currentFilter;
				if (currentTag.getTagID() == tag.getTagID())
					selectedFilters.remove(i);
			}
		}
		
		// Expects tagsListView to already have an adapter, which it gets when a group row is
		// tapped; the redraw updates row highlights.
		ArrayAdapter<?> adapter = (ArrayAdapter<?>)tagsListView.getAdapter();
		adapter.notifyDataSetChanged();
		
		// Refilters after the lists change, so the shown videos drop the removed tag.
		new UpdateVideosWithFilters().execute();
	}
	
	/**
	 * Check whether the given channel is one of the currently selected channels.
	 * @param channel - Channel to check.
	 * @return True if channel is selected, False otherwise.
	 */
	private boolean isChannelSelected(Channel channel)
	{
		for (int i = 0; i < selectedChannels.size(); i++)
		{
			Channel currentChannel = selectedChannels.get(i);
			if (currentChannel.getChannelID() == channel.getChannelID())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Remove the given channel from the currently selected filters list.
	 * @param channel - Channel to be removed.
	 */
	public void removeSelectedChannel(Channel channel)
	{
		// Public counterpart of removeSelectedTag for channels; the same ID matching applies to
		// both selection lists.
		for (int i = 0; i < selectedChannels.size(); i++)
		{
			Channel currentChannel = selectedChannels.get(i);
			if (currentChannel.getChannelID() == channel.getChannelID())
				selectedChannels.remove(i);
		}
		
		for (int i = 0; i < selectedFilters.size(); i++)
		{
			NameModel currentFilter = selectedFilters.get(i);
			if (currentFilter instanceof Channel)
			{
				Channel currentChannel = (Channel)currentFilter;
				if (currentChannel.getChannelID() == channel.getChannelID())
					selectedFilters.remove(i);
			}
		}
		
		// Checked because the tag list has no adapter until a group row is tapped.
		ArrayAdapter<?> adapter = (ArrayAdapter<?>)tagsListView.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		
		new UpdateVideosWithFilters().execute();
	}
	
	/**
	 * UpdateVideosWithFilters
	 * 
	 * Performs the logic for updating the video listing based upon the filters that
	 * the user has currently applied. This is done in a background task.
	 */
	class UpdateVideosWithFilters extends AsyncTask<Void, Void, ArrayList<Video>>
	{
		// Copies of the selection lists, taken on the UI thread when the task is made, so taps
		// that change the selection never touch the lists that the background work reads.
		private final ArrayList<Channel> selectedChannels = new ArrayList<Channel>(BrowseActivity.this.selectedChannels);
		private final ArrayList<Tag> selectedTags = new ArrayList<Tag>(BrowseActivity.this.selectedTags);
		
		@Override
		protected ArrayList<Video> doInBackground(Void... params) 
		{
			// This runs off the UI thread and reads the copies of the selection lists. The result
			// is applied to the views only in onPostExecute, on the UI thread.
			ArrayList<Video> videos = getVideosForSelectedFilters(selectedChannels, selectedTags);
			return videos;
		}

		@Override
		protected void onProgressUpdate(Void... values) 
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(ArrayList<Video> videos)
		{	
			// Runs on the UI thread; for example, 12 matches set the label to "12 videos &
			// sessions".
			carousel.setVideos(videos);
			totalVideosLabel.setText(videos.size() + " videos & sessions");
		}

	}

	/**
	 * ChannelListViewHolder
	 * 
	 * Each list view instance is recycled as the user scrolls through
	 * the list. So we need a way to store the relevent data when
	 * each list item view is clicked.
	 */
	class ChannelListViewHolder	
	{
		/**
		 * Rebound on every getView, so a recycled row always holds the channel it currently shows,
		 * which the click listener reads.
		 */
		TextView name;
		Channel channel;
	}
	
	/**
	 * TagListViewHolder
	 * 
	 * Each list view instance is recycled as the user scrolls through
	 * the list. So we need a way to store the relevent data when
	 * each list item view is clicked.
	 */
	class TagListViewHolder	
	{
		/**
		 * Same pattern as ChannelListViewHolder; the click listener tells the two apart with
		 * instanceof on the view's tag.
		 */
		TextView name;
		Tag tag;
	}
		
	/**
	 * Holds the row's TagGroupType so the group click listener knows which list to load.
	 */
	class TagGroupViewHolder
	{
		TextView name;
		TagGroupType tagGroupType;
	}
	
	/**
	 * Pairs a row kind with its data: CHANNELS carries a null model, PRIMARY and ADVANCED carry a
	 * TagGroup.
	 */
	public class TagGroupType
	{
		private static final int CHANNELS = 1;
		private static final int PRIMARY  = 2;
		private static final int ADVANCED = 3;
		
		public int tagGroupType;
		public DataModel model;
		
		/**
		 * Leaves tagGroupType at 0, which matches no kind, so TagGroupsAdapter shows empty text
		 * for such a row.
		 */
		public TagGroupType ()
		{	
		}
		
		public TagGroupType (int tagGroupType, DataModel model)
		{
			this.tagGroupType = tagGroupType;
			this.model        = model;
		}
	}
	
	/**
	 * ChannelListAdapter
	 * 
	 * Provides a way to show the list of channels in the channels
	 * filter list when a user wishes to filter by channel.
	 */
	public class ChannelListAdapter extends ArrayAdapter<Channel>
	{	  
		Context context;
	    int layoutResourceId;    
	    ArrayList<Channel> data = null;
	    
	    public ChannelListAdapter(Context context, int layoutResourceId, ArrayList<Channel> data) 
	    {
	    	super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View row = convertView;
	        ChannelListViewHolder holder = null;
	        
	        // A new row is inflated only when no recycled view is offered; the holder is stored in
	        // the row's tag and reused later.
	        if(row == null)
	        {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            
	            row = inflater.inflate(layoutResourceId, parent, false);
	            
	            holder = new ChannelListViewHolder();
	            
	            holder.name = (TextView)row.findViewById(R.id.txtFilterGrouListItemName);
	            
	            row.setTag(holder);
	        }
	        else
	        {
	            holder = (ChannelListViewHolder)row.getTag();
	        }
	        
	        Channel channel = data.get(position);
	        
	        holder.channel = channel;
	        
	        holder.name.setText(channel.getName());
	        
	        // Highlight is recomputed from the selection on every bind, so recycled rows never
	        // keep another channel's state.
	        if (isChannelSelected(channel))
	        {
	        	row.setBackgroundResource(R.drawable.btn_filters_tag_selected);
				holder.name.setSelected(true);
	        }
	        else
	        {
	        	row.setBackgroundResource(R.drawable.btn_filters_tag_normal);
				holder.name.setSelected(false);	
	        }
	        
	        return row;
	    }
	    
	}
	
	/**
	 * TagListAdapter
	 * 
	 * Provides a way to show the list of tags for a selected tag
	 * group (primary or advanced) to the user in the filter menu
	 * under the main list of tag groups. The listener above 
	 * handles the selection and selection visualisation.
	 */
	public class TagListAdapter extends ArrayAdapter<Tag>
	{	  
		Context context;
	    int layoutResourceId;    
	    ArrayList<Tag> data = null;
	    
	    public TagListAdapter(Context context, int layoutResourceId, ArrayList<Tag> data) 
	    {
	    	super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View row = convertView;
	        TagListViewHolder holder = null;
	        
	        if(row == null)
	        {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            
	            row = inflater.inflate(layoutResourceId, parent, false);
	            
	            holder = new TagListViewHolder();
	            
	            holder.name = (TextView)row.findViewById(R.id.txtFilterGrouListItemName);
	            
	            row.setTag(holder);
	        }
	        else
	        {
	            holder = (TagListViewHolder)row.getTag();
	        }
	        
	        Tag tag = data.get(position);
	        
	        holder.tag = tag;
	        
	        holder.name.setText(tag.getName());
	        
	        // Recomputed per bind from selectedTags, so toggling a tag and calling
	        // notifyDataSetChanged redraws the row correctly.
	        if (isTagSelected(tag))
	        {
	        	row.setBackgroundColor(0);
	        	row.setBackgroundResource(R.drawable.btn_filters_tag_selected);
				holder.name.setSelected(true);
	        }
	        else
	        {
	        	row.setBackgroundColor(0);
	        	row.setBackgroundResource(R.drawable.btn_filters_tag_normal);
				holder.name.setSelected(false);	
	        }
	        
	        return row;
	    }
	    
	}
	
	/**
	 * TagGroupsAdapter
	 * 
	 * Provides a way to show the tag groups list to the user.
	 */
	public class TagGroupsAdapter extends ArrayAdapter<TagGroupType>
	{	  
		Context context;
	    int layoutResourceId;    
	    ArrayList<TagGroupType> data = null;
	    
	    public TagGroupsAdapter(Context context, int layoutResourceId, ArrayList<TagGroupType> data) 
	    {
	    	super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        View row = convertView;
	        TagGroupViewHolder holder = null;
	        
	        if(row == null)
	        {
	            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	            
	            row = inflater.inflate(layoutResourceId, parent, false);
	            
	            holder = new TagGroupViewHolder();
	            
	            holder.name = (TextView)row.findViewById(R.id.txtFilterGrouListItemName);
	            
	            row.setTag(holder);
	        }
	        else
	        {
	            holder = (TagGroupViewHolder)row.getTag();
	        }
	        
	        TagGroupType tagGroupType = data.get(position);
	        holder.tagGroupType = tagGroupType;
	        
	        // Channels has a fixed label, while group rows take the TagGroup name.
	        switch (tagGroupType.tagGroupType) {
	        case TagGroupType.CHANNELS:
	        	holder.name.setText("Channels");
	        	break;
	        case TagGroupType.PRIMARY:
	        case TagGroupType.ADVANCED:
	        	TagGroup group = (TagGroup)tagGroupType.model;
	        	holder.name.setText(group.getName());
	        	break;
	        default:
	        	holder.name.setText("");
	        	break;
	        }
	      
	        // Only the row at the stored index gets the selected background and text color; every
	        // other row is reset, which clears a stale highlight on recycled views.
	        if (selectedPrimaryGroupIndex == position) {

				row.setBackgroundResource(R.drawable.bg_filter_primary_group_selected);
	        	holder.name.setTextColor(0xffffffff);
	        }
	        else {
				row.setBackgroundResource(R.drawable.bg_filter_primary_group_normal);
	        	holder.name.setTextColor(0xff010101);
	        }
	        
	        return row;
	    }
	}
}
