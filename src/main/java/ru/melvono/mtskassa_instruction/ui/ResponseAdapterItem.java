/*
 * Plain row model shared by the document, video and FAQ lists, with converters that copy Realm
 * model objects into detached items. Each converter builds a new ArrayList in input order, one
 * item per model, and an empty input gives an empty list. The converters differ in what they fill.
 * Documents take their mode from the caller. Videos always get VIDEO plus a duration and a
 * thumbnail name. FAQ items leave the mode, duration and thumbnail name null.
 */
package ru.melvono.mtskassa_instruction.ui;

import java.util.ArrayList;
import java.util.List;

import ru.melvono.mtskassa_instruction.model.FAQRealm;
import ru.melvono.mtskassa_instruction.model.ManualRealm;
import ru.melvono.mtskassa_instruction.model.VideoRealm;

public class ResponseAdapterItem {

    private String id;
    private String name;
    private String fileName;
    private boolean isFavorite;
    /**
     * Tells which list a row belongs to; it stays null for FAQ items.
     */
    private ListItemActivity.Mode mode;
    /**
     * Set only by the video converter, together with thumbnailsName.
     */
    private String duration;
    private String thumbnailsName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public ListItemActivity.Mode getMode() {
        return mode;
    }

    public void setMode(ListItemActivity.Mode mode) {
        this.mode = mode;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getThumbnailsName() {
        return thumbnailsName;
    }

    public void setThumbnailsName(String thumbnailsName) {
        this.thumbnailsName = thumbnailsName;
    }

    /**
     * The mode parameter lets the caller tag document rows with any mode, such as DOCUMENT or
     * FAVORITE. Values are read once, so items keep the fields as they were at conversion.
     */
    public static List<ResponseAdapterItem> fromDocumentRealmList(List<ManualRealm> manualRealmList,
                                                                  ListItemActivity.Mode mode) {
        List<ResponseAdapterItem> list = new ArrayList<>();
        for (ManualRealm manualRealm : manualRealmList) {
            ResponseAdapterItem item = new ResponseAdapterItem();
            item.setName(manualRealm.getName());
            item.setId(manualRealm.getId());
            item.setFileName(manualRealm.getFileName());
            item.setFavorite(manualRealm.isFavorite());
            item.setMode(mode);
            list.add(item);
        }
        return list;
    }

    /**
     * The mode is fixed to VIDEO here, and the duration and thumbnail name are copied as well.
     */
    public static List<ResponseAdapterItem> fromVideoItemRealmList(List<VideoRealm> videoRealmList) {

        List<ResponseAdapterItem> list = new ArrayList<>();

        for (VideoRealm videoRealm : videoRealmList) {
            ResponseAdapterItem item = new ResponseAdapterItem();
            item.setName(videoRealm.getName());
            item.setId(videoRealm.getId());
            item.setFileName(videoRealm.getFileName());
            item.setFavorite(videoRealm.isFavorite());
            item.setMode(ListItemActivity.Mode.VIDEO);
            item.setDuration(videoRealm.getDuration());
            item.setThumbnailsName(videoRealm.getThumbnailsName());
            list.add(item);
        }

        return list;
    }

    /**
     * Only name, id, file name and the favorite flag are copied.
     */
    public static List<ResponseAdapterItem> fromFaqItemRealmList(List<FAQRealm> faqRealmList) {
        List<ResponseAdapterItem> list = new ArrayList<>();
        for (FAQRealm faqRealm : faqRealmList) {
            ResponseAdapterItem item = new ResponseAdapterItem();
            item.setName(faqRealm.getName());
            item.setId(faqRealm.getId());
            item.setFileName(faqRealm.getFileName());
            item.setFavorite(faqRealm.isFavorite());
            list.add(item);
        }
        return list;
    }
}
