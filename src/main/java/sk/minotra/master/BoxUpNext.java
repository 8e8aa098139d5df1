package sk.minotra.master;

/**
 * Where a preview tile was dropped (box id) and its type, kept so that undo can take it back.
 * iType is -1 while the slot is unused.
 */
public class BoxUpNext {

    public int id;
    public int iType;

    public BoxUpNext() {
        init();
    }

    public void set(int id, int type) {
        this.id = id;
        iType = type;
    }

    public void init() {
        id = -1;
        iType = -1;
    }
}
