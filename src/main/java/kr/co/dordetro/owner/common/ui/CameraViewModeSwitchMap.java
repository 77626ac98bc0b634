package kr.co.dordetro.owner.common.ui;

import com.otaliastudios.cameraview.Grid;

public final class CameraViewModeSwitchMap {
    // Maps enum ordinals to the branch index used by a when-expression
    public static final int[] $EnumSwitchMapping$0 = new int[Grid.values().length];

    public CameraViewModeSwitchMap() {
    }

    static {
        // Ordinals not set here stay 0, which means no mapped branch.
        $EnumSwitchMapping$0[Grid.DRAW_3X3.ordinal()] = 1;
    }
}
