package org.zenmetro.live.networking;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.zenmetro.live.activities.BaseAccountActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base handler that logs the request lifecycle. When it has an activity, it also reports responses
 * that say the user is not logged in.
 */
public class APINetworkingResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * This stays null with the no-arg constructor. In that case, the session-expired check is
	 * skipped.
	 */
	private BaseAccountActivity parentActivity;
	
	public APINetworkingResponseHandler(){}
	
	public APINetworkingResponseHandler(BaseAccountActivity activity){
		this.parentActivity = activity;
	}
	
	/*
	 * This will check for logout messages from the response, if they are found, the session expired alert is shown
	 */
	private void checkResponseForLogoutMessages(String response){
		// Only responses that parse as a JSON object with success false and errorType 100 cause an
		// alert. Any parse error or missing key is ignored silently.
		if(parentActivity != null){
			try {
				JSONObject jsonObject = new JSONObject(response);
				if(!jsonObject.getBoolean("success")){
					if(jsonObject.getInt("errorType") == APINetworking.ERROR_NOT_LOGGED_IN){
						JSONArray jsonMessages = jsonObject.getJSONArray("errors");
						// No alert is shown when the errors array is empty. Otherwise, all
						// messages are joined with ". " as plain text.
						String messages = "";
						for(int i = 0; i < jsonMessages.length(); i++)
							messages += (i > 0 ? ". " : "") + jsonMessages.getString(i);
						if(jsonMessages.length() > 0)
							this.parentActivity.showSessionExpiredAlert(messages);
					}
				}
			} catch (JSONException e) {}
		}
	}
	
    @Override
    public void onStart() {
    	Log.i("API Request onStart", toString());
        super.onStart();
    }

    @Override
    public void onFinish() {
    	Log.i("API Request onFinish", toString());
        super.onFinish();
    }

    @Override
    public void onSuccess(String content) {
    	Log.i("API Request onSuccess", content);
        super.onSuccess(content);
    	// The session check runs after the super call, on the raw response string.
    	checkResponseForLogoutMessages(content);
    }

    @Override
    public void onFailure(Throwable error, String content) {
    	Log.i("API Request onFailure", "ERROR:" + error.toString() + ", CONTENT:" + content);
        super.onFailure(error, content);
    }
}
