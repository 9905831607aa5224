/*
 * A horizontally scrolling carousel of playlists, one per column. An inner adapter maps each
 * column to a playlist and inflates or recycles a cell for it. It resets the cell's three
 * thumbnails to a placeholder, requests the playlist's thumbnail URL into all three, shows the
 * playlist's name, and tags the cell with the playlist so that one shared click listener can open
 * the playlist screen. prepareCarouselWithActivity has to run before the first cell is built,
 * since it creates the image loader and the inflater; the inflater is static and shared by all
 * instances.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zenmetro.live.R;
import org.zenmetro.live.activities.PlaylistActivity;
import org.zenmetro.live.data.object.Playlist;
import org.zenmetro.live.networking.image.ImageLoader;

public class MyPlaylistsCarousel extends SmoothHorizontalListView {
	
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private Activity parentActivity;
	
	/**
	 * Empty until setPlaylists runs, so the adapter reports zero columns at first; setPlaylists
	 * stores the given list by reference, and that list must not be null.
	 */
	private List<Playlist> playlists = new ArrayList<Playlist>();
	
	// Default columns things
	private static final int MAX_SUPPORTED_ROWS = 1;
	private int mNumberOfRows = 1;
	
	/*
	 * Standard View Constructor (for inflating via XML)
	 */
	public MyPlaylistsCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The adapter field is initialised after super returns and before this line, so a non-null
		// adapter is installed.
		setAdapter(carouselAdapter);
	}
	
	/*
	 * Sets a complete list of Playlists to adapt
	 */
	public void setPlaylists(List<Playlist> playlists){
		this.playlists = playlists;
		carouselAdapter.notifyDataSetChanged();
	}
	
	/*
	 * Get/set the number of rows
	 */
	public int getNumberOfRows(){
		return this.mNumberOfRows;
	}
	
	public void setNumberOfRows(int rows) throws Exception{
		// Rejects only values above the limit of 1; an accepted value replaces the row count that
		// the adapter reads on its next pass.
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
			float rawReducedColumns = (float)playlists.size() / mNumberOfRows;
			// The float cast keeps any fraction before rounding up; with one row, 5 playlists give
			// 5.0 and therefore 5 columns.
			return (int) FloatMath.ceil(rawReducedColumns);
		}
		public Object getItem(int pos) {
			return null;
		}
		public long getItemId(int pos) {
			return 0;
		}
		public View getView(int pos, View convertView, ViewGroup parent) {
			// With one row, column index equals playlist index, e.g. column 2 shows playlist 2;
			// the second playlist is taken only when more than one row is set.
			int dataIndexTop     = pos * mNumberOfRows;
			int dataIndexBottom  = dataIndexTop + 1;
			Playlist topPlaylist = playlists.get(dataIndexTop);
			Playlist bottomPlaylist;
			if(mNumberOfRows > 1 && dataIndexBottom < playlists.size())
				bottomPlaylist = playlists.get(dataIndexBottom);
			else
				bottomPlaylist = null;
			return populateColumnWithPlaylists(convertView, topPlaylist, bottomPlaylist);
		}
	};
	
	/*
     * For managing the information displayed in a Carousel column
     */
    public class MyPlaylistsCarouselColumnViewHolder {

    	public View playlistCell;
    	public TextView textPlaylistCellName;
    	public ImageView imgPlaylistCellThumb1;
    	public ImageView imgPlaylistCellThumb2;
    	public ImageView imgPlaylistCellThumb3;
    }
    
    /*
	 * Take a column and populate it with its Playlist item
	 */
	private View populateColumnWithPlaylists(View cellView, Playlist topPlaylist, Playlist bottomPlaylist){
		// Retrieve views from cell view
    	MyPlaylistsCarouselColumnViewHolder columnViewHolder;
        // A new cell is inflated only when no recycled view is passed in; its holder is kept in
        // the cell's tag so the view lookups run once per cell.
        if (cellView == null) {
			if (mNumberOfRows == 1)
				cellView = inflater.inflate(R.layout.my_playlists_carousel_list_item, null);
			columnViewHolder = new MyPlaylistsCarouselColumnViewHolder();
            // Store cell 1
            columnViewHolder.playlistCell = cellView.findViewById(R.id.playlistCell);
            columnViewHolder.textPlaylistCellName = (TextView) cellView.findViewById(R.id.textPlaylistCellName);
            columnViewHolder.imgPlaylistCellThumb1 = (ImageView) cellView.findViewById(R.id.imgPlaylistCellThumb1);
            columnViewHolder.imgPlaylistCellThumb2 = (ImageView) cellView.findViewById(R.id.imgPlaylistCellThumb2);
            columnViewHolder.imgPlaylistCellThumb3 = (ImageView) cellView.findViewById(R.id.imgPlaylistCellThumb3);
            // The listener is attached once, and the playlist it opens comes from the cell tag
            // that is reset on every bind.
            columnViewHolder.playlistCell.setOnClickListener(playlistCellClicked);
            cellView.setTag(columnViewHolder);
        } else {
        	columnViewHolder = (MyPlaylistsCarouselColumnViewHolder) cellView.getTag();
        }
        
        // Populate with data
        columnViewHolder.imgPlaylistCellThumb1.setImageResource(R.drawable.placeholder_video_thumb);
        columnViewHolder.imgPlaylistCellThumb2.setImageResource(R.drawable.placeholder_video_thumb);
        columnViewHolder.imgPlaylistCellThumb3.setImageResource(R.drawable.placeholder_video_thumb);
        columnViewHolder.playlistCell.setTag(topPlaylist);
        columnViewHolder.textPlaylistCellName.setText(topPlaylist.getName());
        // The same thumbnail URL is requested into each of the three image views.
        imageLoader.DisplayImage(topPlaylist.getThumbnailURL(), columnViewHolder.imgPlaylistCellThumb1);
    	imageLoader.DisplayImage(topPlaylist.getThumbnailURL(), columnViewHolder.imgPlaylistCellThumb2);
    	imageLoader.DisplayImage(topPlaylist.getThumbnailURL(), columnViewHolder.imgPlaylistCellThumb3);
    	return cellView;
	}
	
	/*
	 * Listener which pushes a Playlist activity to the View Stack.
	 */
	private View.OnClickListener playlistCellClicked = new View.OnClickListener(){
		public void onClick(View v) {
			// Opens the playlist screen only when the inherited lastMotionWasClick check returns
			// true, passing the playlist tagged on the clicked cell.
			if(lastMotionWasClick()){
				Playlist playlistVal = (Playlist)v.getTag();
				Intent playlistIntent = new Intent(parentActivity, PlaylistActivity.class);
				playlistIntent.putExtra(PlaylistActivity.PLAYLIST_INTENT_KEY, playlistVal);
				parentActivity.startActivity(playlistIntent);
			}
		}
	};
    
}
