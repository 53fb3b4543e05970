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
        int bit = 0;
        int button = me.getButton();
        if (button == MouseEvent.BUTTON1)
            bit = 1;
        else if (button == MouseEvent.BUTTON2)
            bit = 2;
        else if (button == MouseEvent.BUTTON3)
            bit = 4;
        int result;
        // Toggles one bit: mask 5 with the right button gives 1, and mask 1 with the middle button
        // gives 3.
        if ((mask & bit) == 0)
            result = mask | bit;
        else
            result = mask & ~bit;
        return result;
    }
}
