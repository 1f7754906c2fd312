/*
 * Renders every page of a PDF with the platform PdfRenderer and stacks the images in a
 * LinearLayout. There are two start methods. The fragment one adds a list position and starts for
 * a result with request code 1; the context one just starts the screen. On back, from the toolbar
 * arrow or the system key, it sets RESULT_OK with the position it received, or 0 if none was sent,
 * then finishes.
 */
package ru.melvono.mtskassa_instruction.ui.pdf_viewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import ru.melvono.mtskassa_instruction.R;

/**
 * Shows the pages of a PDF file from the app's external files dir under its title. Leaving it
 * returns the list position it was started with as "POSITION".
 */
public class PDFViewerExtendedActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_FILE_NAME = "EXTRA_FILE_NAME";
    public static final String EXTRA_POSITION = "POSITION";
    private static final int REQUEST_CODE = 1;

    /**
     * Started for a result, so the list can highlight the row that was opened.
     */
    public static void start(Fragment fragment, String title, String fileName, int position) {
        Intent intent = createIntent(fragment.getActivity(), title, fileName);
        intent.putExtra(EXTRA_POSITION, position);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void start(Context context, String title, String fileName) {
        context.startActivity(createIntent(context, title, fileName));
    }

    private static Intent createIntent(Context context, String title, String fileName) {
        Intent intent = new Intent(context, PDFViewerExtendedActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FILE_NAME, fileName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_backbutton);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        // The file name is resolved against getExternalFilesDir(null), so only files saved there
        // can be shown. A missing file fails in ParcelFileDescriptor.open with an IOException and
        // ends in the error toast.
        showPages(new File(getExternalFilesDir(null), getIntent().getStringExtra(EXTRA_FILE_NAME)));
    }

    /**
     * Renders each page into an image at the page's own size. A file that can't be read shows a
     * toast and no pages.
     */
    private void showPages(File file) {
        LinearLayout pages = findViewById(R.id.pages);
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Page sizes are in points and are used here as pixels. setAdjustViewBounds below
                // lets the ImageView scale the bitmap while keeping its ratio.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                // Rendering draws over the bitmap's existing pixels, and a new ARGB_8888 bitmap is
                // transparent. The white fill gives pages that have no background of their own a
                // white one.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Each page must be closed before the next openPage call, because PdfRenderer
                // allows only one open page at a time.
                page.close();

                ImageView pageView = new ImageView(this);
                pageView.setAdjustViewBounds(true);
                pageView.setImageBitmap(bitmap);
                pages.addView(pageView);
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.file_open_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // getIntExtra falls back to 0 when the context start was used, so such callers still get
        // RESULT_OK with position 0.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_POSITION, getIntent().getIntExtra(EXTRA_POSITION, 0)));
        finish();
    }
}
