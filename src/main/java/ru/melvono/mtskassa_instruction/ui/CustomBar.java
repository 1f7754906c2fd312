/*
 * Contract for a bar that highlights its instruction or video-lesson button.
 */
package ru.melvono.mtskassa_instruction.ui;

public interface CustomBar {
    void setActiveInstructionButton();
    void setActiveVideoLessonButton();
}
