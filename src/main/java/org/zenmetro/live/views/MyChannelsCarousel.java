/*
 * A horizontally scrolling carousel of channels, one per column. An inner adapter turns the
 * channel list into columns, inflates or recycles a cell for each column, fills it with the
 * channel's upper-cased name and small logo, and tags the cell's two buttons with that channel so
 * that shared click listeners can open either the channel's detail screen or its browse screen.
 * prepareCarouselWithActivity must be called before any cell is built, because it creates the
 * image loader and the inflater that cell building relies on. The inflater is static, so every
 * instance shares whichever one was set last.
 */
package org.zenmetro.live.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zenmetro.live.R;
import org.zenmetro.live.activities.BrowseActivity;
import org.zenmetro.live.activities.ChannelDetailActivity;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.networking.image.ImageLoader;

public class MyChannelsCarousel extends SmoothHorizontalListView {
	
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private Activity parentActivity;
	
	/**
	 * Starts empty so the adapter reports zero columns until setChannels runs; setChannels keeps
	 * the caller's list by reference and must not be given null, since getCount reads its size.
	 */
	private List<Channel> channels = new ArrayList<Channel>();
	
	// Default columns things
	private static final int MAX_SUPPORTED_ROWS = 1;
	private int mNumberOfRows = 1;
	
