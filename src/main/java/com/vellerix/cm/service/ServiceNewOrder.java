/*
 * Speaks the English phrase "you have a new order" through TextToSpeech. onCreate starts the
 * engine, whose onInit speaks the phrase once setup succeeds; each onBind queues the phrase again,
 * and onDestroy shuts the engine down. onCreate must run first because it is where tts gets
 * assigned.
 */
package com.vellerix.cm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class ServiceNewOrder extends Service {
    private TextToSpeech tts;
    private String      tag = "ServiceNewOrder";

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(tag, "onBind");
        tts.speak("you have a new order", TextToSpeech.QUEUE_ADD, null);
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "onCreate");
        // Engine setup is asynchronous: onInit runs later with the status, and nothing is spoken
        // if setup fails.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.i(tag, "TextToSpeech--onInit");
                if (status == TextToSpeech.SUCCESS) {
                    Log.i(tag, "TextToSpeech--status == TextToSpeech.SUCCESS");
                    int result = tts.setLanguage(Locale.ENGLISH);
                    // An unsupported language is only logged; speaking is still attempted.
                    if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE
                            && result != TextToSpeech.LANG_AVAILABLE) {
                        Log.i(tag, "TTS暂时不支持这种语言的朗读");
                    }
                    tts.speak("you have a new order", TextToSpeech.QUEUE_ADD, null);
                }
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(tag, "onDestroy");
        tts.shutdown();
    }
}
