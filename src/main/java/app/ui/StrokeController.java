/*
 * A background thread that batches strokes for rendering. addStroke either adds a stroke to the
 * last queued StrokeBatch, when it is for the same client, or queues a new batch. run takes
 * batches from the front, flushes each one and asks the parent canvas's draw thread for a full
 * repaint. Queue and flag changes happen under this object's lock, and halt ends the loop.
 */
package app.ui;

import java.util.Vector;

public final class StrokeController extends Thread {

    private final static Logger logger = LoggerFactory.getLogger();
    private final Vector queue = new Vector();
    private boolean running = true;
    private boolean idle = false;
    private RingCanvas parent;

    public StrokeController(RingCanvas parent) {
        super();
        this.parent = parent;
    }

    public final synchronized void halt() {
        this.running = false;
        notifyAll();
    }

    public final synchronized void setIdle() {
        this.idle = true;
        notifyAll();
    }

    public final synchronized void addStroke(final PaperHost client, final Stroke stroke) {
        // A new stroke always clears idle, so a single waiting batch is no longer held back.
        this.idle = false;
        StrokeBatch last;
        if (queue.isEmpty()) {
            queue.addElement(new StrokeBatch(client, stroke));
        } else if ((last = (StrokeBatch) queue.lastElement()).renderer == client) {
            last.add(stroke);
        } else {
            queue.addElement(new StrokeBatch(client, stroke));
        }
        notifyAll();
    }

    public final void run() {
        StrokeBatch batch = null;
        while (this.running) {
            try {
                synchronized (this) {
                    // While idle is set, one queued batch is left waiting. After each wake-up when
                    // not idle, a further wait of up to 350 ms lets more strokes join the last
                    // batch before it is taken.
                    while (this.running && (queue.isEmpty() || (queue.size() == 1 && this.idle))) {
                        try {
                            this.wait();
                            if (!this.idle) {
                                this.wait(350);
                            }
                        } catch (InterruptedException e) {
                            logger.warn("RWCanvas", "", e);
                        }
                    }
                    // Checked again because halt can end the wait while the queue is empty.
                    if (!queue.isEmpty()) {
                        batch = (StrokeBatch) queue.firstElement();
                        queue.removeElementAt(0);
                    }
                }
                // The batch is flushed outside the lock so addStroke() is not blocked while
                // drawing.
                if (this.running && batch != null) {
                    batch.flush();
                    parent.drawThread.requestFullRepaint();
                }
            } catch (Exception e) {
                // A failure in a flush or repaint is logged, and the loop goes on to the next
                // batch.
                logger.logError("RWCanvas", "Error while strokeController is running", e);
            }
        }
        logger.info("RWCanvas", "strokeController stopped");
    }
}
