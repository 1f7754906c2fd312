/*
 * Holds two helpers: one reads a bundled asset into a string, and the other builds the FAQ
 * screen's groups from stored FAQRealm rows. The grouping keeps keys in insertion order, so the
 * group list follows the entries' sort order rather than the group names.
 */
package ru.melvono.mtskassa_instruction;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import io.realm.Realm;

import ru.melvono.mtskassa_instruction.model.FAQRealm;
import ru.melvono.mtskassa_instruction.ui.faq.ItemChild;
import ru.melvono.mtskassa_instruction.ui.faq.ItemGroup;

public class Utils {

    /**
     * Reads an asset as UTF-8 text, or returns null if it can't be read.
     */
    public static String parseJson(Resources resources, String name) {
        try (InputStream inputStream = resources.getAssets().open(name)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks. read returns -1 only at end of stream, and only each
            // chunk's read count is written, so a short final read adds no stale bytes.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Groups the stored FAQ entries by group name. Entries keep "sort" order, and each group comes
     * where its first entry does.
     */
    public static ArrayList<ItemGroup> getFaqGroups(Realm realm) {
        // A LinkedHashMap keeps keys in the order they were first added. With entries sorted as
        // B(1), A(2), B(3), the groups come out B then A, and B holds both of its entries.
        Map<String, ArrayList<ItemChild>> children = new LinkedHashMap<>();
        for (FAQRealm faqRealm : realm.where(FAQRealm.class).findAllSorted("sort")) {
            if (!children.containsKey(faqRealm.getGroupName())) {
                children.put(faqRealm.getGroupName(), new ArrayList<>());
            }
            children.get(faqRealm.getGroupName()).add(new ItemChild(faqRealm.getName(), faqRealm.getFileName()));
        }
        ArrayList<ItemGroup> groups = new ArrayList<>();
        for (Map.Entry<String, ArrayList<ItemChild>> entry : children.entrySet()) {
            groups.add(new ItemGroup(entry.getKey(), entry.getValue()));
        }
        return groups;
    }
}
