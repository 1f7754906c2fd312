/*
 * Home screen that opens the document, video, FAQ and registration screens and logs each choice as
 * an analytics event. Each handler first starts its target activity, using ListItemActivity with a
 * mode for documents and videos. It then sends an event with that section's category string and a
 * shared section action through the application's default tracker. onCreate itself logs an
 * app-start event that has an action but no category.
 */
package ru.melvono.mtskassa_instruction.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.melvono.mtskassa_instruction.MtsApplication;
import ru.melvono.mtskassa_instruction.R;
import ru.melvono.mtskassa_instruction.ui.faq.FAQListActivity;
import ru.melvono.mtskassa_instruction.ui.registration.RegistrationCashobxListActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View faqButton = findViewById(R.id.faq_button);
        // Only the FAQ button gets a listener in code. The other handlers take a View, the
        // signature an XML onClick attribute needs.
        faqButton.setOnClickListener(view -> onClickFAQ());

        // The cast fails unless the running Application is of this class.
        MtsApplication application = (MtsApplication) getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setAction(getString(R.string.action_app))
                .build());
    }

    /**
     * Opens the list screen in DOCUMENT mode, so it starts on the instruction tab, then logs the
     * instruction category.
     */
    public void onClickDocument(View view){
        ListItemActivity.start(this, ListItemActivity.Mode.DOCUMENT);

        MtsApplication application = (MtsApplication) getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.instruction_category))
                .setAction(getString(R.string.action_section))
                .build());
    }

    /**
     * Opens the list screen in VIDEO mode, then logs the video category.
     */
    public void onClickVideo(View view){
        ListItemActivity.start(this, ListItemActivity.Mode.VIDEO);

        MtsApplication application = (MtsApplication) getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.video_category))
                .setAction(getString(R.string.action_section))
                .build());
    }

    /**
     * Takes no View because it is called from the listener set in onCreate.
     */
    public void onClickFAQ() {
        startActivity(new Intent(this, FAQListActivity.class));

        MtsApplication application = (MtsApplication) getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.faq_category))
                .setAction(getString(R.string.action_section))
                .build());
    }

    /**
     * Starts the registration list and logs the registration category with the shared section
     * action.
     */
    public void OnClickRegistration(View view) {
        startActivity(new Intent(this, RegistrationCashobxListActivity.class));

        MtsApplication application = (MtsApplication) getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.registration_category))
                .setAction(getString(R.string.action_section))
                .build());
    }
}
