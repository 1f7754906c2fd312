/*
 * Realm model for one registration document, built from a list item by ResponseItem. The
 * constructor sets every field except isFavorite, which starts false. The registration screen
 * queries these rows by "sort" and reads name and fileName to open the file.
 */
package ru.melvono.mtskassa_instruction.model;

import io.realm.RealmObject;

/**
 * A stored document for registering a cashbox.
 */
public class CashboxDocumentRealm extends RealmObject {

    private String id;
    private String name;
    private String url;
    private String fileName;
    private int sort;
    private boolean isFavorite;

    public CashboxDocumentRealm(String id, String name, String url, String fileName, int sort) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.fileName = fileName;
        this.sort = sort;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }
}
