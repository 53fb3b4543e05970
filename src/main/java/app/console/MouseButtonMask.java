package app.console;

import java.awt.event.MouseEvent;

/**
 * Toggles mouse button depending on previous stored bitmask.
 */
public class MouseButtonMask {
    /**
     * AWT: 1 = BUTTON1 2 = BUTTON2 4 = BUTTON3 RFB: bit 0 (1) - left button,
     * bit 1 (2) - middle, bit 2 (4) - right
     * 
     * @param me
     *            MouseEvent.
     * @param mask
     *            Previous RFB button mask
     * @return new RFB button mask
     */
    public int updateButtons(MouseEvent me, int mask) {
        // AWT buttons 1, 2 and 3 map to RFB bits 1, 2 and 4. NOBUTTON or extra buttons map to 0
        // and leave the mask unchanged.
        int m = 0;
        int key = me.getButton();
        if (key == 1)
            m = 1;
        else if (key == 2)
            m = 2;
        else if (key == 3)
            m = 4;
        int result;
        // Toggles one bit: mask 5 with the right button gives 1, and mask 1 with the middle button
        // gives 3.
        if ((mask & m) == 0)
            result = mask | m;
        else
            result = mask & ~m;
        return result;
    }
}
