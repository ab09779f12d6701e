/*
 * Callback that receives the user id of an avatar tapped in LikesView.
 */
package com.zalvarex.android.Salomon.ui.views;

public interface LikesViewDelegate {
    void likeAvatarClicked(String userId);
}
