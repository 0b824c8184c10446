/*
 * Kept in a static field that callers raise and lower directly.
 */
package com.frames.editor;

/**
 * The number of stickers on screen, shared by every editor.
 */
public class StickerCounter {
    public static int count = 0;
}
