/*
 * Document row holder whose whole row is clickable. A click sends the shown title, plus the file
 * name and position saved by bind, to the fragment's onItemClick.
 */
package ru.melvono.mtskassa_instruction.ui.document;

import android.view.View;

import ru.melvono.mtskassa_instruction.ui.BaseListFragment;
import ru.melvono.mtskassa_instruction.ui.ResponseHolder;

public class DocumentResponseHolder extends ResponseHolder {

    public DocumentResponseHolder(View itemView, BaseListFragment fragment) {
        super(itemView, fragment);
        itemView.setOnClickListener(view -> {
            fragment.onItemClick(titleTextView.getText().toString(), fileOrVideo, position);
        });
    }
}
