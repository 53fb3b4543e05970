/*
 * Turns AWT mouse-wheel events into a pointer event written through an RfbWriter, carrying the
 * wheel rotation and the caller's button mask.
 */
package app.console;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.IOException;

public class MouseWheelHandler
{

    private RfbWriter writer;

    public MouseWheelHandler()
    {
        writer = null;
    }

    public void setWriter(RfbWriter writer)
    {
        this.writer = writer;
    }

    /**
     * Returns false for events that are not wheel events. A wheel event returns true even if the
     * write fails; setWriter must run first.
     */
    public boolean handleMouseWheel(MouseEvent evt, int buttonMask)
    {
        if(!(evt instanceof MouseWheelEvent))
            return false;
        MouseWheelEvent wheelEvt = (MouseWheelEvent)evt;
        try
        {
            writer.writePointerEvent(false, 0, 0, wheelEvt.getWheelRotation(), buttonMask);
        }
        catch(IOException e)
        {
            System.out.println("Could not write WheelEvent: " + e.getMessage());
        }
        return true;
    }
}
