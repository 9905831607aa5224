/*
 * Shows the sign-in screen: a startup fade of background and logo, then the form, whose two fields
 * are checked for emptiness before APINetworking sends the credentials. While a request runs, its
 * handler's onStart and onFinish lock and unlock the fields and button and toggle the progress
 * bar. A successful reply is parsed into video, channel and playlist lists that are written into
 * the store from DataStore.instance(), after which this activity finishes and MyAccountActivity
 * starts. A reply with success false shows the server's first error in a dialog, while a network
 * failure or unparsable reply shows a toast.
 */
package org.zenmetro.live.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;

import org.zenmetro.live.AppConfig;
import org.zenmetro.live.R;
import org.zenmetro.live.data.DataStore;
import org.zenmetro.live.data.object.Channel;
import org.zenmetro.live.data.object.Playlist;
import org.zenmetro.live.data.object.Video;
import org.zenmetro.live.networking.APINetworking;
import org.zenmetro.live.networking.APINetworkingResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    /**
     * Set from getApplicationContext in every onCreate and read through getAppContext and by the
     * request handler's onFailure; it stays null until the first LoginActivity has been created.
     */
    private static Context context;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before anything else, so a failure toast raised later by a request from this
        // screen can read its string resource through the static field.
        LoginActivity.context = getApplicationContext();
        setContentView(R.layout.login_screen);

        // In debug builds both fields are prefilled with the configured credentials, so the login
        // button can be pressed without typing.
        if (AppConfig.isDebug) {
            EditText f;
            
            f = (EditText) findViewById(R.id.usernameField);
            f.setText(AppConfig.debugUsername);
            
            f = (EditText) findViewById(R.id.passwordField);
            f.setText(AppConfig.debugPassword);
        }

        // animateStartup runs only here and not in onResume, so returning to this screen shows the
        // form without replaying the fades.
        setupClickHandlers();
        dismissErrors();
        animateStartup();
    }
   
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The prefill repeats on every resume, which also refills fields that a successful login
        // cleared or that were edited before leaving.
        if (AppConfig.isDebug) {
            EditText f;
            
            f = (EditText) findViewById(R.id.usernameField);
            f.setText(AppConfig.debugUsername);
            
            f = (EditText) findViewById(R.id.passwordField);
            f.setText(AppConfig.debugPassword);
        }
        
        // Clears any "please enter" errors left over from an earlier empty submit.
        dismissErrors();
        
        Resources resources = getResources();
        
        float dip = 75f;
        TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dip,resources.getDisplayMetrics());
         
        Log.e("LoginActivity","dipValue : " +  resources.getDisplayMetrics().density);

        
        Button loginButton = (Button) findViewById(R.id.loginButton);
        // The button follows the fields, which a request in flight disables in onStart and
        // onFinish enables again, so resuming neither unlocks it early nor leaves it stuck off.
        loginButton.setEnabled(findViewById(R.id.usernameField).isEnabled());
        
    }
   
    
    /**
     * Returns the application context saved by the last onCreate, or null if no LoginActivity has
     * been created in this process.
     */
    public static Context getAppContext() {
        return LoginActivity.context;
    }
    
    
    /**
     * Login runs the empty-field check, while register and forgotten-password each open the URL
     * APINetworking supplies in whatever app handles an ACTION_VIEW intent for it, leaving this
     * activity on the back stack.
     */
    public void setupClickHandlers() {
        Button login = (Button) findViewById(R.id.loginButton);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAndSubmitLoginDetails();
            }
        });
        
        Button register = (Button) findViewById(R.id.registerButton);
        register.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = APINetworking.getURLForCreateAccount();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent); 
            }
        });
       
        
        Button forgottenPassword = (Button) findViewById(R.id.forgottenPasswordButton);
        forgottenPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String url = APINetworking.getURLForForgottenPassword();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent); 
            }
        });
          
    }
    
    
    /**
     * Passing null to setError removes both the message and the error icon from each field.
     */
    public void dismissErrors() {
        EditText username = (EditText) findViewById(R.id.usernameField);
        EditText password = (EditText) findViewById(R.id.passwordField);
        
        username.setError(null);
        password.setError(null);
    }
    

    public void applyCustomStyling() {
      
    }
    
    
    /**
     * Hides the whole form, then fades the background from 45% to full opacity and the logo from
     * transparent to opaque, each over 1000 ms, as one set started together. The logo animation's
     * end hands off to fadeOutLogoAndShowLoginForm, so the form only becomes visible through that
     * chain.
     */
    public void animateStartup() {
        ImageView background = (ImageView) findViewById(R.id.loginBackground);
        ImageView logo = (ImageView) findViewById(R.id.loginLogo);
        View loginScreen = findViewById(R.id.loginScreen);
        
        loginScreen.setVisibility(View.INVISIBLE);
        
        // ANIMATION OF BACKGROUND
        AnimationSet s = new AnimationSet(true);
        Animation a = new AlphaAnimation(0.45f, 1.0f);
        a.setDuration(1000);
        background.setAnimation(a);
        s.addAnimation(a);
        
        // ANIMATION OF LOGO
        a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(1000);
        logo.setAnimation(a);
        s.addAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {}

            @Override
            public void onAnimationRepeat(Animation anim) {}

            @Override
            public void onAnimationEnd(Animation anim) {
                fadeOutLogoAndShowLoginForm();
            }
        });
        
        s.start();
    }
    
    
    /**
     * Second stage of the startup chain: the logo waits 1000 ms, fades out over 400 ms, and only
     * then is the form made visible and faded in over 1000 ms while the logo is set GONE. If this
     * stage begins as the first one ends, the logo is opaque at about 1000 ms, starts fading at
     * about 2000 ms, is gone at about 2400 ms, and the form is fully opaque at about 3400 ms.
     */
    private void fadeOutLogoAndShowLoginForm() {
        // Final so that the end listener below can hide it.
        final ImageView logo = (ImageView) findViewById(R.id.loginLogo);
       
        // ANIMATION: Fade Out
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(400);
        a.setStartOffset(1000);
        logo.setAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) {}

            public void onAnimationRepeat(Animation anim) {}

            public void onAnimationEnd(Animation anim) {
                // The form was left INVISIBLE by animateStartup; setting VISIBLE before
                // startAnimation lets the fade-in be seen.
                View loginScreen = findViewById(R.id.loginScreen);
                loginScreen.setVisibility(View.VISIBLE);
                logo.setVisibility(View.GONE);

                // ANIMATION: Fade In Loginform
                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(1000);
                loginScreen.startAnimation(fadeIn);
            }
        });
    }
    
    
    /**
     * Each empty field gets its own error, so with both empty both messages show at once.
     * Submission needs at least one character in each field, and whitespace counts.
     */
    public void checkAndSubmitLoginDetails() {
        EditText username = (EditText) findViewById(R.id.usernameField);
        EditText password = (EditText) findViewById(R.id.passwordField);
        
        if (username.getText().length() == 0 || password.getText().length() == 0) {
            if (username.getText().length() == 0)
                username.setError("Please enter your ZenmeTro Live username");
            
            if (password.getText().length() == 0)
                password.setError("Please enter your password");
        
        } else {
            submitLoginDetails();
        }
    }
    
    
    /**
     * Reads both fields when called and passes them with a handler whose callbacks all act on this
     * activity's views.
     */
    public void submitLoginDetails() {
        EditText username = (EditText) findViewById(R.id.usernameField);
        EditText password = (EditText) findViewById(R.id.passwordField);
        
        APINetworking.requestForLoginWithUsername(username.getText().toString(), password.getText().toString(), new APINetworkingResponseHandler () {
            
            @Override
            public void onStart() {
                super.onStart();

                // While the request is in flight the progress bar shows and both fields and the
                // login button are disabled, which blocks a second submit; onFinish reverses each
                // of these.
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.loginProgressBar);
                progressBar.setVisibility(View.VISIBLE);
                
                EditText usernameField = (EditText) findViewById(R.id.usernameField);
                usernameField.setEnabled(false);
       
                EditText passwordField = (EditText) findViewById(R.id.passwordField);
                passwordField.setEnabled(false);
                
                Button loginButton = (Button) findViewById(R.id.loginButton);
                loginButton.setEnabled(false);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();

                ProgressBar progressBar = (ProgressBar) findViewById(R.id.loginProgressBar);
                progressBar.setVisibility(View.INVISIBLE);
                
                EditText usernameField = (EditText) findViewById(R.id.usernameField);
                usernameField.setEnabled(true);
       
                EditText passwordField = (EditText) findViewById(R.id.passwordField);
                passwordField.setEnabled(true);
                
                Button loginButton = (Button) findViewById(R.id.loginButton);
                loginButton.setEnabled(true);
            }
            
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // create object from json string
                JSONObject json;
                try {
                    // Any parse problem, including a missing success key or any of the six array
                    // keys below, raises JSONException and is routed to onFailure, so the
                    // request-failed toast appears.
                    json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        // clear fields
                        EditText f;
                        // The fields are cleared before the lists are parsed, so if a later key is
                        // missing they stay empty while the toast reports a failure.
                        f = (EditText) findViewById(R.id.usernameField);
                        f.setText("");
                        f = (EditText) findViewById(R.id.passwordField);
                        f.setText("");
                        
                        // Setup data store
                        DataStore ds = DataStore.instance();
                        
                        // restore sessions
                        JSONArray data = json.getJSONArray("my_videos");
                        // Each loop builds a fresh list from one array of JSON objects and hands
                        // it to the store; an empty array stores an empty list. The lists are set
                        // in order, so a JSONException partway leaves the earlier ones already
                        // replaced.
                        ArrayList<Video> videos = new ArrayList<Video>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Video v = new Video(obj);
                            videos.add(v);
                        }
                        ds.setMyVideos(videos);
                        
                        // restore channels
                        data = json.getJSONArray("my_channels");
                        ArrayList<Channel> myChannels = new ArrayList<Channel>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Channel channel = new Channel(obj);
                            myChannels.add(channel);
                        }
                        ds.setMyChannels(myChannels);
                        
                        // restore favourites
                        data = json.getJSONArray("my_favourites");
                        videos = new ArrayList<Video>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Video v = new Video(obj);
                            videos.add(v);
                        }
                        ds.setMyFavourites(videos);
                        
                        // restore history
                        data = json.getJSONArray("my_history");
                        videos = new ArrayList<Video>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Video v = new Video(obj);
                            videos.add(v);
                        }
                        ds.setMyHistory(videos);
                        
                        // restore playlists
                        data = json.getJSONArray("my_playlists");
                        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Playlist p = new Playlist(obj);
                            playlists.add(p);
                        }
                        ds.setMyPlaylists(playlists);
                        
                        // restore all channels
                        data = json.getJSONArray("all_channels");
                        ArrayList<Channel> channels = new ArrayList<Channel>();
                        for (int i=0; i<data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Channel channel = new Channel(obj);
                            channels.add(channel);
                        }
                        ds.setAllChannels(channels);
                        
                        // This activity is finished before the account screen starts, so going
                        // back from there does not return to the login form; the return skips the
                        // log line below.
                        finish();
                        Intent myAccountActivity = new Intent(LoginActivity.this, MyAccountActivity.class);
                        startActivity(myAccountActivity);
                        return;
                    } else {
                        JSONArray errors = json.getJSONArray("errors");
                        // Only the first server error is shown. An empty errors array ends in the
                        // catch, which shows the request-failed toast; a non-string entry throws a
                        // ClassCastException, which that catch does not take.
                        String errorMessage = (String) errors.get(0);
                        showAlertWithMessage(errorMessage);
                    }
                    
                } catch (JSONException e) {
                    onFailure(e, response);
                }
              
                // Reached when success is false and the alert was shown, or after a JSONException
                // was handed to onFailure.
                Log.i("onSuccess", response.toString());
            }
            
            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);

                final CharSequence title = LoginActivity.context.getString(R.string.error_request_failed);
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(LoginActivity.this, title, duration);
                toast.show();
            }

        });
    }
    
    
    /**
     * The single positive button has a listener that does nothing, so pressing it only closes the
     * dialog.
     */
    public void showAlertWithMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    
    
}
