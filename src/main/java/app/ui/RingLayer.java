/*
 * Draws a circular input ring and turns pen strokes into text, symbols and commands for the
 * canvas's book layer. applyStrokes reads each stroke through a MultiTapInput. A stroke that
 * touches ring keys adds key digits to a buffer, and that buffer drives a popup of matching lines.
 * A stroke that touches no key is recognised as one symbol, sometimes merged with the following
 * stroke. The integer state picks the ring image, key layout, lookup list and where output goes;
 * setState switches it and then resets the buffer, strokes and popup. The popup is a text layer
 * between two image layers, placed right or left of the ring by canvas half, and handleCommand
 * acts on the line picked from it.
 */
package app.ui;

import com.dradefen.DradeFen;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;

public final class RingLayer extends ImageLayer {
    private static final Logger log = LoggerFactory.getLogger();
    /**
     * Offset of the ring centre from the layer origin; matchPoint and containsPoint add it to
     * getX()/getY() to get the centre on screen.
     */
    private int x;
    private int y;
    private int outerRadius;
    private int innerRadius;
    /**
     * Squares of the two radii, kept so hit tests compare squared distances without a square root.
     * Each layout method sets them with the radii: 80*80 = 6400, 38*38 = 1444.
     */
    private int outerRadiusSq;
    private int innerRadiusSq;
    /**
     * List that state 3 uses as its active list. States 0 and 4 each replace it, so the command
     * ring looks up in whichever list the last word or contact state left here.
     */
    private SymbolLookup baseList;
    /**
     * Key digits of the strokes typed since the last reset; it is the prefix passed to
     * activeList.findSymbols.
     */
    private final StringBuffer buffer;
    private final ImageLayer altLowerLeft;
    private final ImageLayer altLowerRight;
    private final ImageLayer altUpperLeft;
    private final ImageLayer altUpperRight;
    private final TextPopup paperLayer;
    private final RingCanvas canvas;
    private final MultiTapInput input;
    /**
     * List that showSuggestions searches. When it is null, suggestions are skipped until
     * ensureDictionary fills it in state 0 or 4.
     */
    private SymbolLookup activeList;
    /**
     * Popup placement: 0 is hidden, 1 is the lower pair drawn left of the ring, and 2 is the upper
     * pair drawn right of it. layoutAlternates, hideAlternates and computeBounds all branch on it.
     */
    private int sideState;
    /**
     * Style bits passed with every text the ring emits. The toggle methods change it through
     * TextCase.
     */
    public int caseMode;
    /**
     * 0 is lowercase, 1 is a one-shot capital that resets to 0 after one word or letter, and 2 is
     * caps lock; syncInputMode maps it onto the input decoder.
     */
    public int shiftMode;
    /**
     * 0 is word input, 1 is letter input, 2 is digit input, 3 is the command ring and 4 is contact
     * lookup. lastState holds the state before the last change, so state 3 can go back to it.
     */
    public int state;
    public int lastState;
    public Image ringImage;
    public Image ringGreenImage;
    public Image ringCharsImage;
    public Image altBlueLL;
    public Image altBlueLR;
    public Image altBlueRL;
    public Image altBlueRR;
    public Image altGreenLL;
    public Image altGreenLR;
    public Image altGreenRL;
    public Image altGreenRR;
    private static final int[][] blueSlots;
    private static final int[][] greenSlots;
    /**
     * Label positions for the eight ring keys, pointing at blueSlots or greenSlots to match the
     * current layout.
     */
    private int[][] slots;
    /**
     * Strokes kept only so paint can draw them. They are added and cleared under the layer's lock
     * because paint walks the same Vector.
     */
    private Vector strokes;

