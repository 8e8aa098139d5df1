package sk.minotra.master;

/**
 * Breadth-first search over the board, stepping between cells whose coordinates differ by one
 * row or one column. Results are indexed like the boxes.
 */
public class BFS {

    /**
     * The empty cells that the tile at start can reach through empty cells.
     */
    public static boolean[] getAvailableBoxes(int start, Box[] boxes) {
        int[] from = search(start, boxes, false);
        boolean[] available = new boolean[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            available[i] = i != start && from[i] != -1;
        }
        return available;
    }

    /**
     * The cells of one shortest path from start to dest, start left out. With bCheatsActive the
     * path may cross occupied cells. Nothing is marked when dest cannot be reached.
     */
    public static boolean[] getTrace(int start, int dest, Box[] boxes, boolean bCheatsActive) {
        int[] from = search(start, boxes, bCheatsActive);
        boolean[] trace = new boolean[boxes.length];
        for (int i = dest; i != start && from[i] != -1; i = from[i]) {
            trace[i] = true;
        }
        return trace;
    }

    /**
     * For each cell reached, the cell it was reached from (start from itself); -1 for the rest.
     */
    private static int[] search(int start, Box[] boxes, boolean bAnyCell) {
        int[] from = new int[boxes.length];
        for (int i = 0; i < from.length; i++) {
            from[i] = -1;
        }
        int[] queue = new int[boxes.length];
        int head = 0;
        int tail = 0;
        from[start] = start;
        queue[tail++] = start;
        while (head < tail) {
            Box box = boxes[queue[head]];
            for (int i = 0; i < boxes.length; i++) {
                if (from[i] == -1 && (bAnyCell || boxes[i].bEmpty)
                        && Math.abs(boxes[i].iCoordX - box.iCoordX) + Math.abs(boxes[i].iCoordY - box.iCoordY) == 1) {
                    from[i] = queue[head];
                    queue[tail++] = i;
                }
            }
            head++;
        }
        return from;
    }
}
