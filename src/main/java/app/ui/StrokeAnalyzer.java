package app.ui;

import java.util.Vector;

/**
 * Turns a stroke, a Vector of Point, into a bounding box, a sequence of quantized directions and
 * counts of kinks and curvature, then scores these against the InkSymbols tables. The
 * public kinks and curvature fields hold the results of the last recognize call.
 */
public class StrokeAnalyzer
{
    private static final Logger log = LoggerFactory.getLogger();

    /** Stroke points */
    public Vector            points;
    /** Quantized directions along the stroke */
    public Vector            angles;
    public Point[]           bounds;
    public int               kinks;
    public int               positiveCurvature;
    public int               negativeCurvature;

    /**
     * Keeps the given Vector itself; directions are computed on the first getAngles call.
     */
    public StrokeAnalyzer(Vector points)
    {
        setPoints(points);
    }

    /**
     * Drops derived data so the next getAngles call recomputes directions from points.
     */
    public void reset()
    {
        angles = null;
        bounds = null;
    }

    private void setPoints(Vector points)
    {
        this.points = points;
        reset();
    }

    /**
     * Returns null only when points is null or empty; a short or tiny stroke gives an empty
     * Vector.
     */
    public final Vector getAngles()
    {
        if (angles == null)
        {
            computeAngles();
        }
        return (angles);
    }

    /**
     * Returns the minimum and maximum corner, each coordinate chosen independently, so a corner
     * need not be a stroke point: points (3,7) and (9,2) give (3,2) and (9,7). Returns null when
     * points is null; an empty Vector fails at elementAt(0).
     */
    public final Point[] getBounds()
    {
        if (bounds != null)
            return (bounds);
        if (points == null)
            return (null);
        Point[] bnd = { null, null };
        int size;
        Point pt;
        // New Point objects, so the setPosition calls below move these corners and not the first
        // stroke point.
        bnd[0] = new Point((Point) points.elementAt(0));
        bnd[1] = new Point((Point) points.elementAt(0));
        size = points.size();
        for (int i = 0; i < size; i++)
        {
            pt = (Point)points.elementAt(i);
            int posX = pt.posX;
            int posY = pt.posY;
            if (posX < bnd[0].posX)
                bnd[0].setPosition(posX, bnd[0].posY);
            if (posX > bnd[1].posX)
                bnd[1].setPosition(posX, bnd[1].posY);
            if (posY < bnd[0].posY)
                bnd[0].setPosition(bnd[0].posX, posY);
            if (posY > bnd[1].posY)
                bnd[1].setPosition(bnd[1].posX, posY);
        }

        return (bnd);
    }

    /**
     * Returns the larger of the horizontal and vertical distances
     * between two points.
     */
    private static int chebyshevDistance(Point char1, Point char2)
    {
        // For (1,1) and (4,-6): dx is 3, dy is 7, result 7.
        int dx = (char1.posX > char2.posX) ? 
                (char1.posX - char2.posX) : (char2.posX - char1.posX);
        int dy = (char1.posY > char2.posY) ? (char1.posY - char2.posY) : (char2.posY - char1.posY);
        int dist = (dx > dy) ? dx : dy;
        return (dist);
    }

    /**
     * Computes the quantized direction between successive stroke points,
     * skipping the first three and the last two points. Each step of the
     * configured length between two points adds one direction.
     */
    private void computeAngles()
    {
        Point pt;
        Point lastPt = null;
        Point[] bnd;

        // Nothing to do without points.
        if ((points == null) || (points.size() < 1))
        {
            return;
        }
        bnd = getBounds();
        StringBuffer vectBuffer = new StringBuffer("Unit vectors...");
        // Created before the size test, so a stroke under 5 in both extents keeps an empty,
        // non-null Vector and getAngles does not recompute it.
        angles = new Vector(1024);
        // No need to do anything if the area is less than 5 pixels.
        if (chebyshevDistance(bnd[0], bnd[1]) < 5)
        {
            return;
        }
        // stop is 1 when the previous point added a direction; only then does lastPt advance to
        // the point before. Otherwise lastPt stays, so short moves add up until they span one
        // step.
        int stop = 1;
        
        int i = 3;
        int last = -1;
        // Starts at index 3 and ends before size-2, so a stroke needs at least 6 points to give
        // any direction.
        for (; i < points.size() - 2; i++)
        {
            pt = (Point) points.elementAt(i);
            if (stop != 0)
            {
                lastPt = (Point) points.elementAt(i - 1);
            }
            stop = 0;
            int s = 0;
            // Adds the same direction once per whole step: distance 12 with step 5 adds it twice,
            // so longer segments weigh more. getStep must be nonzero, as integer division by zero
            // throws.
            for (; s < chebyshevDistance(pt, lastPt) / Thresholds.getStep(); s++)
            {
                stop = 1;
                // Quantize the direction into one of 32 regions
                Integer num = quantizeFineDirection(pt, lastPt);
                angles.addElement(num);
                // last is the previously logged value; repeats are logged as '.', so 4,4,5 logs "
                // 4. 5".
                if (num.intValue() != last)
                {
                    vectBuffer.append(' ');
                    vectBuffer.append(num);
                    last = num.intValue();
                }
                else
                {
                    vectBuffer.append('.');
                }
            }
        }
        log.info("Ink", vectBuffer.toString());
    }
    