    public RingLayer(RingCanvas canvas) throws IOException {
        // The 1x1 placeholder satisfies the superclass constructor; the real ring image is set
        // once the resources are loaded.
        super(Image.createImage(1, 1));
        outerRadius = 80;
        innerRadius = 38;
        outerRadiusSq = 6400;
        innerRadiusSq = 1444;
        x = 80;
        y = 80;
        buffer = new StringBuffer();
        sideState = 0;
        caseMode = 0;
        shiftMode = 0;
        state = 0;
        lastState = 0;
        slots = blueSlots;
        strokes = new Vector();
        // State 0's initial base list, the same one setState(0) would pick. activeList stays null
        // until ensureDictionary or setState fills it.
        baseList = DictionaryManager.getInstance().getSecondary();
        input = new MultiTapInput(this);
        ringImage = Image.createImage("/ring_blue.png");
        log.info("RingLayer", "ring_blue.png loaded");
        ringCharsImage = Image.createImage("/ring_chars_int.png");
        log.info("RingLayer", "ring_chars_int.png loaded");
        ringGreenImage = Image.createImage("/ring_applegreen.png");
        log.info("RingLayer", "ring_applegreen.png loaded");
        altBlueLL = Image.createImage("/alternates_blue_ll.png");
        log.info("RingLayer", "alternates_blue_ll.png loaded");
        altBlueLR = Image.createImage("/alternates_blue_lr.png");
        log.info("RingLayer", "alternates_blue_lr.png loaded");
        altBlueRL = Image.createImage("/alternates_blue_rl.png");
        log.info("RingLayer", "alternates_blue_rl.png loaded");
        altBlueRR = Image.createImage("/alternates_blue_rr.png");
        log.info("RingLayer", "alternates_blue_rr.png loaded");
        altGreenLL = Image.createImage("/alternates_appleg_ll.png");
        log.info("RingLayer", "alternates_appleg_ll.png loaded");
        altGreenLR = Image.createImage("/alternates_appleg_lr.png");
        log.info("RingLayer", "alternates_appleg_lr.png loaded");
        altGreenRL = Image.createImage("/alternates_appleg_rl.png");
        log.info("RingLayer", "alternates_appleg_rl.png loaded");
        altGreenRR = Image.createImage("/alternates_appleg_rr.png");
        log.info("RingLayer", "alternates_appleg_rr.png loaded");
        setImage(ringImage);
        // canvas must be assigned before layoutAlternates runs at the end, since that method reads
        // canvas.getWidth().
        this.canvas = canvas;
        altLowerLeft = new ImageLayer(altBlueLL);
        log.info("RingLayer", "alternatesLLLayer created");
        altLowerRight = new ImageLayer(altBlueLR);
        log.info("RingLayer", "alternatesLLLayer created");
        altUpperLeft = new ImageLayer(altBlueRL);
        log.info("RingLayer", "alternatesLLLayer created");
        altUpperRight = new ImageLayer(altBlueRR);
        log.info("RingLayer", "alternatesLLLayer created");
        // The text popup starts 1 pixel wide and as tall as the flank image, so its edges line up
        // with the side images when layoutAlternates chains them.
        paperLayer = new TextPopup(1, altUpperRight.getHeight(), this);
        paperLayer.marginLeft = 30;
        paperLayer.marginRight = 30;
        paperLayer.marginTop = 30;
        paperLayer.marginBottom = 30;
        log.info("RingLayer", "alternatesPaperLayer created");
        // All popup parts start hidden, matching sideState 0.
        altLowerLeft.setVisible(false);
        altLowerRight.setVisible(false);
        altUpperLeft.setVisible(false);
        altUpperRight.setVisible(false);
        paperLayer.setVisible(false);
        log.info("RingLayer", "alternatesLayers positioned");
        // Drawing order for the canvas: the ring first, then the text popup, then the four flank
        // images. Assigning this array also turns on relayout in setPosition.
        layers = new Layer[6];
        layers[0] = this;
        layers[1] = paperLayer;
        layers[2] = altLowerLeft;
        layers[3] = altLowerRight;
        layers[4] = altUpperLeft;
        layers[5] = altUpperRight;
        layoutAlternates();
    }

