package sk.minotra.master;

/**
 * The type of a tile taken off the board by a cleared line, kept so that undo can put it back.
 * iType is -1 while the cell holds nothing to restore.
 */
public class BoxCleared {

    public int iType;

    public BoxCleared() {
        init();
    }

    public void init() {
        iType = -1;
    }
}
