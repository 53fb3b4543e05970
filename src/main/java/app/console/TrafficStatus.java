/*
 * Feeds the panel's status text from a one-second DelayedTimer that starts only in setCounters, so
 * the counters are in place before the first poll dereferences them. countFrame and the poll's
 * read-and-reset both lock this object, so a frame counted between reading and zeroing is not
 * lost.
 */
package app.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

/**
 * Polls both byte counters once a second and writes "In/Out" rates to the panel status text. When
 * showFps is set, it first adds the frames counted since the previous poll.
 */
public class TrafficStatus
implements ActionListener
{
    boolean showFps = false;
    int frameCount = 0;
    ByteCounter inCounter;
    ByteCounter outCounter;
    ServerConsolePanelBase panel;
    DelayedTimer timer;

    TrafficStatus(ServerConsolePanelBase consolePanel)
    {
        panel = consolePanel;
        timer = new DelayedTimer(1000, this);
    }

    public void setCounters(ByteCounter inSource, ByteCounter outSource)
    {
        inCounter = inSource;
        outCounter = outSource;
        timer.start();
    }

    public void setShowFps(boolean show)
    {
        showFps = show;
    }

    public void countFrame()
    {
        synchronized(this)
        {
            frameCount += 1;
        }
    }

    private int takeFrameCount()
    {
        synchronized(this)
        {
            int count = frameCount;
            frameCount = 0;
            return count;
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        updateStatus();
    }

    private void updateStatus()
    {
        String status = "";
        // The inbound rate is read from the index field of the returned IndexHolder.
        IndexHolder sample = inCounter.takeBytesRead();
        int outRate = outCounter.takeBytesWritten();
        if (showFps)
        {
            status += " " + Messages.translate("Fps:") + " " + takeFrameCount();
        }
        String rates = MessageFormat.format(" " + Messages.translate("In: {0} Out: {1}"),
            new Object[] {formatRate(sample.index), formatRate(outRate)});
        status += rates;
        panel.setStatusText(status);
    }

    /**
     * Rates above 1024 are shown in whole KB/s by truncating division, e.g. 1535 gives 1 KB/s;
     * exactly 1024 stays 1024 B/s.
     */
    private String formatRate(int rate)
    {
        if (rate > 1024)
        {
            return Integer.toString(rate / 1024) + " " + Messages.translate("KB/s");
        }
        else
        {
            return Integer.toString(rate) + " " + Messages.translate("B/s");
        }
    }
}