    /**
     * Determines the direction from one point to another
     * in units of 1/32 of a full turn.
     */
    private static Integer quantizeFineDirection(Point point1,
            Point point2)
    {
        long aCoTan = 0;
        int direction;
        
        int dx = point1.posX - point2.posX;
        int dy = point1.posY - point2.posY;
        direction = 8;
        
        // With dx of 0 the move is vertical and direction stays 8; ratios of 10153 or more also
        // give 8.
        if (-dx != 0)
        {
            // 1000L keeps the product in long so a large dy cannot overflow int; the quotient
            // truncates before the sign is dropped. A move of (-10,-3) gives 300 and direction 1.
            aCoTan = 1000L * dy / -dx; // fixed-point cotangent
            if (aCoTan < 0)
                aCoTan = -aCoTan;
            // partition each quadrant into 8 unit vector regions.
            if (aCoTan < 820)
            {
                if (aCoTan < 303)
                {
                    if (aCoTan < 99)
                        direction = 0;
                    else
                        direction = 1;
                }
                else if (aCoTan < 535)
                    direction = 2;
                else
                    direction = 3;
            }
            else if (aCoTan < 1871)
            {
                if (aCoTan < 1219)
                    direction = 4;
                else
                    direction = 5;
            }
            else if (aCoTan < 10153)
            {
                if (aCoTan < 3297)
                    direction = 6;
                else
                    direction = 7;
            }
            else
            {
                direction = 8;
            }
        }
        // A +x move reflects the quadrant value about 8, a move with dy >= 0 reflects it about 16;
        // 32 wraps to 0.
        if (-dx<0) direction = 16 - direction;
        if (dy>=0) direction = 32 - direction;
        if (direction == 32)  direction = 0;
        return new Integer(direction);
    }

    /** Determines the direction from one point to another
     *  in units of 45 degrees. */
    public static Integer quantizeDirection(Point previousPoint,
    Point point)
    {
        long aCrs = 0;
        int direction = 2;
        int coTan;
        // partition each quadrant into 4 unit vector regions
        coTan = 414;

        int dx = previousPoint.posX - point.posX;
        int dy = previousPoint.posY - point.posY;
        if (-dx != 0)
        {
            // scaled by 1000 for fixed-point precision
            aCrs = 1000L * dy / -dx;
            if (0 > aCrs)
                aCrs = -aCrs;
            if (aCrs < coTan)
            {
                direction = 0;
            }
            else
            {
                if (aCrs < 2414)
                {
                    direction = 1;
                }
                else
                {
                    direction = 2;
                }
            }
        }
        if (-dx < 0)
            direction = 4 - direction;
        if (dy >= 0)
            direction = 8 - direction;
        if (8 == direction)
            direction = 0;

        return new Integer(direction);
    }

