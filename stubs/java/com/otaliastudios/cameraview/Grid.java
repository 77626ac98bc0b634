// Stand-in for com.otaliastudios:cameraview 1.x (Grid): not served here (only 2.x, another API).
package com.otaliastudios.cameraview;

/**
 * Grid lines drawn over the camera preview.
 */
public enum Grid {
    OFF,
    DRAW_3X3,
    DRAW_4X4,
    DRAW_PHI
}
