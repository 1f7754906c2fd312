/*
 * Shows a splash screen with a progress bar while UpdateService runs, then opens MainActivity.
 * onCreate tints the bar, restores the saved percentage, registers a receiver for the service's
 * response broadcasts and starts the service. The receiver updates the percentage on PROGRESS
 * broadcasts. On SUCCESS or ERROR it switches to MainActivity after a short delay. The percentage
 * is kept as a string and saved across recreation through onSaveInstanceState.
 */
package ru.melvono.mtskassa_instruction.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import ru.melvono.mtskassa_instruction.R;
import ru.melvono.mtskassa_instruction.UpdateService;

public class SplashScreenActivity extends Activity {

    /**
     * Percentage as text, taken from the service's progress extra. updateProgressBar parses it
     * with Integer.valueOf, so it must hold a whole number such as "42".
     */
    private String progressPercent = "0";
    private ProgressBar progressBar;
    private TextView progressBarText;
    private UpdateDocumentReceiver updateDocumentReceiver;
    private Context context = this;
    public static final int MAX_PROGRESS_BAR = 100;
    public static final String PROGRESS_BAR_TEXT = "Загрузка";
    public static final String BUNDLE_SAVE_PROGRESS = "BUNDLE_SAVE_PROGRESS";
    public static final String MAIN_SHARED_PREFERENCE = "MAIN_SHARED_PREFERENCE";
    public static final String MESSAGE_PREFERENCE = "MESSAGE_PREFERENCE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        progressBar = findViewById(R.id.progressBar);
        progressBarText = findViewById(R.id.progressBarText);

        // mutate gives this bar its own drawable state, so the white filter does not tint other
        // views that share the same drawable.
        Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
        progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setMax(MAX_PROGRESS_BAR);

        String version = "2.9 _ 23.01.2019";
        TextView versionBuild = findViewById(R.id.version_build);
        versionBuild.setText(getString(R.string.version) + " " + version);

        // Restores the percentage after recreation, such as a rotation, so the bar does not drop
        // back to 0.
        if (savedInstanceState != null) {
            progressPercent = savedInstanceState.getString(BUNDLE_SAVE_PROGRESS);
        }
        updateProgressBar();
        // The receiver is registered before the service is started, so broadcasts sent as soon as
        // the service begins are not missed.
        registerReceiver();
        UpdateService.start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver this instance registered in onCreate; a recreated activity
        // registers a new one of its own.
        unregisterReceiver(updateDocumentReceiver);
    }

    private void updateProgressBar() {
        // With progressPercent "42", the text is PROGRESS_BAR_TEXT followed by " 42%", and the bar
        // shows 42 of MAX_PROGRESS_BAR (100).
        progressBarText.setText(PROGRESS_BAR_TEXT + " " + progressPercent + "%");
        progressBar.setProgress(Integer.valueOf(progressPercent));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_SAVE_PROGRESS, progressPercent);
    }

    private void registerReceiver() {
        updateDocumentReceiver = new UpdateDocumentReceiver();
        IntentFilter intentFilter = new IntentFilter(UpdateService.ACTION_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(updateDocumentReceiver, intentFilter);
    }

    /**
     * Shows a stored message once as a toast, then overwrites it with an empty string so it is not
     * shown again. An empty stored value shows nothing.
     */
    private void checkMessage() {
        SharedPreferences pref = getSharedPreferences(MAIN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        String message = pref.getString(MESSAGE_PREFERENCE, "");
        if (!message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        pref.edit().putString(MESSAGE_PREFERENCE, "").apply();
    }

    public class UpdateDocumentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra falls back to ERROR's ordinal, so a broadcast without a
            // status is handled as an error and still leads on to MainActivity.
            UpdateService.UpdateStatus updateStatus = UpdateService.UpdateStatus.getByOrdinal(intent.getIntExtra(
                    UpdateService.EXTRA_UPDATE_STATUS,
                    UpdateService.UpdateStatus.ERROR.ordinal()
            ));
            // SUCCESS has no case here and only triggers the switch below. ERROR shows its toast
            // and then also switches.
            switch (updateStatus) {
                case ERROR:
                    Toast.makeText(SplashScreenActivity.this.context, R.string.load_error, Toast.LENGTH_SHORT).show();
                    break;
                case PROGRESS:
                    progressPercent = intent.getStringExtra(UpdateService.EXTRA_PROGRESS);
                    updateProgressBar();
                    break;
            }
            if (updateStatus == UpdateService.UpdateStatus.SUCCESS || updateStatus == UpdateService.UpdateStatus.ERROR) {
                // The TimerTask runs on the Timer's own thread after 500 ms, not on the main
                // thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Here context is onReceive's parameter, which hides the activity's field
                        // of the same name.
                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                        // Ends the timer's thread once its one task has run.
                        timer.cancel();
                    }
                }, 500);
            }
        }
    }
}