    /** 
     * This function recognizes the primary symbol in a stroke and if
     * the probability is high enough, it returns a string representation
     * of that symbol.
     * @return a string representation of that symbol, or null
     */
    public final String recognize()
    {
        Point[] bnd;
        int leng, index, value, direction;
        int temp = 0;

        // An empty stroke is rejected before getBounds, which would fail on elementAt(0).
        if ((points == null) || (points.size() == 0))
            return (null);


        // Check if the area is less than 10 pixels.  If so, the symbol is a dot.

        bnd = getBounds();
        // Strokes under 10 in both extents are dots and never reach direction analysis.
        if (chebyshevDistance(bnd[0], bnd[1])<10)
            return ("<>");

        Vector angles = getAngles();
        boolean positiveCurvatureLimit = false;
        boolean negativeCurvatureLimit = false;

        Vector differentials = new Vector();
        Vector kinkeds = new Vector();
        positiveCurvature = 0;
        negativeCurvature = 0;

        log.info("Ink", "Testing for symbol...");

        // At least 3 directions are needed to get two differentials.
        leng = angles.size();
        if ((angles == null) || (leng < 3))
            return (null);

        // Start and end directions come from the raw sequence, before kinks are zeroed.
        int startDirection = ((Integer) angles.elementAt(0)).intValue();
        int endDirection = ((Integer) angles.elementAt(leng - 1)).intValue();

        // differentials has one entry fewer than angles; entry i compares angles i+1 and i via
        // CodecUtils.circularDifference.
        for (index = 0; index < leng - 1; index++)
        {
            value = CodecUtils.circularDifference(
                    ((Integer) angles.elementAt(index+1)).intValue(),
                    ((Integer) angles.elementAt(index)).intValue());
            differentials.addElement(new Integer(value));
        }
        // A kink is a pair of differentials summing to 9 or more in magnitude, or a single one of
        // 8 or more. The loop stops two short so index+2 is valid when zeroing; zeroing the next
        // two entries counts one sharp turn once, and zeroed turns add nothing to curvature below.
        kinks = 0;
        // Walk along the array of differentials.
        for (index = 0; index < differentials.size() - 2; index++)
        {
            // Check the sum of two successive differentials.
            value = ((Integer)differentials.elementAt(index)).intValue() + 
                ((Integer)differentials.elementAt(index + 1)).intValue();
            // If the sum is outside parameters, set the kink flag.
            if ((value >= 9) ||
                    ((value < 0) && (value <= -9)) ||
                    (((Integer)differentials.elementAt(index)).intValue() >= 8) ||
                    ((((Integer)differentials.elementAt(index)).intValue()<0) &&
                            (((Integer)differentials.elementAt(index)).intValue()<=-8)))
            {
                kinkeds.addElement(new Integer(index+1));
                differentials.setElementAt(new Integer(0), index); // erase the kink
                differentials.setElementAt(new Integer(0), index + 1); // leaving the rest of the
                differentials.setElementAt(new Integer(0), index + 2); // differential array intact
                kinks++;                      // flag this as an anomaly
            }
        }

        // Walk along the array of differentials,
        // getting the sum of 4 differentials at a time.
        direction = 0;
        // The first nonzero window sum sets direction, and the entry where that happens is added
        // to neither sign. While counterclockwise, a negative entry with a negative window ends
        // the run: a run under 4 is discarded, otherwise positiveCurvature stops changing. The
        // clockwise branch mirrors this with -4, so each sign keeps its first run reaching 4, or
        // else its latest run.
        for (index = 0; index < differentials.size(); index++)
        {
            value = ((Integer)differentials.elementAt(index)).intValue();
            // Collect the sum of 4 successive differentials
            temp = sumWindow(differentials, index, differentials.size());

            // Here we determine whether the stroke is counterclockwise
            // (direction > 0,) or clockwise (direction < 0).
            if (direction == 0)
                direction = temp;
            // Counter clockwise / positive curvature.
            // Check if the value is negative and direction is positive.
            else if (direction > 0)
            {
                if ((value < 0) &&
                        (temp < 0))
                {
                    if (positiveCurvature < 4)
                        positiveCurvature = 0;
                    else
                        positiveCurvatureLimit = true;
                    // Reset direction to clockwise.
                    direction = value;
                    if (negativeCurvatureLimit == false)
                        negativeCurvature = value;
                    // value already started the new run, so it is zeroed to keep it out of
                    // positiveCurvature.
                    value = 0;
                }
                if ((positiveCurvatureLimit) == false)
                    positiveCurvature += value;
            }
            // Clockwise / negative curvature.
            else          // direction < 0
            {
                // Direction turns counterclockwise.
                if ((value > 0) &&
                        (temp > 0))
                {
                    if (negativeCurvature > -4)
                        negativeCurvature = 0;
                    else
                        negativeCurvatureLimit = true;
                    direction = value;
                    // If not at the limit,
                    // then add to pos curv.
                    if (positiveCurvatureLimit == false)
                        positiveCurvature = value;
                    value = 0;
                }
                // If not at limit.
                if (negativeCurvatureLimit == false)
                    negativeCurvature += value;
            }
        }

        // Without kinks and with little curvature,
        // use the turn from the start to the end direction.
        if ((kinks == 0) &&
                (positiveCurvature < 8) &&
                (negativeCurvature > -8))
        {
            value = CodecUtils.circularDifference(endDirection, startDirection);

            if (value >= 0)
            {
                positiveCurvature = value;
                negativeCurvature = 0;
            } 
            else
            {
                negativeCurvature = value;
                positiveCurvature = 0;
            }
        }
        log.info("Ink", "Angles: start " + startDirection + " end " + endDirection);
        log.info("Ink", "Positive Curvature: "+positiveCurvature);
        log.info("Ink", "  Negative Curvature: " +negativeCurvature);
        log.info("Ink", "  Number of kinks: "+kinks);
        // Passed negated, so the negativeMin/negativeMax range is compared against the negated
        // clockwise curvature.
        String mappedChar = matchSymbol(startDirection, endDirection,
                positiveCurvature, -negativeCurvature, kinks);
        if(mappedChar == null)
        {
            log.info("Ink", "No corresponding symbol found!");
        }
        else
        {
            log.info("Ink", "Corresponding symbol found: " + mappedChar);
        }
        return (mappedChar); // Return a symbol.
    }