    /**
     * Handles strokes in order, with a lookahead analyser on the following stroke so that
     * two-stroke symbols can be merged. When a merge happens, the second stroke is skipped by
     * advancing i. A null or empty array does nothing. Key strokes go to the buffer, the book
     * layer or nowhere, depending on state. Symbol strokes change state or style, or emit text
     * through appendText in states 0 and 3 and insertText in states 1 and 2.
     */
    public final void applyStrokes(Stroke[] strokes) {
        if(strokes == null || strokes.length == 0) {
            return;
        }
        StrokeAnalyzer nextAnalyzer = new StrokeAnalyzer(strokes[0].points);
        for(int i = 0; i < strokes.length; i++) {
            Stroke stroke = strokes[i];
            // input takes over the current analyser before nextAnalyzer is replaced by the
            // lookahead.
            input.copyFrom(nextAnalyzer);
            nextAnalyzer = null;
            if(i + 1 < strokes.length) {
                nextAnalyzer = new StrokeAnalyzer(strokes[i + 1].points);
            }
            // A stroke that touches no key is handled as one recognised symbol. Otherwise
            // it feeds the buffer, word or letter path after this block.
            if(input.getKeySequence().isEmpty()) {
                String symbolName = input.recognize();
                log.info("RingLayer", "Symbol is :" + symbolName);
                // The caret toggles the command ring. Entering it from state 1 or 2 first calls
                // backspace on the book layer, and a second caret returns to lastState.
                if("^".equals(symbolName)) {
                    switch(state) {
                    case 0:
                    case 4:
                        setState(3);
                        break;

                    case 1:
                    case 2:
                        canvas.bookLayer.backspace();
                        setState(3);
                        break;

                    case 3:
                        setState(lastState);
                        break;
                    }
                    continue;
                }
                if(symbolName == null) {
                    continue;
                }
                // In contact lookup, or in the command ring opened from it, only clear and
                // select-line symbols get through; any other symbol is dropped.
                if((state == 4 || state == 3 && lastState == 4) && symbolName != "X" && symbolName != "<>") {
                    continue;
                }
                if("LL".equals(symbolName)) {
                    canvas.showAlternatesForSelection();    
                    continue;
                }
                // The select-line symbol picks the popup's first line when selectLine(0) returns
                // true. In word input this also uses up a one-shot shift. If nothing is selected,
                // or the state is 1 or 2, it is treated as a full stop.
                if("<>".equals(symbolName)) {
                    switch(state) {
                    case 0:
                    case 4:
                        if(paperLayer.selectLine(0)) {
                            if(shiftMode == 1 && state == 0) {
                                shiftMode = 0;
                                input.useLowercase();
                            }
                            continue;
                        }
                        break;

                    case 3:
                        if(paperLayer.selectLine(0)) {
                            continue;
                        }
                        break;
                    }
                    symbolName = ".";
                }
                // A lone "L" switches to letter input. If the next stroke reads as "-", the symbol
                // falls through instead and is merged into the pound sign further down.
                if(symbolName == "L" && (nextAnalyzer == null || !"-".equals(nextAnalyzer.recognize()))) {
                    setState(1);
                    continue;
                }
                if(symbolName == "X") {
                    reset();
                    continue;
                }
                if(symbolName == "B") {
                    toggleBold();
                    continue;
                }
                if(symbolName == "I") {
                    toggleItalic();
                    continue;
                }
                if(symbolName == "C") {
                    toggleCapsLock();
                    continue;
                }
                if(symbolName == "\247") {
                    toggleShift();
                    continue;
                }
                if(symbolName == "D" || symbolName == "W") {
                    setState(0);
                    continue;
                }
                if(symbolName == "N") {
                    setState(2);
                    continue;
                }
                if(symbolName == "\246") {
                    canvas.bookLayer.clearSelection();
                    continue;
                }
                if(symbolName == "v") {
                    canvas.addSelectedWordToDictionary();
                    continue;
                }
                // Try to merge this symbol with the next stroke into a compound symbol
                String next;
                // The merge table tries the current symbol with the next stroke's symbol. For
                // example, "." then "." gives ":", "'" then "'" gives a double quote, "-" then "-"
                // gives "=", and "/" then "\\" gives "*". When no pair matches, combined is false
                // and the next stroke is handled on the next pass.
                if(nextAnalyzer != null && (next = nextAnalyzer.recognize()) != null) {
                    boolean combined = true;
                    if(symbolName.equals(".")) {
                        if(next.equals(".") || next.equals("<>")) {
                            symbolName = ":";
                        } else
                        if(next.equals("'") || next.equals(",") || next.equals("\n")) {
                            symbolName = ";";
                        } else
                        if(next.equals("/")) {
                            symbolName = "%";
                        } else {
                            combined = false;
                        }
                    } else
                    if(symbolName.equals("'")) {
                        if(next.equals(".") || next.equals("<>")) {
                            symbolName = "!";
                        } else
                        if(next.equals("'")) {
                            symbolName = "\"";
                        } else
                        if(next.equals("-")) {
                            symbolName = "+";
                        } else {
                            combined = false;
                        }
                    } else
                    if((symbolName.equals(",") || symbolName.equals("?") || symbolName.equals(")")) && 
                            (next.equals(".") || next.equals("<>" ))) {
                        symbolName = "?";
                    } else
                    if(symbolName.equals("-")) {
                        if(next.equals("'")) {
                            symbolName = "+";
                        } else
                        if(next.equals("-")) {
                            symbolName = "=";
                        } else
                        if(next.equals("/")) {
                            symbolName = "#";
                        } else
                        if(next.equals("L")) {
                            symbolName = InkSymbols.poundSign;
                        } else {
                            combined = false;
                        }
                    } else
                    if(symbolName.equals("/")) {
                        if(next.equals("\\")) {
                            symbolName = "*";
                        } else
                        if(next.equals(".") || next.equals("<>")) {
                            symbolName = "%";
                        } else
                        if(next.equals("-")) {
                            symbolName = "#";
                        } else {
                            combined = false;
                        }
                    } else
                    if(symbolName.equals("\\") && next.equals("/")) {
                        symbolName = "*";
                    } else
                    if(symbolName.equals("(") && next.equals("-")) {
                        symbolName = InkSymbols.euroSign;
                    } else
                    if(symbolName.equals("'s") && next.equals("'")) {
                        symbolName = "$";
                    } else
                    if(symbolName == "L") {
                        symbolName = InkSymbols.poundSign;
                    } else {
                        combined = false;
                    }
                    if(combined) {
                        // The next stroke was consumed by the compound symbol
                        if(++i + 1 < strokes.length) {
                            nextAnalyzer = new StrokeAnalyzer(strokes[i + 1].points);
                        } else {
                            nextAnalyzer = null;
                        }
                    }
                }
                // State 4 has no case here, so a symbol that reaches this point in contact lookup
                // produces no text.
                switch(state) {
                case 0:
                case 3:
                    canvas.bookLayer.appendText(symbolName, caseMode);
                    break;

                case 1:
                case 2:
                    canvas.bookLayer.insertText(symbolName, caseMode);
                    break;
                }
                continue;
            }
            // Strokes that touched keys: word and contact input make sure a lookup list exists,
            // then buffer the keys. Letter and digit input insert the decoded text at once,
            // without buffering. Letter input also uses up a one-shot shift.
            switch(state) {
            case 0:
            case 4:
                ensureDictionary();
                break;

            case 1:
                canvas.bookLayer.insertText(input.getDecodedText(), caseMode);
                if(shiftMode == 1) {
                    shiftMode = 0;
                    input.useLowercase();
                }
                continue;

            case 2:
                canvas.bookLayer.insertText(input.getDecodedText(), caseMode);
                continue;

            // The command ring buffers keys too, and its suggestions come from the list
            // setState(3) made active.
            case 3:
                break;

            default:
                continue;
            }
            // The buffer grows by the keys the stroke touched; the stroke is kept for painting,
            // and suggestions are refreshed.
            buffer.append(input.getKeyDigits());
            addStroke(stroke);
            showSuggestions();
        }
    }

