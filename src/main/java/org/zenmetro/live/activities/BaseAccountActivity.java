/*
 * Base activity for the account screens. It builds one sliding main menu, kept in static fields so
 * all instances share it. On every resume it moves that menu into this screen's mainMenuHolder
 * container and rebinds the tab buttons to this activity. Logout can come from the options menu,
 * from Back at the task root, or from a session-expired alert; it clears the data store and the
 * API cookies and returns to MyAccountActivity. Subclasses must set a content view holding
 * mainMenuHolder and titleBarTextView before onResume runs.
 */
package org.zenmetro.live.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zenmetro.live.R;
import org.zenmetro.live.data.DataStore;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.views.MenuSlidingDrawer;

public class BaseAccountActivity extends Activity {
	/**
	 * Extra key that performLogout sets to true on the intent it sends to MyAccountActivity.
	 */
	public static final String FINISH_INTENT_KEY = "finish";
	// Class variables
	protected BaseAccountActivity mActivity;
	/**
	 * Static, so the inflated menu outlives each activity and is reused by every later account
	 * screen.
	 */
	private static LinearLayout mainMenuView;
	private static MenuSlidingDrawer mainMenuSlidingDrawer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the menu only on the first creation; later activities reuse the same view.
		setupMainMenuIfNotSetup();
	}
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		applyMainMenuToView();
	}
	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	private void setupMainMenuIfNotSetup() {
		if (mainMenuView == null) {
			LinearLayout menu = (LinearLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.sliding_menu, null);
			// Make the 'My Account' button be the one that is selected in our menu
			((Button)menu.findViewById(R.id.btnMainMenuMyAccount)).setSelected(true);
			Button closeButton = (Button)menu.findViewById(R.id.btnMenuSliderClose);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the drawer through the static menu at click time, which gives the same
					// object held in mainMenuSlidingDrawer.
					MenuSlidingDrawer slidingMenu = (MenuSlidingDrawer)mainMenuView.findViewById(R.id.slidingMainMenu);
					slidingMenu.animateClose();
				}
			});
			mainMenuView = menu;
			mainMenuSlidingDrawer = (MenuSlidingDrawer)mainMenuView.findViewById(R.id.slidingMainMenu);
			// Binds the tab listeners once now; applyMainMenuToView binds them again for each
			// resuming activity.
			setupMainTabsForCurrentActivity();
		}
	}
	private void setupMainTabsForCurrentActivity() {
		View menu = mainMenuView;
		Button myAccountButton = (Button)menu.findViewById(R.id.btnMainMenuMyAccount);
		myAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(mActivity instanceof MyAccountActivity)) {
					Intent intent = new Intent(BaseAccountActivity.this, MyAccountActivity.class);
					// CLEAR_TOP brings an existing MyAccountActivity forward and drops the
					// activities above it, while the other tabs push a new activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
		Button channelsButton = (Button)menu.findViewById(R.id.btnMainMenuChannels);
		channelsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(mActivity instanceof ChannelsActivity)) {
					Intent intent = new Intent(BaseAccountActivity.this, ChannelsActivity.class);
					startActivity(intent);
				}
			}
		});
		Button browseButton = (Button)menu.findViewById(R.id.btnMainMenuBrowseContent);
		browseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(mActivity instanceof BrowseActivity)) {
					Intent intent = new Intent(BaseAccountActivity.this, BrowseActivity.class);
					startActivity(intent);
				}
			}
		});
		Button blogButton = (Button)menu.findViewById(R.id.btnMainMenuBlog);
		blogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(mActivity instanceof BlogActivity)) {
					Intent intent = new Intent(BaseAccountActivity.this, BlogActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	protected void applyMainMenuToView() {
		applyMainMenuToView(R.id.mainMenuHolder);
	}
	private void applyMainMenuToView(int insideContainerId) {
		// A view can have only one parent, and addView on an attached view throws, so the menu is
		// detached first; removeAllViews empties that whole container, not only the menu.
		ViewGroup parentView = (ViewGroup)mainMenuView.getParent();
		if (parentView != null) {
			parentView.removeAllViews();
		}
		// Rebinding makes the new listeners belong to this activity, so their instanceof checks
		// and startActivity calls use it rather than an earlier screen.
		setupMainTabsForCurrentActivity();
		ViewGroup menuHolder = (ViewGroup)findViewById(insideContainerId);
		menuHolder.addView(mainMenuView);
	}
	protected MenuSlidingDrawer getMainMenuSlider() {
		return mainMenuSlidingDrawer;
	}
	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.android_account_menu, menu);
		return true;
	}
	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.menuOptionLogout:
			askIfWantToLogout();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// If the back button, do the same as the Logout menu option if we are the task root
		if ((keyCode == KeyEvent.KEYCODE_BACK)
			&& (isTaskRoot())) {
			askIfWantToLogout();
			handled = true;
		} else {
			// Otherwise handle key normally
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	private void askIfWantToLogout() {
		// The dialog is not cancelable, so the user must choose Logout or Cancel.
		new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Logout")
			.setMessage("Do you want to log out of your ZenmeTro Live account?")
			.setPositiveButton("Logout",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						performLogout();
					}
				})
			.setNegativeButton("Cancel", null)
			.setCancelable(false)
			.show();
	}
	/**
	 * The only button is OK, and it always logs out, so the alert cannot be dismissed without
	 * logging out.
	 */
	public void showSessionExpiredAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						performLogout();
					}
				});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}
	/**
	 *  Perform a logout from our ZenmeTro Live account.  Will clear any data from our data store and clear our session cookies.
	 */
	public void performLogout() {
		DataStore.instance().clearData();
		// Clear the cookies for the APINetworking object
		APINetworking.getCookieStore().clear();
		// Return to the account activity, asking it to finish
		Intent intent = new Intent(this, MyAccountActivity.class);
		intent.putExtra(FINISH_INTENT_KEY, true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Finishing here also ends this screen when it was not above MyAccountActivity in the
		// stack.
		finish();
	}
	protected void setNavTitle(String title) {
		setNavTitle(title, true);
	}
	protected void setNavTitle(String title, boolean toUpperCase) {
		// For example, "Training Blog" becomes "TRAINING BLOG"; a null title throws before the
		// label is touched.
		String navTitle = (toUpperCase ? title.toUpperCase() : title);
		TextView label = (TextView)findViewById(R.id.titleBarTextView);
		label.setText(navTitle);
	}
	public void showAlertWithMessage(String message, String positiveButtonName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			   .setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
					// Empty handler: the button only closes the dialog.
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();
	}
	public void showAlertWithMessage(String message) {
		showAlertWithMessage(message, "OK");
	}
}
