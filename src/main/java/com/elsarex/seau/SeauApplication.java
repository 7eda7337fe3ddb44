package com.elsarex.seau;

import android.app.Application;

import com.parse.Parse;

public class SeauApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // the backend: the Parse Server named by the settings in strings.xml
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