    /**
     * Values of shiftMode other than 0, 1 and 2 leave the decoder's mode as it is.
     */
    private void syncInputMode() {
        switch(shiftMode) {
        case 0:
            input.useLowercase();
            break;

        case 1:
            input.useCapitalized();
            break;

        case 2:
            input.useUppercase();
            break;
        }
    }

    /**
     * Asking for the current state returns at once, with no reset. Otherwise the previous state is
     * kept in lastState, the ring image, layout, lookup lists and popup images for the new state
     * are applied, and reset clears any pending input. Digit input forces the decoder to digits
     * instead of following shiftMode.
     */
    public final void setState(int state) {
        if(state == this.state) {
            return;
        }
        // In input mode 1, entering states 1 or 2 opens the input screen instead. The state is
        // left unchanged and no reset happens, but the command ring returns to word input.
        if(DradeFen.getAppSettings().inputMode == 1 && (state == 1 || state == 2)) {
            if(this.state == 3) {
                setState(0);
            }
            DradeFen.showInput("");
            return;
        }
        lastState = this.state;
        this.state = state;
        switch(this.state) {
        case 0:
            setImage(ringImage);
            useBlueLayout();
            // Word input searches the main dictionary and makes the secondary list the base for a
            // later command ring.
            activeList = DictionaryManager.getInstance().getDictionary();
            baseList = DictionaryManager.getInstance().getSecondary();
            altLowerLeft.setImage(altBlueLL);
            altLowerRight.setImage(altBlueLR);
            altUpperLeft.setImage(altBlueRL);
            altUpperRight.setImage(altBlueRR);
            paperLayer.theme = 119;
            syncInputMode();
            break;

        case 1:
            setImage(ringCharsImage);
            useGreenLayout();
            syncInputMode();
            break;

        case 2:
            setImage(ringCharsImage);
            useGreenLayout();
            input.useDigits();
            break;

        case 3:
            setImage(ringGreenImage);
            useBlueLayout();
            // The command ring searches whatever base list the last word or contact state set, and
            // uses the green flank images and popup theme.
            activeList = baseList;
            altLowerLeft.setImage(altGreenLL);
            altLowerRight.setImage(altGreenLR);
            altUpperLeft.setImage(altGreenRL);
            altUpperRight.setImage(altGreenRR);
            paperLayer.theme = 30464;
            syncInputMode();
            break;

        case 4:
            setImage(ringImage);
            useBlueLayout();
            // Contact lookup searches contact names and makes the primary list the base.
            activeList = ContactDirectory.getInstance().getSymbolLookup();
            baseList = DictionaryManager.getInstance().getPrimary();
            altLowerLeft.setImage(altBlueLL);
            altLowerRight.setImage(altBlueLR);
            altUpperLeft.setImage(altBlueRL);
            altUpperRight.setImage(altBlueRR);
            paperLayer.theme = 119;
            syncInputMode();
            break;
        }
        reset();
    }

