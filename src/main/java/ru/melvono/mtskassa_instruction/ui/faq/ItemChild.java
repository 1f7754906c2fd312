/*
 * Holds one FAQ entry: the title shown and searched in the list, plus its file name.
 */
package ru.melvono.mtskassa_instruction.ui.faq;

public class ItemChild {

    public String title;
    public String fileName;

    public  ItemChild (String title, String fileName) {
        this.title = title;
        this.fileName = fileName;
    }
}
