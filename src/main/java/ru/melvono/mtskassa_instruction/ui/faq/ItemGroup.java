/*
 * Holds one FAQ section title with its entries; the search builds new instances holding only the
 * matching entries.
 */
package ru.melvono.mtskassa_instruction.ui.faq;

import java.util.ArrayList;

public class ItemGroup {

    public String title;
    ArrayList<ItemChild> children;

    public ItemGroup(String title, ArrayList<ItemChild> children) {
        this.title = title;
        this.children = children;
    }
}