    /**
     * The letter and digit ring is a thinner band around a centre offset of (90, 90): 56*56 = 3136
     * and 40*40 = 1600. paint reads the green label positions from slots.
     */
    private void useGreenLayout() {
        outerRadius = 56;
        innerRadius = 40;
        outerRadiusSq = 3136;
        innerRadiusSq = 1600;
        slots = greenSlots;
        x = 90;
        y = 90;
    }

    private void useBlueLayout() {
        outerRadius = 80;
        innerRadius = 38;
        outerRadiusSq = 6400;
        innerRadiusSq = 1444;
        slots = blueSlots;
        x = 80;
        y = 80;
    }

    // Returns the ring sector of the point, or 8 when it lies outside the ring band
    public final int matchPoint(Point point) {
        int px, py;
        px = getX() + x;
        py = getY() + y;
        int dx = (point.posX - px) * (point.posX - px);
        int dy = (point.posY - py) * (point.posY - py);
        int dsq = dx + dy;
        if(dsq > outerRadiusSq || dsq < innerRadiusSq) {
            return 8;
        }
        return StrokeAnalyzer.quantizeDirection(point, new Point(px, py));
    }

    /**
     * Clears the popup lines, the key buffer and the drawn strokes, and hides the popup. setState,
     * handleCommand and showSuggestions rely on it to end a word.
     */
    public final synchronized void reset() {
        paperLayer.setLines(null, 0);
        buffer.setLength(0);
        clearStrokes();
        hideAlternates();
    }

    /**
     * Only the outer radius is tested, with strict less-than, so points in the inner hole count as
     * inside while matchPoint rejects them.
     */
    public final boolean containsPoint(int x, int y) {
        int px, py;
        px = x - getX() - this.x;
        py = y - getY() - this.y;
        if(px * px + py * py < outerRadiusSq) {
            return true;
        }
        return false;
    }

    /**
     * If the ring's centre is left of the canvas middle, the upper flank, text popup and other
     * flank are chained to the right. The first flank overlaps the ring by 14 pixels, so with the
     * ring at x 0 and 160 wide it starts at 146. Otherwise the chain is built leftwards from the
     * ring's left edge. Visibility moves to the other pair only when the popup is showing on the
     * opposite side.
     */
    private void layoutAlternates() {
        if(canvas.getWidth() / 2 > getX() + getWidth() / 2) {
            altUpperLeft.setPosition(getX() + getWidth() - 14, getY() + 15);
            paperLayer.setPosition(altUpperLeft.getX() + altUpperLeft.getWidth(), getY() + 15);
            altUpperRight.setPosition(paperLayer.getX() + paperLayer.getWidth(), getY() + 15);
            if(sideState == 1) {
                sideState = 2;
                altUpperLeft.setVisible(true);
                altUpperRight.setVisible(true);
                altLowerLeft.setVisible(false);
                altLowerRight.setVisible(false);
            }
        } else {
            altLowerRight.setPosition(getX() - altLowerRight.getWidth() + 14, getY() + 15);
            paperLayer.setPosition(altLowerRight.getX() - paperLayer.getWidth(),getY() + 15);
            altLowerLeft.setPosition(paperLayer.getX() - altLowerLeft.getWidth(),getY() + 15);
            if(sideState == 2) {
                sideState = 1;
                altLowerLeft.setVisible(true);
                altLowerRight.setVisible(true);
                altUpperLeft.setVisible(false);
                altUpperRight.setVisible(false);
            }
        }
    }

    /**
     * Fills a missing lookup list for word or contact input; in any other state it stays null. The
     * assignment is locked to match showSuggestions, which reads activeList under the same lock.
     */
    private void ensureDictionary() {
        if(activeList == null) {
            SymbolLookup wordList;
            wordList = null;
            switch(state) {
            case 0:
                wordList = DictionaryManager.getInstance().getDictionary();
                break;

            case 4:
                wordList = ContactDirectory.getInstance().getSymbolLookup();
                break;
            }
        	synchronized(this) {
        		activeList = wordList;
        	}
        }
    }

