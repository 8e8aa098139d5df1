package sk.minotra.master;

/**
 * One cell of the board, at fixed coordinates. A tile placed with setType animates for
 * APPEAR_STEPS steps (iStep counts down to 0).
 */
public class Box {

    public static final int APPEAR_STEPS = 3;

    public int iCoordX;
    public int iCoordY;
    public int iType;
    public int iStep;
    public boolean bEmpty;
    public boolean bSelected;
    public boolean bAvailable;
    public boolean bDestination;
    public boolean bDestination2;
    public boolean bTrace;

    public Box(int x, int y) {
        iCoordX = x;
        iCoordY = y;
        init();
    }

    public void setType(int type) {
        iType = type;
        bEmpty = false;
        iStep = APPEAR_STEPS;
    }

    public void init() {
        iType = -1;
        iStep = 0;
        bEmpty = true;
        bSelected = false;
        bAvailable = true;
        bDestination = false;
        bDestination2 = false;
        bTrace = false;
    }
}
