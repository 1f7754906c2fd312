package ru.melvono.mtskassa_instruction.model;

import java.util.List;

/**
 * One list item. An FAQ group has a name and items, its entries, instead of a file.
 */
public class ResponseItem {

    public String id;
    public String name;
    public FileInfo file;
    public List<ResponseItem> items;

    public static class FileInfo {
        /**
         * Server items: the path to download, relative to the server address. Asset items: the
         * asset to copy.
         */
        public String url;
        public String fileName;
        public int sort;
    }

    public ManualRealm toManualRealm() {
        return new ManualRealm(id, name, file.url, file.fileName, file.sort);
    }

    public VideoRealm toVideoRealm() {
        return new VideoRealm(id, name, file.url, file.fileName, file.sort);
    }

    public FAQRealm toFAQRealm() {
        return new FAQRealm(id, name, file.url, file.fileName, file.sort);
    }

    public CashboxDocumentRealm toCashboxDocumentRealm() {
        return new CashboxDocumentRealm(id, name, file.url, file.fileName, file.sort);
    }
}