    /**
     * Searches activeList with the buffered key digits, passing 6 as the second argument. If there
     * are matches, it marks side 2 and shows the upper pair, then lays out, which moves the popup
     * to side 1 when the ring sits on the right half. If there are no matches, reset clears the
     * buffer and strokes, so the word being typed is dropped.
     */
    public final synchronized void showSuggestions() {
        if(activeList == null) {
            return;
        }
        String matches[];
        if((matches = activeList.findSymbols(buffer.toString(), 6)) != null && matches.length > 0) {
            paperLayer.setLines(matches, buffer.length());
            sideState = 2;
            altUpperLeft.setVisible(true);
            altUpperRight.setVisible(true);
            layoutAlternates();
            paperLayer.setVisible(true);
            return;
        } else {
            reset();
            hideAlternates();
            return;
        }
    }

    public final synchronized void showAlternatesFor(String word) {
        if(word == null) {
            log.info("RingLayer", "No alternates for null word");
            return;
        }
        // The word is turned into T9 key digits and replaces the buffer. The suggestions are then
        // those a user would get by typing the word's keys.
        String code = CodecUtils.toT9Digits(word);
        log.info("RingLayer", "Showing Alternates for word " + word + " with code" + code);
        buffer.setLength(0);
        buffer.append(code);
        clearStrokes();
        showSuggestions();
    }

    public final synchronized void hideAlternates() {
        // sideState 0 means nothing is shown, so it returns without touching the text popup.
        switch(sideState) {
        case 0:
            return;

        case 1:
            altLowerLeft.setVisible(false);
            altLowerRight.setVisible(false);
            break;

        case 2:
            altUpperLeft.setVisible(false);
            altUpperRight.setVisible(false);
            break;
        }
        paperLayer.setVisible(false);
        sideState = 0;
    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        // Layer's constructor calls this before the popup layers exist; the constructor lays
        // them out at its end.
        if(layers != null) {
            layoutAlternates();
        }
    }

    /**
     * Acts on a popup line only while the popup is shown: word input appends it as text, contact
     * lookup opens the named contact, and the command ring runs the named command. Letter and
     * digit input only reset. The popup is reset afterwards in every case that gets past the
     * guard.
     */
    public final void handleCommand(String command) {
        if(command == null || sideState == 0) {
            return;
        }
        switch(state) {
        case 0:
            handleText(command);
            break;

        case 4:
            try {
            	// A lookup or display failure is logged and the popup is still reset below.
            	Recipient recipient = ContactDirectory.getInstance().findContact(command);
                canvas.bookLayer.showContact(recipient);
            }
            catch(Exception e) {
                log.logError("RingLayer", "Address not found for '" + command + "'", e);
            }
            break;

        case 3:
            if(command.equals("At")) {
                canvas.bookLayer.appendText("@", caseMode);
            } else if(command.equals("Cut")) {
                canvas.bookLayer.cut();
            } else if(command.equals("Copy")) {
                canvas.bookLayer.copy();
            } else if(command.equals("Paste")) {
                canvas.bookLayer.paste();
            } else if(command.equals("Bold")) {
                toggleBold();
            } else if(command.equals("Italic")) {
                toggleItalic();
            } else if(command.equals("Underline")) {
                toggleUnderline();
            } else if(command.equals("Capslock")) {
                toggleCapsLock();
            } else if(command.equals("Shift")) {
                toggleShift();
            } else if(command.equals("Plain")) {
                togglePlain();
            } else if(command.equals("Ampersand")) {
                canvas.bookLayer.appendText("&", caseMode);
            } else if(command.equals("Asterisk")) {
                canvas.bookLayer.appendText("*", caseMode);
            } else if(command.equals("Euro")) {
                canvas.bookLayer.appendText(InkSymbols.euroSign, caseMode);
            } else if(command.equals("Dollar")) {
                canvas.bookLayer.appendText("$", caseMode);
            } else if(command.equals("Pound")) {
                canvas.bookLayer.appendText(InkSymbols.poundSign, caseMode);
            } else if(command.equals("Equals")) {
                canvas.bookLayer.appendText("=", caseMode);
            } else if(command.equals("Plus")) {
                canvas.bookLayer.appendText("+", caseMode);
            } else if(command.equals("Percent")) {
                canvas.bookLayer.appendText("%", caseMode);
            } else if(command.equals("Number Sign")) {
                canvas.bookLayer.appendText("#", caseMode);
            } else if(command.equals("Letter Input")) {
                // These two set only lastState, so the setState(lastState) below moves the ring
                // into letter or word input.
                lastState = 1;
            } else if(command.equals("Word Input")) {
                lastState = 0;
            } else if(command.equals("English")) {
                DictionaryManager.getInstance().loadLanguage(0);
            } else if(command.equals("Fran\347ais")) {
                DictionaryManager.getInstance().loadLanguage(2);
            } else if(command.equals("Deutsch")) {
                DictionaryManager.getInstance().loadLanguage(1);
            } else if(command.equals("Dansk")) {
                DictionaryManager.getInstance().loadLanguage(3);
            } else if(command.equals("Espa\u00f1ol")) {
                DictionaryManager.getInstance().loadLanguage(4);
            } else if(command.equals("Italiano")) {
                DictionaryManager.getInstance().loadLanguage(5);
            } else if(command.equals("Portugu\u00eas")) {
                DictionaryManager.getInstance().loadLanguage(6);
            } else if(command.equals("Svenska")) {
                DictionaryManager.getInstance().loadLanguage(7);
            } else if(command.equals("Rom\342n\u0103")) {
                DictionaryManager.getInstance().loadLanguage(8);
            } else if(command.equals("Suomi")) {
                DictionaryManager.getInstance().loadLanguage(9);
            } else if(command.equals("To")) {
                canvas.switchToRing();
            } else if(command.equals("Edit Message")) {
                canvas.switchToBook();
            } else if(command.equals("Send SMS")) {
                canvas.sendSmsToSelected();
            } else if(command.equals("Call") || command.equals("Voice Call")) {
                canvas.callSelected();
            } else if(command.equals("Close") || command.equals("Exit") || command.equals("Quit")) {
                RingCanvas.quit();
            } else if(command.equals("Send Email")) {
                canvas.emailSelected();
            } else if(command.equals("Settings") || command.equals("Options")) {
                DradeFen.showOptionsScreen();
            } else if(command.equals("Email Settings")) {
                DradeFen.showEmailScreen();
            } else if(command.equals("Application Settings")) {
                DradeFen.showSettingsScreen();
            } else if(command.equals("New Contact")) {
                DradeFen.showContactForm(null);
            } else if(command.equals("Delete Contact")) {
                canvas.deleteRecipient();
            } else if(command.equals("Edit Contact")) {
                canvas.openRecipient();
            } else {
                DradeFen.showAlert("Not Implemented", command + " command not implemented");
            }
            // "To" and "Edit Message" change the canvas view, so they leave the command ring state
            // as it is; every other command returns to lastState.
            if(!command.equals("To") && !command.equals("Edit Message")) {
                setState(lastState);
            }
            break;
        }
        reset();
    }

