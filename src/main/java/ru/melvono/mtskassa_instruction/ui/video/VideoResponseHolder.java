/*
 * Binds one video row: its duration text, a thumbnail decoded from the app's external files
 * directory, and a click on the preview that passes the row's title, file or video value and
 * position to the fragment. timeFormat turns a YouTube duration string into colon-separated parts,
 * using getStringRepresentation to join the characters it collects.
 */
package ru.melvono.mtskassa_instruction.ui.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.melvono.mtskassa_instruction.R;
import ru.melvono.mtskassa_instruction.ui.BaseListFragment;
import ru.melvono.mtskassa_instruction.ui.ResponseAdapterItem;
import ru.melvono.mtskassa_instruction.ui.ResponseHolder;

public class VideoResponseHolder extends ResponseHolder {
    /**
     * A String.format template with one %s slot for a video id.
     */
    public static final String IMAGE_URL = "https://img.youtube.com/vi/%s/mqdefault.jpg";
    private RelativeLayout previewLayout;
    public YouTubePlayer player;
    private ImageView videoPreview;
    private String duration;
    private TextView durationTextView;

    public VideoResponseHolder(View itemView, BaseListFragment fragment) {
        super(itemView, fragment);
        videoPreview = itemView.findViewById(R.id.videoPreview);
        previewLayout = itemView.findViewById(R.id.previewLayout);
        durationTextView = itemView.findViewById(R.id.durationTextView);
    }


    @Override
    public void bind (final ResponseAdapterItem adapterItem, final int position, final int selectedItem) {
        super.bind(adapterItem, position, selectedItem);
        // The thumbnail file is named by the item and sits under the app's external files
        // directory; decodeFile returns null when the file cannot be decoded, which leaves the
        // image view empty.
        String filepath = fragment.getActivity().getExternalFilesDir(null) + File.separator + adapterItem.getThumbnailsName();
        durationTextView.setText(adapterItem.getDuration());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        videoPreview.setImageBitmap(bitmap);
        // The title is read from the text view when the click happens, not from the item.
        previewLayout.setOnClickListener(view -> fragment.onItemClick(titleTextView.getText().toString(), fileOrVideo, position));
    }

    private static String getStringRepresentation(List<Character> list)
    {
        // Sized to the list so appending never has to grow the buffer.
        StringBuilder builder = new StringBuilder(list.size());
        for(Character ch: list)
        {
            builder.append(ch);
        }
        return builder.toString();
    }

    // Converts a YouTube duration such as "PT1H2M3S" into "1:2:3"
    private static String timeFormat(String youtubeDuration) {
        youtubeDuration = youtubeDuration.replace("PT", "");
        String h = "";
        String m = "";
        String s = "";
        // Each pass collects the characters before the next H, M or S and stores them under that
        // unit; the loop's own increment then steps past the unit letter.
        for (int i = 0; i < youtubeDuration.length(); i++) {
            List<Character> elements = new ArrayList<Character>();
            while ((i < youtubeDuration.length()) && (youtubeDuration.charAt(i) != 'H') && (youtubeDuration.charAt(i) != 'M') && (youtubeDuration.charAt(i) != 'S'))
                elements.add(youtubeDuration.charAt(i++));
            // A trailing run with no unit letter reaches the end of the string here and is
            // dropped.
            if (i < youtubeDuration.length()) {
                String str = getStringRepresentation(elements);
                switch (youtubeDuration.charAt(i)) {
                    case 'H':
                        h = str;
                        break;
                    case 'M':
                        m = str;
                        break;
                    case 'S':
                        s = str;
                        break;
                }
            }
        }
        // Missing hours or minutes are left out and missing seconds become "00": "PT4M" gives
        // "4:00", and "PT45S" gives "45".
        String result = "";
        if (!h.isEmpty())
            result += h +":";
        if (!m.isEmpty())
            result += m + ":";

        if (!s.isEmpty())
        result += s;
        else result += "00";

        return result;
    }
}
