package app.console;

import java.awt.geom.Point2D;

/**
 * Supplies point objects.
 */
public interface PointSupplier {
    /**
     * Returns a point.
     */
    public Point2D.Double getPoint();

}