	/*
	 * Standard View Constructor (for inflating via XML)
	 */
	public MyChannelsCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// carouselAdapter is an instance field initializer, which runs after super returns and
		// before this line, so the adapter already exists here.
		setAdapter(carouselAdapter);
	}
	
	/*
	 * Sets a complete list of Channels to adapt
	 */
	public void setChannels(List<Channel> channels){
		this.channels = channels;
		// Makes the list view ask for a new count and rebuild its visible columns from the new
		// list.
		carouselAdapter.notifyDataSetChanged();
	}
	
	/*
	 * Get/set the number of rows
	 */
	public int getNumberOfRows(){
		return this.mNumberOfRows;
	}
	
	public void setNumberOfRows(int rows) throws Exception{
		// Only values above the limit are rejected; with a limit of 1, any larger value throws and
		// the current row count stays unchanged.
		if(rows > MAX_SUPPORTED_ROWS)
			throw new Exception("My Channels Carousel currently only supports " + MAX_SUPPORTED_ROWS + " rows");
		else
			this.mNumberOfRows = rows;
	}
	
	/*
	 * Set the parent activity
	 */
	public void setParentActivity(Activity parent){
		this.parentActivity = parent;
	}
	
	/*
	 * Sets up object instances, typically done at runtime
	 */
	public void prepareCarouselWithActivity(Activity parent){
		this.parentActivity = parent;
		imageLoader = new ImageLoader(parent.getApplicationContext());
		inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/*
	 * Automatically manages the carousel's adapter, accounting for number of rows
	 */
	private BaseAdapter carouselAdapter = new BaseAdapter(){
		// Overridden Methods
		public int getCount() {
			// Determine number of columns required.
			float rawReducedColumns = channels.size() / mNumberOfRows;
			// With one row the column count equals the channel count, e.g. 7 channels give 7
			// columns.
			return (int) FloatMath.ceil(rawReducedColumns);
		}
		public Object getItem(int pos) {
			return null;
		}
		public long getItemId(int pos) {
			return 0;
		}
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Maps a column to its first channel: with one row, column 3 shows channel 3. The
			// second index is only read when more than one row is set and it is still inside the
			// list.
			int dataIndexTop     = pos * mNumberOfRows;
			int dataIndexBottom  = dataIndexTop + 1;
			Channel topChannel 	 = channels.get(dataIndexTop);
			Channel bottomChannel;
			if(mNumberOfRows > 1 && dataIndexBottom < channels.size())
				bottomChannel = channels.get(dataIndexBottom);
			else
				bottomChannel = null;
			return populateColumnWithChannels(convertView, topChannel, bottomChannel);
		}
	};
	
	/*
     * For managing the information displayed in a Carousel column
     */
    public class MyChannelsCarouselColumnViewHolder {

    	public View channelCellTop;
    	public TextView textChannelCellNameTop;
    	public ImageView imgChannelCellLogoTop;
    	public Button btnChannelCellContent;
    	public Button btnChannelCellInfo;
    }
    
    /*
	 * Take a column and populate it with its Channel item
	 */
	private View populateColumnWithChannels(View cellView, Channel topChannel, Channel bottomChannel){
		// Retrieve views from cell view
    	MyChannelsCarouselColumnViewHolder columnViewHolder;
        // A cell is inflated only when there is no view to recycle, and its holder is stored as
        // the cell's tag so later reuse skips the id lookups.
        if (cellView == null) {
			if (mNumberOfRows == 1)
				cellView = inflater.inflate(R.layout.my_channels_carousel_list_item, null);
			columnViewHolder = new MyChannelsCarouselColumnViewHolder();
            // Store cell 1
            columnViewHolder.channelCellTop = cellView.findViewById(R.id.myChannelsCellTop);
            columnViewHolder.textChannelCellNameTop = (TextView) cellView.findViewById(R.id.textMyChannelsCarouselItemName);
            columnViewHolder.imgChannelCellLogoTop = (ImageView) cellView.findViewById(R.id.imgMyChannelsCarouselListItemLogo);
            columnViewHolder.btnChannelCellContent = (Button) cellView.findViewById(R.id.btnMyChannelsCarouselItemContent);
            columnViewHolder.btnChannelCellInfo = (Button) cellView.findViewById(R.id.btnMyChannelsCarouselItemInfo);
            // Listeners are attached once per cell; the channel they act on comes from the button
            // tags, which are set again on every bind below.
            columnViewHolder.btnChannelCellContent.setOnClickListener(channelContentButtonClicked);
            columnViewHolder.btnChannelCellInfo.setOnClickListener(channelInfoButtonClicked);
            cellView.setTag(columnViewHolder);
        } else {
        	columnViewHolder = (MyChannelsCarouselColumnViewHolder) cellView.getTag();
        }
        
        // Populate with data
        columnViewHolder.imgChannelCellLogoTop.setImageDrawable(null);
        columnViewHolder.btnChannelCellContent.setTag(topChannel);
        columnViewHolder.btnChannelCellInfo.setTag(topChannel);
        columnViewHolder.textChannelCellNameTop.setText(topChannel.getName().toUpperCase());
        imageLoader.DisplayImage(topChannel.getChannelLogoSma(), columnViewHolder.imgChannelCellLogoTop);
    	return cellView;
	}
	
	/*
	 * Listener which pushes a Channel Info activity to the View Stack.
	 */
	private View.OnClickListener channelInfoButtonClicked = new View.OnClickListener(){
		public void onClick(View v) {
			// Acts only when the inherited lastMotionWasClick check returns true, and reads the
			// channel from the tag placed on this button when the cell was bound.
			if(lastMotionWasClick()){
				Channel channelVal = (Channel)v.getTag();
				Intent channelDetailsIntent = new Intent(parentActivity, ChannelDetailActivity.class);
				channelDetailsIntent.putExtra(ChannelDetailActivity.CHANNEL_INTENT_KEY, channelVal);
				parentActivity.startActivity(channelDetailsIntent);
			}
		}
	};
	
	/*
	 * Listener which pushes a Browse Videos activity to the View Stack.
	 */
	private View.OnClickListener channelContentButtonClicked = new View.OnClickListener(){
		public void onClick(View v) {
			// Uses the same click check and button tag as the info listener, but opens the browse
			// screen for the tagged channel.
			if(lastMotionWasClick()){
				Channel channelVal = (Channel)v.getTag();
				Intent channelContentIntent = new Intent(parentActivity, BrowseActivity.class);
				channelContentIntent.putExtra(BrowseActivity.CHANNEL_INTENT_KEY, channelVal);
				parentActivity.startActivity(channelContentIntent);
			}
		}
	};
    
}
