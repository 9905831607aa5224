package org.zenmetro.live.networking;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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
	
	/**
	 * The client's message handler keeps only a weak reference to its response handler, so an
	 * anonymous handler could be collected before its messages arrive and never be called. Each
	 * handler is held here until its finish message has been handled.
	 */
	private static final Set<APINetworkingResponseHandler> handlersInFlight = Collections.synchronizedSet(new HashSet<APINetworkingResponseHandler>());
	{
		handlersInFlight.add(this);
	}
	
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
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == FINISH_MESSAGE)
            handlersInFlight.remove(this);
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
