/*
 * Keeps the locally stored manuals, videos, FAQ entries and cash-box registration documents in
 * step with a server, running as an Android IntentService on its worker thread. Each run first
 * seeds all four kinds from JSON lists and files bundled in the app's assets. It then fetches the
 * four server lists one after another, deletes stored records whose ids the server no longer
 * lists, and downloads files for new or renamed items into the app's external files directory.
 * Realm records hold each item's id, file name, URL, sort order and favourite mark, while the
 * files themselves sit on disk. Progress, success and failure go out as broadcasts with
 * ACTION_RESPONSE, and a failure also leaves a message in shared preferences.
 */
package ru.melvono.mtskassa_instruction;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.melvono.mtskassa_instruction.model.CashboxDocumentRealm;
import ru.melvono.mtskassa_instruction.model.FAQRealm;
import ru.melvono.mtskassa_instruction.model.FullResponse;
import ru.melvono.mtskassa_instruction.model.ManualRealm;
import ru.melvono.mtskassa_instruction.model.ResponseItem;
import ru.melvono.mtskassa_instruction.model.VideoRealm;

/**
 * Intents are handled one at a time on a single worker thread, so start calls made while a run is
 * in progress queue up and run afterwards, each repeating the whole sync.
 */
public class UpdateService extends IntentService {
    /**
     * Action of every broadcast this service sends; receivers filter on it and read
     * EXTRA_UPDATE_STATUS, plus EXTRA_PROGRESS for PROGRESS.
     */
    public static final String ACTION_RESPONSE = "ACTION_RESPONSE";
    /**
     * Total that itemPercent splits among all server items, so a complete run ends at about 100.
     */
    public static final int FULL_PERCENTS = 100;
    public static final String EXTRA_PROGRESS = "BUNDLE_SAVE_PROGRESS";
    public static final String EXTRA_UPDATE_STATUS = "EXTRA_UPDATE_STATUS";
    /**
     * Set true at the start of onHandleIntent and back to false in its finally block, so other
     * code in the same process can see whether a run is under way; it is a plain static field with
     * no locking.
     */
    public static Boolean isRunning = false;
    /**
     * Opened at the start of onHandleIntent and closed in its finally block; every helper uses it
     * on the worker thread.
     */
    private Realm realm;
    private Retrofit liteboxRetrofit;
    /**
     * Separate client with 600-second timeouts and connection retry, passed to the update methods
     * for file downloads, which can take far longer than the list calls.
     */
    private Retrofit downloaderRetrofit;
    /**
     * Running progress in percent, reset to zero each run and raised by itemPercent after each
     * manual, video, FAQ group or cash-box document.
     */
    private BigDecimal currentPercent;
    /**
     * Share of FULL_PERCENTS for one item, computed once per run from the four list sizes.
     */
    private BigDecimal itemPercent;

    /**
     * Queues a run; it returns at once and the sync happens later on the service's worker thread.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        context.startService(intent);
    }

    public UpdateService() {
        super("UpdateService");
    }

    /**
     * Sends a status broadcast with no progress text; used for ERROR and SUCCESS.
     */
    private void sendResponse(UpdateStatus updateStatus) {
        sendResponse(updateStatus, "");
    }

    /**
     * The status travels as its ordinal, which receivers turn back with UpdateStatus.getByOrdinal.
     */
    private void sendResponse(UpdateStatus updateStatus, String progress) {
        Intent intent = new Intent();
        intent.setAction(ACTION_RESPONSE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_UPDATE_STATUS, updateStatus.ordinal());

        // SUCCESS takes neither branch and carries only the status.
        switch (updateStatus) {
            case ERROR:
                // An error also stores the load_error text, which onHandleIntent clears at the
                // start of the next run, so the message outlives the broadcast.
                SharedPreferences sharedPreferences =
                        getSharedPreferences("MAIN_SHARED_PREFERENCE", Context.MODE_PRIVATE);
                sharedPreferences.edit()
                        .putString("MESSAGE_PREFERENCE", getString(R.string.load_error))
                        .apply();
                break;
            case PROGRESS:
                intent.putExtra(EXTRA_PROGRESS, progress);
                break;
        }
        sendBroadcast(intent);
    }

