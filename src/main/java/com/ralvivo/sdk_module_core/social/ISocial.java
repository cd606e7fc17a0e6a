/*
 * Declares two calls: uploading a score to a named board, and opening a board, which answers with
 * a boolean.
 */
package com.ralvivo.sdk_module_core.social;

public interface ISocial {
    void SocialRankUpload(String board, int score);

    boolean SocialRankOpen(String board);
}
