/*
 * A sliding drawer used as a menu: it lets the base class lay out its children, then moves the
 * handle to the top edge, at the left when open and at the right when closed. It also marks one of
 * four menu buttons as selected, finding those buttons by id on first use and reusing that list
 * afterwards.
 */
package org.zenmetro.live.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SlidingDrawer;

import java.util.ArrayList;
import java.util.List;

import org.zenmetro.live.R;

public class MenuSlidingDrawer extends SlidingDrawer {
	
	private List<Button> menuButtons;

	public MenuSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // The width comes from the bounds passed in, so it matches the size the parent has just
        // assigned.
        int width = r - l;

        View handle = getHandle();

        int handleWidth = handle.getMeasuredWidth();
        int handleHeight = handle.getMeasuredHeight();

        int childLeft;
        int childTop;

        // Keep the handle at the top, on the left when open and on the right when closed
        if (this.isOpened()) {
            childLeft = 0;
            childTop = 0;
        } else {
            // Right-aligns the handle, e.g. a width of 480 and a handle 60 wide give a left edge
            // of 420.
            childLeft = width - handleWidth;
            childTop = 0;
        }
        
        handle.layout(childLeft, childTop, childLeft + handleWidth, childTop + handleHeight);
    }
    
    /*
     * If the list of menu buttons hasn't been defined, define it.
     */
    private void storeMenuButtonsIfFirstTime(){
    	// The buttons are looked up lazily rather than in the constructor because the child views
    	// exist only after inflation; all four ids must resolve to views.
    	if(menuButtons == null){
    		menuButtons = new ArrayList<Button>();
    		menuButtons.add((Button)findViewById(R.id.btnMainMenuMyAccount));
			menuButtons.add((Button)findViewById(R.id.btnMainMenuChannels));
			menuButtons.add((Button)findViewById(R.id.btnMainMenuBrowseContent));
			menuButtons.add((Button)findViewById(R.id.btnMainMenuBlog));
    	}
    }
    
    /*
     * Select a specific Menu Button and unselect all of the others
     */
	public void selectMenuButton(int buttonId){
		storeMenuButtonsIfFirstTime();
		for(int b = 0; b < menuButtons.size(); b++){
			Button currentButton = menuButtons.get(b);
			// Only the button whose id matches is selected; an id outside the list leaves all four
			// unselected.
			currentButton.setSelected(currentButton.getId() == buttonId);
		}
	}
    
}