    /**
     * Null or empty text is ignored. A one-shot shift capitalises just this text, then returns the
     * ring and decoder to lowercase.
     */
    public final void handleText(String text) {
        if(text == null || text.equals("")) {
            return;
        }
        switch(shiftMode) {
        case 0:
            canvas.bookLayer.appendText(text, caseMode);
            break;

        case 2:
            canvas.bookLayer.appendText(text.toUpperCase(), caseMode);
            break;

        case 1:
            canvas.bookLayer.appendText(TextCase.capitalize(text), caseMode);
            shiftMode = 0;
            syncInputMode();
            break;
        default:
            canvas.bookLayer.appendText(text, caseMode);
        }
    }

    /**
     * When the book layer's call returns true, caseMode is left as it is; otherwise the style
     * applies to text typed next. The other style toggles below follow the same rule.
     */
    private void togglePlain() {
        if(!canvas.bookLayer.plainSelected()) {
            caseMode = TextCase.plain(caseMode);
        }
    }

    private void toggleBold() {
        if(!canvas.bookLayer.boldSelected()) {
            caseMode = TextCase.bold(caseMode);
        }
    }

    private void toggleItalic() {
        if(!canvas.bookLayer.italicizeSelected()) {
            caseMode = TextCase.italic(caseMode);
        }
    }

    private void toggleUnderline() {
        if(!canvas.bookLayer.underlineSelected()) {
            caseMode = TextCase.underline(caseMode);
        }
    }

    /**
     * Caps lock turns off only from mode 2; from 0 or from one-shot shift it turns on. The decoder
     * is synced in word, letter and command states, so digit input keeps its digits.
     */
    private void toggleCapsLock() {
        if(!canvas.bookLayer.toggleCaseSelected()) {
            if(shiftMode == 2) {
                shiftMode = 0;
            } else {
                shiftMode = 2;
            }
            if(state == 0 || state == 1 || state == 3) {
                syncInputMode();
            }
        }
    }

