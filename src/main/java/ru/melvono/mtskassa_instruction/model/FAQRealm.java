/*
 * Realm model for one FAQ entry. The constructor fills only the fields a list item carries, so
 * groupName stays null until setGroupName is called. Code that stores entries must set it for
 * Utils.getFaqGroups to list them under a title.
 */
package ru.melvono.mtskassa_instruction.model;

import io.realm.RealmObject;

/**
 * A stored FAQ entry; groupName is the title of the group it is listed under.
 */
public class FAQRealm extends RealmObject {

    private String id;
    private String name;
    private String url;
    private String fileName;
    private int sort;
    private boolean isFavorite;
    /**
     * Entries whose groupName strings are equal end up in one group, because Utils.getFaqGroups
     * uses this value as a map key.
     */
    private String groupName;

    public FAQRealm(String id, String name, String url, String fileName, int sort) {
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

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getGroupName() {
        return groupName;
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

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
