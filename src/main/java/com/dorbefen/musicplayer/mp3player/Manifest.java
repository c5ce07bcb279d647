/*
 * Holds the app's single custom permission name as a string constant.
 */
package com.dorbefen.musicplayer.mp3player;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorbefen.musicplayer.mp3player.permission.C2D_MESSAGE";
    }
}