    /**
     * Sums up to four entries from first, fewer at the end: with size 6 and first 4, only entries
     * 4 and 5.
     */
    private static int sumWindow(Vector differentials, int first, int size)
    {
        int idx = first;
        int limit = first + 4;
        int sum = 0;
        for (; idx < size && idx < limit; idx++)
        {
            sum += ((Integer)differentials.elementAt(idx)).intValue();
        }
        return sum;
    }
    
    /**
     * Positive curvature 5 and negative -3 give 8.
     */
    private int netCurvature()
    {
        return positiveCurvature - negativeCurvature;
    }

    /**
     * Scores every symbol on five criteria from parallel InkSymbols arrays, which must all
     * be as long as symbolNames. Angles score strong for 2 and weak for 1 from matchAngleRange;
     * curvature and kink counts use inclusive ranges. A symbol with getMaxMisses misses or more
     * cannot win, ties keep the earlier index, and the best score must exceed getMinScore. The
     * result is the symbolAliases entry for the name, not the name.
     */
    private String matchSymbol(int startAngle, int endAngle,
            int positiveCurvature, int negativeCurvature,
            int kinks)
    {
        int bestScore = -1;
        int bestFit = -1;
        String mappedChar = null;
        // Add points for every criterion matched.
        int[] score = new int[InkSymbols.symbolNames.length];
        int[] noMatch = new int[InkSymbols.symbolNames.length];

        for (int j = 0; j < InkSymbols.symbolNames.length; j++)
        {
            score[j] = 0;
            noMatch[j] = 0;
            int matches;
            matches = matchAngleRange(startAngle, InkSymbols.startMin[j], InkSymbols.startMax[j]);
            if (matches == 2)
                score[j] += Thresholds.getStrongScore();
            else
                if (matches==1)
                    score[j] += Thresholds.getWeakScore();
                else
                    noMatch[j]++;

            matches = matchAngleRange(endAngle, InkSymbols.endMin[j], InkSymbols.endMax[j]);
            if (matches == 2)
                score[j] += Thresholds.getStrongScore();
            else
                if (matches==1)
                    score[j] += Thresholds.getWeakScore();
                else
                    noMatch[j]++;

            int min, max;

            min = InkSymbols.positiveMin[j];
            max = InkSymbols.positiveMax[j];
            if (positiveCurvature >= min && positiveCurvature <= max)
                score[j] += Thresholds.getBoundScore();
            else
                noMatch[j]++;

            min = InkSymbols.negativeMin[j];
            max = InkSymbols.negativeMax[j];
            if (negativeCurvature >= min  && negativeCurvature <= max)
                score[j] += Thresholds.getBoundScore();
            else
                noMatch[j]++;

            min = InkSymbols.kinkMin[j];
            max = InkSymbols.kinkMax[j];
            if (kinks >= min && kinks <= max)
                score[j] += Thresholds.getBoundScore();
            else
                noMatch[j]++;

            // If the new score is better than the existing best score,
            // then save that as the bestFit.
            if ((score[j] > bestScore) &&
                    (noMatch[j] < Thresholds.getMaxMisses()))
            {
                bestScore = score[j];
                bestFit = j;
            }
        }

        // If there were enough criterion matches to
        // apply a symbol, return the matched symbol.
        if (bestScore > Thresholds.getMinScore())
        {
            mappedChar = InkSymbols.symbolNames[bestFit];
        }
        
        if(mappedChar != null)
        {
            mappedChar = (String)InkSymbols.symbolAliases.get(mappedChar);
        }

        return mappedChar;
    }


