/*
 * A bottom bar view that inflates a layout holding an active view and an inactive view for each of
 * three buttons: instruction, video lesson and favorite. Each setActive method makes the active
 * view of one button visible and the inactive views of the other two visible, and sets every
 * counterpart to GONE. After any call, exactly one button looks active.
 */
package ru.melvono.mtskassa_instruction.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import ru.melvono.mtskassa_instruction.R;

public class CustomBottomBar extends RelativeLayout implements CustomBar {

    /**
     * Each pair refers to two views of the inflated layout. After any setActive call, one view of
     * each pair is visible and the other is GONE.
     */
    View activeButtonInstruction;
    View inactiveButtonInstruction;
    View activeButtonVideolesson;
    View inactiveButtonVideolesson;
    View activeButtonFavorite;
    View inactiveButtonFavorite;

    public CustomBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // inflate attaches the layout to this bar, so the lookups below find its child views.
        // Until a setActive method runs, the visibilities are those the layout declares.
        View rootView = inflate(context, R.layout.bar_bottom_custom, this);

        activeButtonInstruction = rootView.findViewById(R.id.active_instruction_button);
        inactiveButtonInstruction = rootView.findViewById(R.id.inactive_instruction_button);
        activeButtonVideolesson = rootView.findViewById(R.id.active_videolesson_button);
        inactiveButtonVideolesson = rootView.findViewById(R.id.inactive_videolesson_button);
        activeButtonFavorite = rootView.findViewById(R.id.active_favorite_button);
        inactiveButtonFavorite = rootView.findViewById(R.id.inactive_favorite_button);
    }

    /**
     * Instruction becomes active, while video lesson and favorite show their inactive views.
     */
    public void setActiveInstructionButton(){
        activeButtonInstruction.setVisibility(VISIBLE);
        inactiveButtonInstruction.setVisibility(GONE);
        activeButtonVideolesson.setVisibility(GONE);
        inactiveButtonVideolesson.setVisibility(VISIBLE);
        activeButtonFavorite.setVisibility(GONE);
        inactiveButtonFavorite.setVisibility(VISIBLE);
    }

    /**
     * Video lesson becomes active; the other two buttons show their inactive views.
     */
    public void setActiveVideoLessonButton(){
        activeButtonInstruction.setVisibility(GONE);
        inactiveButtonInstruction.setVisibility(VISIBLE);
        activeButtonVideolesson.setVisibility(VISIBLE);
        inactiveButtonVideolesson.setVisibility(GONE);
        activeButtonFavorite.setVisibility(GONE);
        inactiveButtonFavorite.setVisibility(VISIBLE);
    }

    /**
     * This method is not part of CustomBar, so callers need the concrete CustomBottomBar type to
     * use it.
     */
    public void setActiveFavoriteButton(){
        activeButtonInstruction.setVisibility(GONE);
        inactiveButtonInstruction.setVisibility(VISIBLE);
        activeButtonVideolesson.setVisibility(GONE);
        inactiveButtonVideolesson.setVisibility(VISIBLE);
        activeButtonFavorite.setVisibility(VISIBLE);
        inactiveButtonFavorite.setVisibility(GONE);
    }
}
