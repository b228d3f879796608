/*
 * Keeps snapshots of BreadCrumb chains around a board edit so that the edit can be undone. The
 * constructor and addStart2 record chains from before the edit, and end() records the chain after
 * it. Each snapshot is rebuilt from the chain's start out of cpy() nodes linked by next and prev.
 * keep() tells whether the edit changed anything, and revert() restores the GameBoard tiles.
 */
package com.dornevex.artem.masterpiece;

public class UndoAction {
    private BreadCrumb startBC;
    private BreadCrumb start2;
    private BreadCrumb endBC;

    public UndoAction(BreadCrumb start) {
        BreadCrumb node = start.getStart();
        BreadCrumb cur = node.cpy();

        startBC = cur;
        while(node.next != null) {
            node = node.next;
            BreadCrumb cpy = node.cpy();
            cur.next = cpy;
            cpy.prev = cur;
            cur = cpy;
        }
    }

    public void addStart2(BreadCrumb start) {
        BreadCrumb node = start.getStart();
        BreadCrumb cur = node.cpy();

        start2 = cur;
        while(node.next != null) {
            node = node.next;
            BreadCrumb cpy = node.cpy();
            cur.next = cpy;
            cpy.prev = cur;
            cur = cpy;
        }
    }

    public void end(BreadCrumb end) {
        // A null end leaves endBC null, so keep() returns false.
        if(end == null)
            return;
        BreadCrumb node = end.getStart();
        BreadCrumb cur = node.cpy();

        endBC = cur;
        while(node.next != null) {
            node = node.next;
            BreadCrumb cpy = node.cpy();
            cur.next = cpy;
            cpy.prev = cur;
            cur = cpy;
        }
    }

    public boolean keep() {
        if(endBC == null)
            return false;
        // Different lengths count as a change; equal lengths let both cursors advance in step.
        if(endBC.length() != startBC.length())
            return true;

        BreadCrumb start = startBC;
        BreadCrumb end = endBC;
        while(start != null) {
            if(!start.equals(end))
                return true;
            start = start.next;
            end = end.next;
        }
        return false;
    }

    public void revert(GameBoard gb) {
        // Clears the after-chain before writing the before-chains back, so those placements are
        // not wiped; anchors keep their tile and only lose their links. Needs end() to have stored
        // a chain first, and it advances the fields to their last nodes as it walks.
        if(!endBC.anchor)
            gb.tiles[endBC.index] = null;
        else {
            gb.tiles[endBC.index].next = null;
            gb.tiles[endBC.index].prev = null;
        }
        while(endBC.next != null) {
            endBC = endBC.next;
            if(!endBC.anchor)
                gb.tiles[endBC.index] = null;
            else {
                gb.tiles[endBC.index].next = null;
                gb.tiles[endBC.index].prev = null;
            }
        }

        gb.tiles[startBC.index] = startBC;
        while(startBC.next != null) {
            startBC = startBC.next;
            gb.tiles[startBC.index] = startBC;
        }

        if(start2 != null) {
            gb.tiles[start2.index] = start2;
            while(start2.next != null) {
                start2 = start2.next;
                gb.tiles[start2.index] = start2;
            }
        }
    }
}