    /**
     * Returns 0 outside the range, 1 inside, 2 inside the middle left after trimming a quarter of
     * the width from each end. Range 4..12 trims 2: angles 6..10 score 2; 4, 5, 11 and 12 score 1.
     * Widths under 4 trim nothing.
     */
    private static int matchAngleRange(int angle, int startRange, int endRange)
    {
        int matches = 0;
        // The range does not wrap around 0.
        if (endRange >= startRange)
        {
            // Check if the angle test is within the bounds.
            if (angle >= startRange &&
                    angle <= endRange)
            {
                matches++;
                // Check if the angle test is within the
                // narrower window for a high rating.
                int interval = (endRange - startRange) / 4;
                if ((angle >= startRange + interval) &&
                        (angle <= endRange - interval))
                {
                    matches++;
                } 
            }
            // Otherwise, the range has to wrap around 0.
        } 
        else
        {                // endRange < startRange
        	// Here the range runs from startRange up to 32 and on from 0 to endRange: 28..4 trims
        	// 2, giving inner window 30..32 and 0..2, so 31 scores 2 and 3 scores 1.
        	int interval = (32 + endRange - startRange) / 4;
            // Then make two tests.
            if (angle >= 0 && angle <= endRange)
            {
                matches++;
            } 
            else
            {
                if (angle >= startRange && angle <= 32)
                {
                    matches++;
                }
            }
            // If the angle is within the wide range,
            // test the narrower window as well.
            if (1 == matches)
            {
                // The trimmed ends are taken mod 32, and the inner window may no longer wrap:
                // 20..2 trims 3 to 23..31, so 1 scores only 1.
                int ew = endRange - interval;
                if (ew < 0)
                    ew += 32;
                ew %= 32;
                int sw = startRange + interval;
                sw %= 32;
                if ((ew >= sw))
                {
                    if ((angle >= sw) && (angle <= ew))
                    {
                        matches++;
                    }
                } 
                else
                {
                    if (angle >= 0 && angle <= ew)
                    {
                        matches++;
                    } 
                    else
                    {
                        if (angle >= sw && angle <= 32)
                        {
                            matches++;
                        }
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Null for a missing or empty stroke.
     */
    public final Point firstPoint()
    {
        if ((points == null) || (points.size() == 0))
            return (null);
        Point pt = (Point) points.firstElement();
        return (pt);
    }

    public final Point lastPoint()
    {
        if ((points == null) || (points.size() == 0))
            return (null);
        Point pt = (Point) points.lastElement();
        return (pt);
    }
    
    /**
     * True for a stroke without kinks, net curvature under 4, and start and end directions at most
     * 4 apart by CodecUtils.circularDistance, both lying in 2..6, 10..14, 18..22 or 26..30, which
     * leaves out values within 1 of a multiple of 8. kinks and curvature come from the last
     * recognize call on stroke and are 0 before one. The symbols are compared by reference, so
     * only these literal instances are excluded.
     */
    public static boolean isCornerStroke(String stringSymbol, StrokeAnalyzer stroke)
    {
        Vector angles;
        int leng;
        int startAngle, endAngle;

        if ((leng = (angles = stroke.getAngles()).size()) != 0 &&
                (stringSymbol != "'") &&
                (stringSymbol != "\u00a7"))
        {
            startAngle = ((Integer)angles.elementAt(0)).intValue();
            endAngle = ((Integer)angles.elementAt(leng - 1)).intValue();
            if ((stroke.kinks == 0) &&
                    (stroke.netCurvature() < 4) &&
                    (CodecUtils.circularDistance(startAngle, endAngle) <= 4) &&
                    ((startAngle > 1 && startAngle < 7) ||
                            (startAngle > 9 && startAngle < 15) ||
                            (startAngle > 17 && startAngle < 23) ||
                            (startAngle > 25 && startAngle < 31)) &&
                            ((endAngle > 1 && endAngle < 7) ||
                                    (endAngle > 9 && endAngle < 15) ||
                                    (endAngle > 17 && endAngle < 23) ||
                                    (endAngle > 25 && endAngle < 31)))
                return (true);
        }
        return (false);
    }
}
