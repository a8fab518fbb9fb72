/*
 * Immutable pair of a drawable resource id and the code text for one emoji-panel cell, created by
 * FaceConversionUtil and drawn by FaceAdapter.
 */
package com.eltetec.app.widget.face;

/**
 * One cell of the emoji panel: the drawable that shows it and the bracketed code put into the
 * text, e.g. "[微笑]". The delete key has the id R.drawable.face_del_icon and an empty code; a
 * blank filler cell has id 0 and an empty code.
 */
public class ChatEmoji {
    private int id;
    private String character;

    public ChatEmoji(int id, String character) {
        this.id = id;
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}