    /**
     * Deletes each stored manual whose id is missing from the server list, each in its own
     * transaction. When the list is empty, which also happens when the server answers with a code
     * other than 1, every stored manual is deleted.
     */
    private void removeUnusedManualsFromDB(List<ResponseItem> manualItems) throws Exception {

        RealmResults<ManualRealm> documentsRealm = realm.where(ManualRealm.class).findAll();
        if (documentsRealm != null) {
            // Counting down means that if the live results shrink after a deletion, the entries
            // not yet visited keep their positions.
            for (int i = documentsRealm.size() - 1; i >= 0; i--) {
                if (!containsManualRealm(documentsRealm.get(i), manualItems)) {
                    realm.beginTransaction();
                    documentsRealm.get(i).deleteFromRealm();
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * For each server manual, creates the record or refreshes its sort order, then replaces the
     * file when the stored file name differs from the server's, and afterwards adds one item's
     * share to progress. A download failure throws and ends the whole run as ERROR.
     */
    private void updateManuals(List<ResponseItem> manualItems, ServerApi downloaderApi) throws Exception {
        for (ResponseItem document : manualItems) {
            ManualRealm manualRealm = realm.where(ManualRealm.class).equalTo("id", document.id).findFirst();
            if (manualRealm == null) {
                // The file is fetched before the record is written, so a failed download leaves no
                // record pointing at a missing file.
                downloadFile(document.file.url, document.file.fileName, downloaderApi);
                manualRealm = document.toManualRealm();
                realm.beginTransaction();
                // insertOrUpdate stores a copy and leaves manualRealm unmanaged, so later changes
                // to it reach the database through a second insertOrUpdate.
                realm.insertOrUpdate(manualRealm);
                realm.commitTransaction();
            } else {
                // An existing record is a managed object, so its setter has to run inside a
                // transaction.
                realm.beginTransaction();
                manualRealm.setSort(document.file.sort);
                realm.insertOrUpdate(manualRealm);
                realm.commitTransaction();
            }

            // A changed file name means new content: the file is downloaded again and the
            // favourite mark is cleared.
            if (!manualRealm.getFileName().equals(document.file.fileName)) {
                downloadFile(document.file.url, document.file.fileName, downloaderApi);
                realm.beginTransaction();
                manualRealm.setFileName(document.file.fileName);
                manualRealm.setUrl(document.file.url);
                manualRealm.setFavorite(false);
                realm.insertOrUpdate(manualRealm);
                realm.commitTransaction();
            }
            currentPercent = currentPercent.add(itemPercent);
            // Progress text is the running total rounded to a whole number; with 7 items of 14.29
            // each, the third item sends 42.87, shown as 43.
            sendResponse(UpdateStatus.PROGRESS, currentPercent.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    /**
     * Same removal rule as for manuals, keyed by video id.
     */
    private void removeUnusedVideoFromDB(List<ResponseItem> videoItems) throws Exception {

        RealmResults<VideoRealm> videoItemsRealm = realm.where(VideoRealm.class).findAll();
        if (videoItemsRealm != null) {
            for (int i = videoItemsRealm.size() - 1; i >= 0; i--) {
                if (!containsVideoRealm(videoItemsRealm.get(i), videoItems)) {
                    realm.beginTransaction();
                    videoItemsRealm.get(i).deleteFromRealm();
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Same flow as updateManuals, but after each download it also writes a thumbnail and reads the
     * duration so the record stores both.
     */
    private void updateVideo(List<ResponseItem> videoItems, ServerApi downloaderApi) throws Exception {
        for (ResponseItem document : videoItems) {
            VideoRealm videoRealm = realm.where(VideoRealm.class).equalTo("id", document.id).findFirst();
            if (videoRealm == null) {
                downloadFile(document.file.url, document.file.fileName, downloaderApi);
                // Thumbnail and duration are read from the file on disk, so they must come after
                // the download.
                String thumbnailsName = saveVideoThumbnails(document.file.fileName);
                String durationVideo = getDurationVideo(document.file.fileName);
                videoRealm = document.toVideoRealm();
                realm.beginTransaction();
                videoRealm.setThumbnailsName(thumbnailsName);
                videoRealm.setDuration(durationVideo);
                realm.insertOrUpdate(videoRealm);
                realm.commitTransaction();
            } else {
                realm.beginTransaction();
                videoRealm.setSort(document.file.sort);
                realm.insertOrUpdate(videoRealm);
                realm.commitTransaction();
            }

            if (!videoRealm.getFileName().equals(document.file.fileName)) {
                downloadFile(document.file.url, document.file.fileName, downloaderApi);
                String thumbnailsName = saveVideoThumbnails(document.file.fileName);
                String durationVideo = getDurationVideo(document.file.fileName);
                realm.beginTransaction();
                videoRealm.setFileName(document.file.fileName);
                videoRealm.setUrl(document.file.url);
                videoRealm.setThumbnailsName(thumbnailsName);
                videoRealm.setDuration(durationVideo);
                videoRealm.setFavorite(false);
                realm.insertOrUpdate(videoRealm);
                realm.commitTransaction();
            }
            currentPercent = currentPercent.add(itemPercent);
            sendResponse(UpdateStatus.PROGRESS, currentPercent.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    /**
     * Reads the duration of a video in the external files directory and formats it as minutes and
     * seconds; 125000 ms gives 125000 / 60000 = 2 and 125 % 60 = 5, so "02:05". Any failure, such
     * as a missing file or absent metadata, returns an empty string and the record keeps that
     * empty duration.
     */
    private String getDurationVideo(String videoFileName) {
        String duration = "";
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(this,
                    Uri.fromFile(new File(getExternalFilesDir(null)
                            + File.separator + videoFileName)));
            String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            long timeInmillisec = Long.parseLong(time);
            // Counted from the length itself, so the time zone plays no part and an hour gives "60:00".
            duration = String.format(Locale.US, "%02d:%02d", timeInmillisec / 60000, timeInmillisec / 1000 % 60);
        } catch (Exception e) {
        }
        return duration;
    }

    /**
     * Saves a PNG frame in the external files directory and returns its file name, built by
     * replacing the last dot-separated part of the video name. createVideoThumbnail returns null
     * when no frame can be read; compress on null then throws, which the catch turns into an empty
     * name.
     */
    private String saveVideoThumbnails(String videoFileName) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(getExternalFilesDir(null) + File.separator + videoFileName, MediaStore.Video.Thumbnails.MINI_KIND);
        String[] strings = videoFileName.split("\\.");
        String extension = strings[strings.length - 1];
        String thumbnailsName = videoFileName.replace(extension, ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getExternalFilesDir(null) + File.separator + thumbnailsName);
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            thumbnailsName = "";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return thumbnailsName;
    }

    /**
     * Same removal rule as for manuals, keyed by FAQ id. The list holds groups, so the ids of
     * their entries are compared.
     */
    private void removeUnusedFAQFromDB(List<ResponseItem> faqGroups) throws Exception {
        // Flattens groups into their entries, so two groups of 3 and 2 entries give 5 ids to match
        // against.
        List<ResponseItem> faqItems = Stream.of(faqGroups).flatMap(group -> Stream.of(group.items)).toList();

        RealmResults<FAQRealm> documentsRealm = realm.where(FAQRealm.class).findAll();
        if (documentsRealm != null) {
            for (int i = documentsRealm.size() - 1; i >= 0; i--) {
                if (!containsFAQRealm(documentsRealm.get(i), faqItems)) {
                    realm.beginTransaction();
                    documentsRealm.get(i).deleteFromRealm();
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Same per-item flow as updateManuals over every entry of every group, also storing the
     * group's name on the record. Progress advances once per group, matching the group count used
     * for itemPercent.
     */
    private void updateFAQ(List<ResponseItem> faqGroups, ServerApi downloaderApi) throws Exception {
        for (ResponseItem faqGroup : faqGroups) {
            for (ResponseItem document : faqGroup.items) {
                FAQRealm faqRealm = realm.where(FAQRealm.class).equalTo("id", document.id).findFirst();
                if (faqRealm == null) {
                    downloadFile(document.file.url, document.file.fileName, downloaderApi);
                    faqRealm = document.toFAQRealm();
                    // The group name comes from the enclosing group, not from the entry.
                    faqRealm.setGroupName(faqGroup.name);
                    realm.beginTransaction();
                    realm.insertOrUpdate(faqRealm);
                    realm.commitTransaction();
                } else {
                    realm.beginTransaction();
                    faqRealm.setSort(document.file.sort);
                    realm.insertOrUpdate(faqRealm);
                    realm.commitTransaction();
                }

                if (!faqRealm.getFileName().equals(document.file.fileName)) {
                    downloadFile(document.file.url, document.file.fileName, downloaderApi);
                    realm.beginTransaction();
                    faqRealm.setFileName(document.file.fileName);
                    faqRealm.setUrl(document.file.url);
                    faqRealm.setFavorite(false);
                    // The group name is refreshed only on this path; a record whose file name is
                    // unchanged keeps the group name it already had.
                    faqRealm.setGroupName(faqGroup.name);
                    realm.insertOrUpdate(faqRealm);
                    realm.commitTransaction();
                }
            }
            currentPercent = currentPercent.add(itemPercent);
            sendResponse(UpdateStatus.PROGRESS, currentPercent.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    /**
     * Same removal rule as for manuals, keyed by cash-box document id.
     */
    private void removeUnusedCashboxDocumentsFromDB(List<ResponseItem> cashboxDocumentItems) throws Exception {

        RealmResults<CashboxDocumentRealm> documentsRealm = realm.where(CashboxDocumentRealm.class).findAll();
        if (documentsRealm != null) {
            for (int i = documentsRealm.size() - 1; i >= 0; i--) {
                if (!containsCashboxDocumentRealm(documentsRealm.get(i), cashboxDocumentItems)) {
                    realm.beginTransaction();
                    documentsRealm.get(i).deleteFromRealm();
                    realm.commitTransaction();
                }
            }
        }
    }

    /**
     * Same flow as updateManuals, applied to cash-box documents.
     */
    private void updateCashboxDocuments(List<ResponseItem> cashboxDocumentItems, ServerApi downloaderApi) throws Exception {
        for (ResponseItem document : cashboxDocumentItems) {
            CashboxDocumentRealm cashboxDocumentRealm = realm.where(CashboxDocumentRealm.class).equalTo("id", document.id).findFirst();
            if (cashboxDocumentRealm == null) {
                downloadFile(document.file.url, document.file.fileName, downloaderApi);
                cashboxDocumentRealm = document.toCashboxDocumentRealm();
                realm.beginTransaction();
                realm.insertOrUpdate(cashboxDocumentRealm);
                realm.commitTransaction();
            } else {
                realm.beginTransaction();
                cashboxDocumentRealm.setSort(document.file.sort);
                realm.insertOrUpdate(cashboxDocumentRealm);
                realm.commitTransaction();
            }

            if (!cashboxDocumentRealm.getFileName().equals(document.file.fileName)) {
                downloadFile(document.file.url, document.file.fileName, downloaderApi);
                realm.beginTransaction();
                cashboxDocumentRealm.setFileName(document.file.fileName);
                cashboxDocumentRealm.setUrl(document.file.url);
                cashboxDocumentRealm.setFavorite(false);
                realm.insertOrUpdate(cashboxDocumentRealm);
                realm.commitTransaction();
            }
            currentPercent = currentPercent.add(itemPercent);
            sendResponse(UpdateStatus.PROGRESS, currentPercent.setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        }
    }

    /**
     * Runs the whole sync: seeding from assets, four list requests, then a removal and an update
     * pass for each kind, ending with SUCCESS or ERROR. The finally block closes Realm and clears
     * isRunning on every path through the try, including the early returns.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        isRunning = true;
        SharedPreferences sharedPreferences =
                getSharedPreferences("MAIN_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        // Clears an earlier error message so it is not shown after this run succeeds.
        sharedPreferences.edit()
                .putString("MESSAGE_PREFERENCE", "")
                .apply();

        // Realm is initialised before getDefaultInstance; this instance is used on the worker
        // thread and closed in finally.
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        // List requests use the default client; both clients take the same base address from
        // resources.
        liteboxRetrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.set_address))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ServerApi liteboxApi = liteboxRetrofit.create(ServerApi.class);
        // Seconds, applied to connect, read and write alike.
        long timeout = 600;
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();

        downloaderRetrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.set_address))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        ServerApi downloaderApi = downloaderRetrofit.create(ServerApi.class);

        // Reset each run because the same service object can handle several queued intents.
        currentPercent = BigDecimal.ZERO;

        // Bundled content is written first, so the server passes below see those records and can
        // re-sort, replace or delete them.
        downloadInternalFilesFromAssets();

        List<ResponseItem> manualResponseItems = null;
        Response<FullResponse> manualResponse;

        List<ResponseItem> videoResponseItems = null;
        Response<FullResponse> videoResponse;

        List<ResponseItem> faqResponseItems = null;
        Response<FullResponse> faqResponse;

        List<ResponseItem> cashboxDocumentResponseItems = null;
        Response<FullResponse> cashboxDocumentResponse;

        try {

            // Calls run synchronously; a network failure throws into the catch, and a null body,
            // which Retrofit gives for a non-2xx reply, stops the run with ERROR. All four lists
            // are fetched before any server-driven database change.
            manualResponse = liteboxApi.getData(getString(R.string.method_name_documents), getString(R.string.device)).execute();
            FullResponse manualResponseBody = manualResponse.body();
            if (manualResponseBody == null) {
                sendResponse(UpdateStatus.ERROR);
                return;
            }

            // Only code 1 yields items; any other code leaves the list null, and it becomes empty
            // below.
            if (manualResponseBody.code == 1) {
                manualResponseItems = manualResponseBody.response.items;
            }

            videoResponse = liteboxApi.getData(getString(R.string.method_link_videos), getString(R.string.device)).execute();
            FullResponse videoResponseBody = videoResponse.body();
            if (videoResponseBody == null) {
                sendResponse(UpdateStatus.ERROR);
                return;
            }

            if (videoResponseBody.code == 1) {
                videoResponseItems = videoResponseBody.response.items;
            }

            //updating faq files
            faqResponse = liteboxApi.getData(getString(R.string.method_link_faq), getString(R.string.device)).execute();
            FullResponse faqResponseBody = faqResponse.body();
            if (faqResponseBody == null) {
                sendResponse(UpdateStatus.ERROR);
                return;
            }

            if (faqResponseBody.code == 1) {
                faqResponseItems = faqResponseBody.response.items;
            }

            //updating registration cashbox documents
            cashboxDocumentResponse = liteboxApi.getData(getString(R.string.method_link_registration_cash_box), getString(R.string.device)).execute();
            FullResponse cashboxDocumentResponseBody = cashboxDocumentResponse.body();
            if (cashboxDocumentResponseBody == null) {
                sendResponse(UpdateStatus.ERROR);
                return;
            }

            if (cashboxDocumentResponseBody.code == 1) {
                cashboxDocumentResponseItems = cashboxDocumentResponseBody.response.items;
            }

            // Null lists become empty so the size sum and the loops below need no null checks.
            if (manualResponseItems == null) {
                manualResponseItems = Collections.emptyList();
            }
            if (videoResponseItems == null) {
                videoResponseItems = Collections.emptyList();
            }
            if (faqResponseItems == null) {
                faqResponseItems = Collections.emptyList();
            }
            if (cashboxDocumentResponseItems == null) {
                cashboxDocumentResponseItems = Collections.emptyList();
            }

            // 100.00 divided by the item count keeps scale 2, so 7 items give 14.29 each and the
            // total ends at 100.03, shown as 100. FAQ counts groups here, matching updateFAQ. When
            // all four lists are empty the division by zero throws ArithmeticException and the run
            // ends with ERROR.
            itemPercent = new BigDecimal(FULL_PERCENTS).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .divide(new BigDecimal(manualResponseItems.size()
                                    + videoResponseItems.size()
                                    + faqResponseItems.size()
                                    + cashboxDocumentResponseItems.size())
                            , BigDecimal.ROUND_HALF_UP);

            // Each kind is pruned, then updated; an exception in any step skips the remaining
            // steps and reports ERROR, while changes already committed stay.
            removeUnusedManualsFromDB(manualResponseItems);
            updateManuals(manualResponseItems, downloaderApi);

            removeUnusedVideoFromDB(videoResponseItems);
            updateVideo(videoResponseItems, downloaderApi);

            removeUnusedFAQFromDB(faqResponseItems);
            updateFAQ(faqResponseItems, downloaderApi);

            removeUnusedCashboxDocumentsFromDB(cashboxDocumentResponseItems);
            updateCashboxDocuments(cashboxDocumentResponseItems, downloaderApi);

            sendResponse(UpdateStatus.SUCCESS);

        } catch (Exception e) {
            // Network, file and Realm errors all land here and end the run with ERROR.
            sendResponse(UpdateStatus.ERROR);
        } finally {
            realm.close();
            isRunning = false;
        }
    }

    /**
     * True when some server item has the record's id; a linear scan, so pruning costs records
     * times items comparisons, and an empty list gives false.
     */
    private boolean containsManualRealm(ManualRealm document, List<ResponseItem> manualItems) {
        boolean added = false;
        for (ResponseItem item : manualItems) {
            if (document.getId().equals(item.id)) {
                added = true;
                break;
            }
        }
        return added;
    }

    /**
     * Same id check as containsManualRealm, for videos.
     */
    private boolean containsVideoRealm(VideoRealm videoRealm, List<ResponseItem> videoItems) {
        boolean added = false;
        for (ResponseItem item : videoItems) {
            if (videoRealm.getId().equals(item.id)) {
                added = true;
                break;
            }
        }
        return added;
    }

    /**
     * Expects the flattened entry list built in removeUnusedFAQFromDB, not the groups.
     */
    private boolean containsFAQRealm(FAQRealm document, List<ResponseItem> faqItems) {
        boolean added = false;
        for (ResponseItem item : faqItems) {
            if (document.getId().equals(item.id)) {
                added = true;
                break;
            }
        }
        return added;
    }

    /**
     * Same id check as containsManualRealm, for cash-box documents.
     */
    private boolean containsCashboxDocumentRealm(CashboxDocumentRealm cashboxDocumentRealm, List<ResponseItem> cashboxDocumentItems) {
        boolean added = false;
        for (ResponseItem item : cashboxDocumentItems) {
            if (cashboxDocumentRealm.getId().equals(item.id)) {
                added = true;
                break;
            }
        }
        return added;
    }

    /**
     * Streams the response body into a file in the external files directory through a 4 KB buffer.
     * The file name is checked first, so a name leading outside that directory throws before
     * anything is written.
     */
    private void downloadFile(String downloadUrl, String fileName, ServerApi downloadService) throws Exception {
        // Runs synchronously on the worker thread with the long-timeout client.
        Response<ResponseBody> downloadResponse = downloadService.downloadFile(downloadUrl).execute();
        ResponseBody response = downloadResponse.body();

        File savingFile = resolveInFilesDir(fileName);

        byte[] buffer = new byte[4096];

        InputStream inputStream = response.byteStream();
        OutputStream outputStream = new FileOutputStream(savingFile);

        // The streams are closed even when reading or writing fails.
        try {
            while (true) {
                int read = inputStream.read(buffer);

                // read returns -1 at end of stream; otherwise the count read is written as is,
                // since a read may fill only part of the buffer.
                if (read == -1) {
                    break;
                }

                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Resolves the name under the external files directory and rejects it unless its canonical
     * path stays inside; "../x.pdf" resolves to the parent directory and throws IOException.
     */
    private File resolveInFilesDir(String fileName) throws IOException {
        File baseDir = new File(String.valueOf(getExternalFilesDir(null)));
        File file = new File(getExternalFilesDir(null) + File.separator + fileName);
        // The trailing separator makes the prefix test match whole directory names, so a sibling
        // whose name merely starts with the base name fails.
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * Seeds manuals, FAQ entries, videos and cash-box documents from four JSON lists in the
     * assets, with the same create, re-sort and rename rules as the server passes, but copying
     * files from assets instead of downloading. It neither deletes records nor reports progress.
     */
    private void downloadInternalFilesFromAssets() {
        FullResponse assetsFullResponse;
        List<ResponseItem> manualItems;

        assetsFullResponse =
                new Gson().fromJson(Utils.parseJson(getResources(), "manual.json"), FullResponse.class);

        manualItems = assetsFullResponse.response.items;

        for (ResponseItem item : manualItems) {
            ManualRealm manualRealm = realm.where(ManualRealm.class).equalTo("id", item.id).findFirst();
            if (manualRealm == null) {
                // For bundled items the url field names the asset to copy and fileName names the
                // target on disk.
                downloadFileFromAssets(item.file.url, item.file.fileName);
                manualRealm = item.toManualRealm();
                realm.beginTransaction();
                realm.insertOrUpdate(manualRealm);
                realm.commitTransaction();
            } else {
                realm.beginTransaction();
                manualRealm.setSort(item.file.sort);
                realm.insertOrUpdate(manualRealm);
                realm.commitTransaction();
            }

            if (!manualRealm.getFileName().equals(item.file.fileName)) {
                downloadFileFromAssets(item.file.url, item.file.fileName);
                realm.beginTransaction();
                manualRealm.setFileName(item.file.fileName);
                manualRealm.setUrl(item.file.url);
                manualRealm.setFavorite(false);
                realm.insertOrUpdate(manualRealm);
                realm.commitTransaction();
            }
        }

        assetsFullResponse =
                new Gson().fromJson(Utils.parseJson(getResources(), "faq.json"), FullResponse.class);

        List<ResponseItem> faqGroups = assetsFullResponse.response.items;
        for (ResponseItem faqGroup : faqGroups) {
            for (ResponseItem item : faqGroup.items) {
                // FAQ assets are grouped like the server list, so entries are walked inside each
                // group and take that group's name.
                FAQRealm faqRealm = realm.where(FAQRealm.class).equalTo("id", item.id).findFirst();
                if (faqRealm == null) {
                    downloadFileFromAssets(item.file.url, item.file.fileName);
                    faqRealm = item.toFAQRealm();
                    faqRealm.setGroupName(faqGroup.name);
                    realm.beginTransaction();
                    realm.insertOrUpdate(faqRealm);
                    realm.commitTransaction();
                } else {
                    realm.beginTransaction();
                    faqRealm.setSort(item.file.sort);
                    realm.insertOrUpdate(faqRealm);
                    realm.commitTransaction();
                }

                if (!faqRealm.getFileName().equals(item.file.fileName)) {
                    downloadFileFromAssets(item.file.url, item.file.fileName);
                    realm.beginTransaction();
                    faqRealm.setFileName(item.file.fileName);
                    faqRealm.setUrl(item.file.url);
                    faqRealm.setFavorite(false);
                    faqRealm.setGroupName(faqGroup.name);
                    realm.insertOrUpdate(faqRealm);
                    realm.commitTransaction();
                }
            }
        }

        assetsFullResponse =
                new Gson().fromJson(Utils.parseJson(getResources(), "video.json"), FullResponse.class);

        List<ResponseItem> videoItems = assetsFullResponse.response.items;

        for (ResponseItem item : videoItems) {
            VideoRealm videoRealm = realm.where(VideoRealm.class).equalTo("id", item.id).findFirst();
            if (videoRealm == null) {
                downloadFileFromAssets(item.file.url, item.file.fileName);
                // As in updateVideo, thumbnail and duration are read from the copied file.
                String thumbnailsName = saveVideoThumbnails(item.file.fileName);
                String durationVideo = getDurationVideo(item.file.fileName);
                videoRealm = item.toVideoRealm();
                realm.beginTransaction();
                videoRealm.setThumbnailsName(thumbnailsName);
                videoRealm.setDuration(durationVideo);
                realm.insertOrUpdate(videoRealm);
                realm.commitTransaction();
            } else {
                realm.beginTransaction();
                videoRealm.setSort(item.file.sort);
                realm.insertOrUpdate(videoRealm);
                realm.commitTransaction();
            }

            if (!videoRealm.getFileName().equals(item.file.fileName)) {
                downloadFileFromAssets(item.file.url, item.file.fileName);
                String thumbnailsName = saveVideoThumbnails(item.file.fileName);
                String durationVideo = getDurationVideo(item.file.fileName);
                realm.beginTransaction();
                videoRealm.setFileName(item.file.fileName);
                videoRealm.setUrl(item.file.url);
                videoRealm.setThumbnailsName(thumbnailsName);
                videoRealm.setDuration(durationVideo);
                videoRealm.setFavorite(false);
                realm.insertOrUpdate(videoRealm);
                realm.commitTransaction();
            }
        }

        assetsFullResponse =
                new Gson().fromJson(Utils.parseJson(getResources(), "registrationcashbox.json"), FullResponse.class);

        List<ResponseItem> cashDocumentItems = assetsFullResponse.response.items;

        for (ResponseItem item : cashDocumentItems) {
            CashboxDocumentRealm cashboxDocumentRealm = realm.where(CashboxDocumentRealm.class).equalTo("id", item.id).findFirst();
            if (cashboxDocumentRealm == null) {
                downloadFileFromAssets(item.file.url, item.file.fileName);
                cashboxDocumentRealm = item.toCashboxDocumentRealm();
                realm.beginTransaction();
                realm.insertOrUpdate(cashboxDocumentRealm);
                realm.commitTransaction();
            } else {
                realm.beginTransaction();
                cashboxDocumentRealm.setSort(item.file.sort);
                realm.insertOrUpdate(cashboxDocumentRealm);
                realm.commitTransaction();
            }

            if (!cashboxDocumentRealm.getFileName().equals(item.file.fileName)) {
                downloadFileFromAssets(item.file.url, item.file.fileName);
                realm.beginTransaction();
                cashboxDocumentRealm.setFileName(item.file.fileName);
                cashboxDocumentRealm.setUrl(item.file.url);
                cashboxDocumentRealm.setFavorite(false);
                realm.insertOrUpdate(cashboxDocumentRealm);
                realm.commitTransaction();
            }
        }
    }

    /**
     * Copies one asset into the external files directory through a 4 KB buffer; on an IOException
     * it shows a toast and returns normally, so the caller still writes the record.
     */
    private void downloadFileFromAssets(String fileName, String savingFileName) {

        AssetManager assetManager = getResources().getAssets();

        InputStream inputStream;
        OutputStream outputStream;

        File savingFile;

        try {
            inputStream = assetManager.open(fileName);

            savingFile = new File(getExternalFilesDir(null) + File.separator + savingFileName);
            outputStream = new FileOutputStream(savingFile);

            byte[] buffer = new byte[4096];

            while (true) {
                int read = inputStream.read(buffer);

                if (read == -1) {
                    break;
                }

                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();
            inputStream.close();
            outputStream.close();

        } catch (IOException e) {
            Toast.makeText(getApplication(), "Ошибка сохранения файлов", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Broadcasts carry the ordinal, so reordering these constants changes what receivers decode.
     */
    public enum UpdateStatus {
        ERROR,
        SUCCESS,
        PROGRESS;

        /**
         * Linear lookup by ordinal; an unknown value such as -1 maps to ERROR.
         */
        public static UpdateStatus getByOrdinal(int ordinal) {
            for (UpdateStatus v : values()) {
                if (v.ordinal() == ordinal) {
                    return v;
                }
            }
            return ERROR;
        }
    }

}
