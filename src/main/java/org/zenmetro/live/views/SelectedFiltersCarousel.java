package org.zenmetro.live.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.zenmetro.live.R;
import org.zenmetro.live.activities.BrowseActivity;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.data.object.NameModel;
import org.zenmetro.live.data.object.Tag;

/**
 * Horizontal carousel of the selected Browse filters; a tap on one removes it.
 * prepareCarouselWithActivity() must be called before the first getView().
 */
public class SelectedFiltersCarousel extends SmoothHorizontalListView {
	
	/**
	 * Static, so every instance uses the inflater from whichever prepareCarouselWithActivity() ran
	 * last.
	 */
	private static LayoutInflater inflater = null;
	private BrowseActivity parentActivity;
	
	/**
	 * setFilters() keeps the caller's list itself, not a copy.
	 */
	private List<NameModel> filters = new ArrayList<NameModel>();
	
	/*
	 * Standard View Constructor (for inflating via XML)
	 */
	public SelectedFiltersCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initialisers run before this body, so carouselAdapter is already set here.
		setAdapter(carouselAdapter);
	}
	
	/*
	 * Sets a complete list of filters to adapt
	 */
	public void setFilters(List<NameModel> filters){
		this.filters = filters;
		carouselAdapter.notifyDataSetChanged();
	}
	
	/*
	 * Sets up object instances, typically done at runtime
	 */
	public void prepareCarouselWithActivity(BrowseActivity parent){
		this.parentActivity = parent;
		inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private BaseAdapter carouselAdapter = new BaseAdapter(){
		public int getCount() {
			return filters.size();
		}
		public Object getItem(int pos) {
			return filters.get(pos);
		}
		public long getItemId(int pos) {
			return pos;
		}
		public View getView(int pos, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.browse_selected_filter_carousel_list_item, null);
				// Attached once per inflated view. The filter tag is reset on every bind, so a
				// recycled button removes the filter it now shows.
				convertView.findViewById(R.id.btnBrowseSelectedFilter).setOnClickListener(filterClicked);
			}
			Button filterButton = (Button) convertView.findViewById(R.id.btnBrowseSelectedFilter);
			NameModel filter = filters.get(pos);
			filterButton.setTag(filter);
			filterButton.setText(filter.getName());
			return convertView;
		}
	};
	
	/*
	 * Listener which removes the tapped filter from the Browse selection.
	 */
	private View.OnClickListener filterClicked = new View.OnClickListener(){
		public void onClick(View v) {
			// A click that ends a horizontal drag is ignored.
			if(lastMotionWasClick()){
				NameModel filter = (NameModel)v.getTag();
				// A filter that is neither a Tag nor a Channel removes nothing, but the list is
				// still redrawn.
				if (filter instanceof Tag)
					parentActivity.removeSelectedTag((Tag)filter);
				else if (filter instanceof Channel)
					parentActivity.removeSelectedChannel((Channel)filter);
				// Only redraws. It shows whatever list setFilters() last handed in.
				carouselAdapter.notifyDataSetChanged();
			}
		}
	};
}
