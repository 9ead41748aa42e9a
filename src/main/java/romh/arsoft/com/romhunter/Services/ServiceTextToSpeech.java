package romh.arsoft.com.romhunter.Services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import java.util.Locale;

/**
 * Speaks the "speechText" extra. The service stops itself 20 s after the engine reports init.
 */
public class ServiceTextToSpeech extends JobIntentService implements TextToSpeech.OnInitListener{

    public static final int JOB_ID = 1;
    private volatile TextToSpeech tts;
    private Handler handler;
    Context context = null;
    private volatile boolean ready = false;
    public String speechText = "";

    public static void enqueueSpeech(Context context, final Intent intent) {

        Log.d("ServiceTextToSpeech","enqueueWork");
        enqueueWork(context, ServiceTextToSpeech.class, JOB_ID, intent);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {

        Log.d("ServiceTextToSpeech","onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("ServiceTextToSpeech","onHandleWork");
        // getExtras() returns null for an intent without extras, and then this line throws.
        speechText = (String) intent.getExtras().get("speechText");
        handler.removeCallbacksAndMessages(null);
        // Blocks the job thread until onInit reports the engine's answer, keeping the job alive.
        while(!ready) {
            try {
                Thread.sleep(1000);
            } catch(InterruptedException e){}
        }
        // Each request speaks its own text. The four-argument speak exists only from API 21; below
        // that nothing is spoken. "1" is the utterance id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("ServiceTextToSpeech","speak:"+speechText);
            tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, "1");
        }
        // Waits on the job thread, giving the engine a second to start, until the utterance ends,
        // so the service is not destroyed mid-sentence.
        do {
            try {
                Thread.sleep(1000);
            } catch(InterruptedException e){}
        } while(tts.isSpeaking());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ServiceTextToSpeech","onCreate");
        tts = new TextToSpeech(this,this);
        handler = new Handler();
    }


    @Override
    public void onInit(int status) {
        Log.d("ServiceTextToSpeech","onInit");

        if(status != TextToSpeech.ERROR) {
            tts.setLanguage(Locale.US);
        }

        if (status == TextToSpeech.SUCCESS) {

            tts.setSpeechRate(0.85F);
        }
        // ready lets onHandleWork go on once the engine has answered; after a failed init its
        // speak call returns an error and the job ends instead of waiting forever.
        ready = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }

        }, 20000);

    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            // onHandleWork has already waited for its utterance to end.
            tts.stop();
            tts.shutdown();
            super.onDestroy();
        }
    }
}
