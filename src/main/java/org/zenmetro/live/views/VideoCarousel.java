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
import org.zenmetro.live.activities.VideoDetailActivity;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.networking.image.ImageLoader;

/**
 * Horizontal carousel of videos in columns of one or two rows. prepareCarouselWithActivity() must
 * be called before the first getView().
 */
public class VideoCarousel extends SmoothHorizontalListView {
	
	/**
	 * Static, so it holds the inflater from the last prepareCarouselWithActivity() of any
	 * instance.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private Activity parentActivity;
	
	private List<Video> videos = new ArrayList<Video>();
	
	// Default columns things
	private static final int MAX_SUPPORTED_ROWS = 2;
	/**
	 * Two rows by default, so the double-row column layout is inflated unless setNumberOfRows(1)
	 * is called first.
	 */
	private int mNumberOfRows = 2;
	
	/*
	 * Standard View Constructor (for inflating via XML)
	 */
	public VideoCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(carouselAdapter);
	}
	
	/*
	 * Sets a complete list of Videos to adapt
	 */
	public void setVideos(List<Video> videos){
		this.videos = videos;
		carouselAdapter.notifyDataSetChanged();
	}
	
	/*
	 * Get/set the number of rows
	 */
	public int getNumberOfRows(){
		return this.mNumberOfRows;
	}
	
	/**
	 * Rows above MAX_SUPPORTED_ROWS are refused. getView reads at most two videos per column,
	 * which is what the limit guards. The adapter is not notified, so the new count shows only
	 * after the next refresh.
	 */
	public void setNumberOfRows(int rows) throws Exception{
		if(rows > MAX_SUPPORTED_ROWS)
			throw new Exception("Video Carousel currently only supports " + MAX_SUPPORTED_ROWS + " rows");
		else
			this.mNumberOfRows = rows;
	}
	
	/*
	 * Sets up object instances, typically done at runtime
	 */
	public void prepareCarouselWithActivity(Activity parent){
		this.parentActivity = parent;
		// A new loader per prepare, but its cache and threads are the static ones shared by all
		// loaders.
		imageLoader = new ImageLoader(parent.getApplicationContext());
		inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/*
	 * Automatically manages the carousel's adapter, accounting for number of rows
	 */
	private BaseAdapter carouselAdapter = new BaseAdapter(){
		public int getCount() {
			// A partial last column rounds up: 5 videos in 2 rows gives 3 columns.
			float rawReducedColumns = (float)videos.size() / mNumberOfRows;
			return (int) FloatMath.ceil(rawReducedColumns);
		}
		// A position is a column of up to mNumberOfRows videos, so no single item or stable id is
		// reported.
		public Object getItem(int pos) {
			return null;
		}
		public long getItemId(int pos) {
			return 0;
		}
		public View getView(int pos, View convertView, ViewGroup parent) {
			// With two rows, column 2 covers indices 4 and 5. With one row the top index is the
			// position itself and the bottom one is never read.
			int dataIndexTop     = pos * mNumberOfRows;
			int dataIndexBottom  = dataIndexTop + 1;
			Video topVideo       = videos.get(dataIndexTop);
			Video bottomVideo;
			// With 5 videos in two rows, column 2 asks for index 5, which does not exist, so its
			// bottom video is null.
			if(mNumberOfRows > 1 && dataIndexBottom < videos.size())
				bottomVideo = videos.get(dataIndexBottom);
			else
				bottomVideo = null;
			return populateColumnWithVideos(convertView, topVideo, bottomVideo);
		}
	};
	
	/*
     * For managing the information displayed in a Carousel column
     */
    public class VideoCarouselColumnViewHolder {

    	public View videoCellTop;
    	public ImageView imgVideoCellThumbTop;
    	public ImageView imgVideoCellLogoTop;
    	public TextView textVideoCellNameTop;
    	public View videoCellBottom;
    	public ImageView imgVideoCellThumbBottom;
    	public ImageView imgVideoCellLogoBottom;
    	public TextView textVideoCellNameBottom;
    }
    
    /*
	 * Take a column and populate it with its Video items
	 */
	private View populateColumnWithVideos(View cellView, Video topVideo, Video bottomVideo){
    	VideoCarouselColumnViewHolder columnViewHolder;
        if (cellView == null) {
			// The layout is chosen only when a view is inflated. A recycled view keeps the layout
			// it was built with.
			if (mNumberOfRows == 1)
				cellView = inflater.inflate(R.layout.video_carousel_column_single, null);
			else
				cellView = inflater.inflate(R.layout.video_carousel_column_double, null);
			columnViewHolder = new VideoCarouselColumnViewHolder();
            // Store cell 1
            columnViewHolder.videoCellTop = cellView.findViewById(R.id.videoCellTop);
            columnViewHolder.imgVideoCellThumbTop = (ImageView) cellView.findViewById(R.id.imgVideoCellThumbTop);
            columnViewHolder.imgVideoCellLogoTop = (ImageView) cellView.findViewById(R.id.imgVideoCellLogoTop);
            columnViewHolder.textVideoCellNameTop = (TextView) cellView.findViewById(R.id.textVideoCellNameTop);
            columnViewHolder.videoCellTop.setOnClickListener(videoCellClicked);
            // Store cell 2 (only in the two row layout)
            columnViewHolder.videoCellBottom = cellView.findViewById(R.id.videoCellBottom);
            // The single-row layout has no bottom cell, so these fields stay null and the bottom
            // cell is skipped when binding.
            if (columnViewHolder.videoCellBottom != null) {
            	columnViewHolder.imgVideoCellThumbBottom = (ImageView) cellView.findViewById(R.id.imgVideoCellThumbBottom);
            	columnViewHolder.imgVideoCellLogoBottom = (ImageView) cellView.findViewById(R.id.imgVideoCellLogoBottom);
            	columnViewHolder.textVideoCellNameBottom = (TextView) cellView.findViewById(R.id.textVideoCellNameBottom);
            	columnViewHolder.videoCellBottom.setOnClickListener(videoCellClicked);
            }
            // The holder lives in the column's tag. The cells' own tags carry their videos.
            cellView.setTag(columnViewHolder);
        } else {
        	columnViewHolder = (VideoCarouselColumnViewHolder) cellView.getTag();
        }
        
        // Populate with data
        populateCell(columnViewHolder.videoCellTop, columnViewHolder.imgVideoCellThumbTop, columnViewHolder.imgVideoCellLogoTop, columnViewHolder.textVideoCellNameTop, topVideo);
        if (columnViewHolder.videoCellBottom != null) {
        	// An odd last video leaves the bottom cell of its column hidden.
        	if (bottomVideo == null) {
        		// INVISIBLE rather than GONE keeps the column's height and the top cell's
        		// position.
        		columnViewHolder.videoCellBottom.setVisibility(View.INVISIBLE);
        	} else {
        		columnViewHolder.videoCellBottom.setVisibility(View.VISIBLE);
        		populateCell(columnViewHolder.videoCellBottom, columnViewHolder.imgVideoCellThumbBottom, columnViewHolder.imgVideoCellLogoBottom, columnViewHolder.textVideoCellNameBottom, bottomVideo);
        	}
        }
    	return cellView;
	}
	
	private void populateCell(View cell, ImageView thumb, ImageView logo, TextView name, Video video){
		// Cleared before loading, so a recycled cell never shows the previous video's images while
		// the new ones load. A cache hit replaces them at once.
		thumb.setImageResource(R.drawable.placeholder_video_thumb);
		logo.setImageDrawable(null);
		// The tag is reset on every bind, so a recycled cell opens the video it now shows.
		cell.setTag(video);
		name.setText(video.getName());
		// A null thumbnail or logo URL leaves the placeholder or the empty logo in place.
		imageLoader.DisplayImage(video.getThumbnailURL(), thumb);
		imageLoader.DisplayImage(video.getChannelLogoSma(), logo);
	}
	
	/*
	 * Listener which pushes a Video Detail activity to the View Stack.
	 */
	private View.OnClickListener videoCellClicked = new View.OnClickListener(){
		public void onClick(View v) {
			// A tap that ends a scroll does not open a video.
			if(lastMotionWasClick()){
				Video videoVal = (Video)v.getTag();
				Intent videoDetailIntent = new Intent(parentActivity, VideoDetailActivity.class);
				// The Video travels as an intent extra; the tests read it back with
				// getSerializableExtra.
				videoDetailIntent.putExtra(VideoDetailActivity.VIDEO_INTENT_KEY, videoVal);
				parentActivity.startActivity(videoDetailIntent);
			}
		}
	};
    
}
