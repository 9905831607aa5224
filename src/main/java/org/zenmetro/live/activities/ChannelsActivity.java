/*
 * Shows all channels as a horizontal Gallery of logos, spaced from the screen height, with a
 * details overlay for the tapped channel. onCreate fills the carousel from the channels already in
 * DataStore. Each onResume downloads the list again, stores it in DataStore and rebuilds the
 * adapter, keeping the current selection when it still fits. Tapping a logo closes any earlier
 * selection, zooms the tapped item, then fades in the overlay with its name and caption. Tapping
 * the overlay closes it, and its button opens ChannelDetailActivity for the channel kept in the
 * overlay's tag.
 */
package org.zenmetro.live.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.zenmetro.live.R;
import org.zenmetro.live.data.DataStore;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.networking.APINetworkingResponseHandler;
import org.zenmetro.live.networking.image.ImageLoader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ChannelsActivity extends BaseAccountActivity {

	/**
	 * Display.getSize is used only from this API level on; older devices fall back to
	 * Display.getHeight.
	 */
	private static final int VERSION_GET_SIZE_INTRODUCED = Build.VERSION_CODES.HONEYCOMB_MR2;
	private LayoutInflater inflater = null;
	private ImageLoader imageLoader;

	/**
	 * Item height is this fraction of screen height; width is height times ITEM_SIZE_ASPECT_RATIO,
	 * and spacing is width times ITEM_SPACING.
	 */
	private static final float ITEM_HEIGHT_RATIO = 0.25f;
	private static final float ITEM_SPACING = 0.15f;
	private static final float ITEM_SIZE_ASPECT_RATIO = 1.0f;
	
	private SpinnerAdapter carouselAdapter = null;
	/**
	 * The carousel item currently zoomed, or null; it is set on tap and cleared by
	 * closeCurrentSelection or when the adapter recycles that view for another position.
	 */
	private View mCurrentlySelectedView = null;
	
	private View mDetailsView = null;
	private TextView mDetailsChannelNameView = null;
	private TextView mDetailsChannelDescriptionView = null;
	private ImageView mDetailsZoomedLogo = null;
	
	/**
	 * Backing list for the adapter; it is replaced as a whole, not edited, whenever the download
	 * stores a new list.
	 */
	private ArrayList<Channel> channels = new ArrayList<Channel>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.channels_screen);
		
		mActivity = this;
		
		setNavTitle("Channels");
		
		applyMainMenuToView();
		
		setupCarousel();
		
		setupDetailsOverlay();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getMainMenuSlider().selectMenuButton(R.id.btnMainMenuChannels);
		
		// Runs on every resume, so returning to this screen fetches the list again.
		downloadChannelsList();
	}
	
	@SuppressLint("NewApi")
	private void setupCarousel() {
		
		// Starts with whatever DataStore already holds, so the carousel can show items before the
		// download finishes.
		channels = DataStore.instance().getAllChannels();
		
		imageLoader = new ImageLoader(getApplicationContext());
		inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Gallery carousel = (Gallery)findViewById(R.id.channelsCarousel);
		
		// Setup carousel
		carousel.setUnselectedAlpha(1.0f);
		
	    // Get the screen height
	    int screenHeight;
		if (Build.VERSION.SDK_INT < VERSION_GET_SIZE_INTRODUCED) {            
			   // Using deprecated methods for versions prior to 3.2
		    screenHeight = getWindowManager().getDefaultDisplay().getHeight();            
		} else {    
		       // Using the newer API for 3.2 and above
		    Display display = getWindowManager().getDefaultDisplay();            
		    Point size = new Point();
		    display.getSize(size);
		    screenHeight = size.y;
		} 

		// Calculate based on screen size
		int itemHeight = (int)(screenHeight * ITEM_HEIGHT_RATIO);
		int itemWidth = (int)(itemHeight * ITEM_SIZE_ASPECT_RATIO);
		int spacing = (int)(itemWidth * ITEM_SPACING);
		
		carousel.setSpacing(spacing);
		
		carousel.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Tapping the item that is already zoomed does nothing more.
				if (mCurrentlySelectedView == view) {
					
					
					Channel channel = channels.get(position);
					
					return;
				}
				
				
				// Copied into a final local so that the animation listener can read the position
				// later.
				final int selectedIndex = position;
				
				// The old item is scaled down and its overlay faded out before this one zooms.
				closeCurrentSelection();
		
				// Zoom this one and show the details
				Animation openAnimation = AnimationUtils.loadAnimation(ChannelsActivity.this, R.anim.channels_carousel_item_scale_up);
				openAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// The channel is looked up when the zoom ends, from the channels list as
						// it is at that moment.
						Channel channel = channels.get(selectedIndex);
						
						// Fill details
						populateDetailsOverlayForChannel(channel);
						
						// Show the detailsView over the selected view
						Animation fadeIn = AnimationUtils.loadAnimation(ChannelsActivity.this, R.anim.fade_in);
						fadeIn.setStartOffset(200);
						mDetailsView.setVisibility(View.VISIBLE);
						
						fadeIn.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								
								// Once the overlay is visible, the item's own logo is hidden so
								// only the zoomed logo shows; this is skipped if the selection has
								// been cleared in the meantime.
								if (mCurrentlySelectedView != null) {
									View channelLogo = mCurrentlySelectedView.findViewById(R.id.imgChannelsCarouselListItemLogo);
									channelLogo.setVisibility(View.INVISIBLE);
								}
							}
						});
						mDetailsView.startAnimation(fadeIn);
					}
				});
				view.startAnimation(openAnimation);
				
				// Set at once, before the zoom ends, so a second tap or closeCurrentSelection
				// already sees this item as selected.
				mCurrentlySelectedView = view;
			}
        });

		carousel.setCallbackDuringFling(true);
		
		recreateCarouselAdapter();
	}
	
	private void recreateCarouselAdapter() {
		
		final Gallery carousel = (Gallery)findViewById(R.id.channelsCarousel);
		// Read before setAdapter so the selection can be restored for the new data; -1 means
		// nothing is selected.
		int currentSelectionIndex = carousel.getSelectedItemPosition();
		
		carouselAdapter = new SpinnerAdapter() {
			
			@Override
			public int getCount() {
				return (channels == null ? 0 : channels.size());
			}
			@Override
			public Object getItem(int position) {
				return channels.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public int getItemViewType(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View vi=convertView;
		        if(convertView==null)
		            vi = inflater.inflate(R.layout.channels_carousel_list_item, null);
		        else if (vi == mCurrentlySelectedView) {
		        	mCurrentlySelectedView = null;
		        	vi.clearAnimation();
		        }
		        
		        ImageView logoImageView = (ImageView)vi.findViewById(R.id.imgChannelsCarouselListItemLogo);
		        // The recycled logo is cleared first, so the old channel's image does not show
		        // while the new one loads, or at all when the URL is null.
		        logoImageView.setImageDrawable(null);

		        Channel channel = channels.get(position);

		        String logoURL = channel.getChannelLogoLrg();
		        if (logoURL != null) {
			        imageLoader.DisplayImage(logoURL, logoImageView);
		        }
		        
		        return vi;
			}
			@Override
			public int getViewTypeCount() {
				return 0;
			}
			@Override
			public boolean hasStableIds() {
				return false;
			}
			@Override
			public boolean isEmpty() {
				return false;
			}
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {}
			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {}
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		
		carousel.setAdapter(carouselAdapter);
		
		// Set the selection to the same as before or to index 2
		if (currentSelectionIndex != -1 && channels.size() > currentSelectionIndex) {
			carousel.setSelection(currentSelectionIndex, true);
		}
		else if (channels.size() > 3) {
			carousel.setSelection(2, true);
		}
	}
	
	private void setupDetailsOverlay() {

		// Find the subviews which the details overlay uses
		mDetailsView = findViewById(R.id.channelCarouselDetail);
		
		mDetailsView.setVisibility(View.GONE);
		
		mDetailsView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCurrentSelection();
			}
		});
		mDetailsChannelNameView = (TextView)mDetailsView.findViewById(R.id.textChannelCarouselDetailName);
		mDetailsChannelDescriptionView = (TextView)mDetailsView.findViewById(R.id.textChannelCarouselDetailDescription);
		mDetailsZoomedLogo = (ImageView)mDetailsView.findViewById(R.id.imgChannelCarouselDetailZoomedLogo);
		
		Button viewDetailsButton = (Button)mDetailsView.findViewById(R.id.btnChannelCarouselDetail);
		viewDetailsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the channel put there by populateDetailsOverlayForChannel;
				// closeCurrentSelection sets it back to null.
				Channel channel = (Channel)mDetailsView.getTag();
				Intent intent = new Intent(ChannelsActivity.this, ChannelDetailActivity.class);
				intent.putExtra(ChannelDetailActivity.CHANNEL_INTENT_KEY, channel);
				startActivity(intent);
			}
		});
	}
	
	private void closeCurrentSelection() {
		// Close the previous selection
		if (mCurrentlySelectedView != null) {

			// Show the carousel item's logo again
			View channelLogo = mCurrentlySelectedView.findViewById(R.id.imgChannelsCarouselListItemLogo);
			// Brings back the logo that was hidden when the overlay faded in.
			channelLogo.setVisibility(View.VISIBLE);
			
			// Scale down
			Animation scaleDown = AnimationUtils.loadAnimation(this, R.anim.channels_carousel_item_scale_down);
			mCurrentlySelectedView.startAnimation(scaleDown);
			// Cleared at once, so a later tap or an adapter recycle no longer treats this view as
			// selected.
			mCurrentlySelectedView = null;
			
			// Fade out the details and clear them
			Animation hideDetails = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			hideDetails.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The fields are emptied and the view hidden only when the fade-out ends, so
					// the text stays visible while it fades.
					mDetailsZoomedLogo.setImageDrawable(null);
					mDetailsChannelNameView.setText("");
					mDetailsChannelDescriptionView.setText("");

					mDetailsView.setVisibility(View.GONE);
				}
			});
			// Cancels any fade-in still running before the fade-out starts.
			mDetailsView.clearAnimation();
			mDetailsView.startAnimation(hideDetails);
			
			mDetailsView.setTag(null);
		}
	}
	
	private void populateDetailsOverlayForChannel(Channel channel) {
		// The view details button reads the channel from this tag.
		mDetailsView.setTag(channel);
		imageLoader.DisplayImage(channel.getChannelLogoLrg(), mDetailsZoomedLogo);
		mDetailsChannelNameView.setText(channel.getName().toUpperCase());
		mDetailsChannelDescriptionView.setText(channel.getCaption());
	}
	

	
	private void downloadChannelsList() {

		APINetworking.requestForChannelList(new APINetworkingResponseHandler(this) {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				
				try {
					JSONObject json = new JSONObject(response);
					
					// When success is false, the first error is shown; a missing errors array
					// raises JSONException and ends in the failure toast.
					if (json.getBoolean("success")) {

						DataStore dataStore = DataStore.instance();
						
						JSONArray channelsData = json.getJSONArray("channels");
						
						ArrayList<Channel> channels = new ArrayList<Channel>();
						
						// Each entry becomes a Channel in the order the server sent it, and that
						// becomes the carousel's order.
						for (int i = 0; i < channelsData.length(); i++) {
							JSONObject channelData = channelsData.getJSONObject(i);
							Channel channel = new Channel(channelData);
							channels.add(channel);
						}
						
						dataStore.setAllChannels(channels);
						
						// Recreate carousel
						ChannelsActivity.this.channels = dataStore.getAllChannels();
						recreateCarouselAdapter();

						return;
					}
					else {
						showAlertWithMessage((String)json.getJSONArray("errors").get(0));
					}
				} catch (JSONException e) {
					onFailure(e, response);
				}
				
				// Reached only after an unsuccessful response or a parse error, since the success
				// branch returns first.
				Log.i("onSuccess", response.toString());				
			}	 
			           
	        @Override
	        public void onFailure(Throwable e, String content) {
	        	Toast toast = Toast.makeText(ChannelsActivity.this, getString(R.string.error_request_failed), Toast.LENGTH_LONG);		
				toast.show();
	        }
		});
	}
}
