/*
 * Callbacks CommentsView raises when an author's comment or the all-comments link is tapped.
 */
package com.zalvarex.android.Salomon.ui.views;

public interface CommentsViewDelegate {
    void commentLabelClicked(String userId);
    void allCommentsLabelClicked(int reportId);
}
