/*
 * Sends Gemius audience hits for two measurement identifiers, one per method, and catches any
 * exception so that tracking cannot interrupt the caller. Each method turns SDK logging off,
 * writes the hit collector host and its own script identifier through static AudienceConfig
 * setters, then sends an AudienceEvent built from the stored context. Because both methods change
 * the same static settings, each one sets its identifier again before every send.
 */
package com.belroto.partnertaylankayaofficial.utils.analytics;

import android.content.Context;

import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.belroto.core.dblib.LocalStorage;

import org.acra.ACRA;

public class Gemius {

    LocalStorage localStorage;
    Context context;

    public Gemius(LocalStorage localStorage, Context context){
        this.localStorage = localStorage;
        this.context = context;
    }

    public void sendGemiusMainTrack(){
        try {
            if(Config.isLoggingEnabled())
                Config.setLoggingEnabled(false);
            AudienceConfig.setHitCollectorHost("http://gatr.hit.gemius.pl");
            AudienceConfig.setScriptIdentifier("zabq9udH488an.FvbgWU3pew.BjI4HAGClfdOoDwq9..k7");

            AudienceEvent audienceEvent = new AudienceEvent(context);
            audienceEvent.sendEvent();
        }catch (Exception e){
            // The setting defaults to empty, so a caught exception is dropped silently unless
            // exactly all is stored under this key.
            if(!localStorage.getString("settings.crashReporting.url", "").equals("")){
                if(localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }
        }
    }

    public void sendGemiusSecondTrack(){
        try {
            if (Config.isLoggingEnabled())
                Config.setLoggingEnabled(false);
            AudienceConfig.setHitCollectorHost("http://gatr.hit.gemius.pl");
            AudienceConfig.setScriptIdentifier("d11Kto_Y81.uOoGgEcx0OOUVrrHFpZt6uYZ.pfPazZz.P7");

            AudienceEvent audienceEvent = new AudienceEvent(context);
            audienceEvent.sendEvent();
        }catch (Exception e){
            if(!localStorage.getString("settings.crashReporting.url", "").equals("")){
                if(localStorage.getString("settings.crashReporting.url", "").equals("all"))
                    ACRA.getErrorReporter().handleException(e);
            }
        }
    }

}
