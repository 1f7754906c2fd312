/*
 * Plays one video with the platform VideoView, with a MediaController for play, pause and seeking.
 * The start method puts the title and file name in the intent. onCreate reads both back, sets the
 * toolbar title and starts playback at once. The toolbar's up arrow goes back like the system key.
 */
package ru.melvono.mtskassa_instruction.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import ru.melvono.mtskassa_instruction.R;

/**
 * Plays a video file from the app's external files dir under its title.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";

    public static void start(Fragment fragment, String title, String fileName) {
        Intent intent = new Intent(fragment.getActivity(), VideoPlayerActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        fragment.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_backbutton);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // The path is the external files dir joined with the file name, so the file must already
        // be saved there under that exact name.
        videoView.setVideoPath(getExternalFilesDir(null) + File.separator + getIntent().getStringExtra(EXTRA_FILE_NAME));
        videoView.start();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