    /**
     * One-shot shift turns off only from mode 1; from 0 or from caps lock it becomes one-shot.
     */
    private void toggleShift() {
        if(!canvas.bookLayer.capitalizeSelected()) {
            if(shiftMode == 1) {
                shiftMode = 0;
            } else {
                shiftMode = 1;
            }
            if(state == 0 || state == 1 || state == 3) {
                syncInputMode();
            }
        }
    }

    private synchronized void addStroke(Stroke stroke) {
        strokes.addElement(stroke);
    }

    public final synchronized void clearStrokes() {
        strokes.removeAllElements();
    }

    /**
     * Uses the state colour for the guide circles and key labels, then restores the caller's
     * colour for the stroke lines. Each circle's box is inset one pixel: radius 80 gives a
     * 158-pixel box starting at centre minus 79. The guide circles are centred on the layer's
     * middle, not on the x/y offset.
     */
    public final synchronized void paint(Graphics g, boolean showSlots) {
        int cl = g.getColor();
        switch(state) {
        case 1:
        case 2:
            g.setColor(0x3399);
            break;

        case 0:
        case 4:
            g.setColor(0x3399);
            break;

        case 3:
            g.setColor(0x6666);
            break;

        default:
            g.setColor(0x777777);
            break;
        }
        if(showSlots) {
            int cx, cy, d, id, x, y, ix, iy;
            cx = getX() + getWidth() / 2;
            cy = getY() + getHeight() / 2;
            d = outerRadius + outerRadius - 2;
            id = innerRadius + innerRadius - 2;
            x = cx - outerRadius + 1;
            y = cy - outerRadius + 1;
            ix = cx - innerRadius + 1;
            iy = cy - innerRadius + 1;
            g.drawArc(x, y, d, d, 0, 360);
            g.drawArc(ix, iy, id, id, 0, 360);
        }
        // The style follows caseMode.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, TextCase.fontStyle(caseMode), Font.SIZE_SMALL));
        for(int i = 0; i < 8; i++) {
            // Slot positions are relative to the layer origin.
            g.drawString(input.getKeyLetters(i), slots[i][0] + getX(), slots[i][1] + getY(),
                    Graphics.HCENTER | Graphics.BASELINE);
        }
        g.setColor(cl);
        for(int i = 0; i < strokes.size(); i++) {
            Stroke stroke;
            // Strokes with fewer than two points draw nothing; the rest are drawn as connected
            // segments in screen coordinates.
            if((stroke = (Stroke)strokes.elementAt(i)) != null && stroke.pointCount() > 1) {
                Point from = stroke.firstPoint();
                for(int j = 1; j < stroke.pointCount(); j++) {
                    Point to = stroke.getPoint(j);
                    g.drawLine(from.posX, from.posY, to.posX, to.posY);
                    from = to;
                }
            }
        }
    }

    /**
     * Relative moves also shift the popup chain, which is placed from the ring's position.
     */
    public final void move(int x, int y) {
        super.move(x, y);
        layoutAlternates();
    }

    /**
     * Horizontal extent of the ring plus any visible popup: from the left flank to the ring's
     * right edge on side 1, or from the ring to the right flank's right edge on side 2. The width
     * and height each get one extra pixel.
     */
    public final Extent computeBounds() {
        Extent bounds = new Extent();
        switch(sideState) {
        case 0:
            bounds.posX = getX();
            bounds.width = getWidth();
            break;

        case 1:
            bounds.posX = altLowerLeft.getX();
            bounds.width =  getX() + getWidth() - altLowerLeft.getX() + 1;
            break;

        case 2:
            bounds.posX = getX();
            bounds.width = altUpperRight.getX() + altUpperRight.getWidth() - getX() + 1;
            break;
        }
        bounds.posY = getY();
        bounds.height = getHeight() + 1;
        return bounds;
    }

    static {
        // Eight label anchors, indexed like the key index passed to getKeyLetters and relative to
        // the layer origin. The blue table suits the 80-radius ring and the green table suits the
        // ring centred at (90, 90).
        blueSlots = (new int[][] {
            new int[] {23, 85
        }, new int[] {
            35, 50
        }, new int[] {
            79, 30
        }, new int[] {
            126, 50
        }, new int[] {
            138, 85
        }, new int[] {
            121, 126
        }, new int[] {
            80, 143
        }, new int[] {
            39, 126
        }
        });
        greenSlots = (new int[][] {
            new int[] {
                20, 95
            }, new int[] {
                40, 48
            }, new int[] {
                90, 28
            }, new int[] {
                142, 48
            }, new int[] {
                160, 95
            }, new int[] {
                142, 146
            }, new int[] {
                90, 164
            }, new int[] {
                38, 146
            }
        });
    }

}
