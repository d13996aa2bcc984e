/*
 * Collects strokes in arrival order, beginning with the one passed to the constructor, and hands
 * them to the renderer as one array.
 */
package app.ui;

import java.util.Vector;

public final class StrokeBatch
{
	private Vector pendingStrokes = new Vector();
	public PaperHost renderer;

	public StrokeBatch(PaperHost renderer, Stroke firstStroke)
	{
		this.renderer = renderer;
		pendingStrokes.addElement(firstStroke);
	}

	public final void add(Stroke stroke)
	{
		pendingStrokes.addElement(stroke);
	}

	public final void flush()
	{
		// Nothing happens without a renderer.
		if (renderer != null) {
			Stroke[] strokes = new Stroke[pendingStrokes.size()];
			pendingStrokes.copyInto(strokes);
			renderer.applyStrokes(strokes);
		}
	}
}
