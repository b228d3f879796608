/*
 * A BreadCrumb is a node in a doubly linked chain, each holding a cell index, a colour, a move
 * count and an anchor flag. The helper methods follow next or prev to measure the chain, find its
 * head or print it. cpy copies the fields without the links, and equals compares only index.
 */
package com.dornevex.artem.masterpiece;

import com.badlogic.gdx.graphics.Color;

public class BreadCrumb {

    public BreadCrumb next;
    public BreadCrumb prev;
    public Color color;
    public boolean anchor;
    public int movesLeft;
    public int index;

    public BreadCrumb(){

    }

    /**
     * Crumbs made with this constructor are anchors; the no-argument constructor leaves anchor
     * false.
     */
    public BreadCrumb(Color color, int movesLeft, int index){
        this.anchor = true;
        this.color = color;
        this.movesLeft = movesLeft;
        this.index = index;
    }

    @Override
    public String toString(){
        return ("Index: " + index + " movesLeft: " + movesLeft);
    }

    /**
     * The copy has null next and prev and shares the same Color instance.
     */
    public BreadCrumb cpy(){
        BreadCrumb copy = new BreadCrumb();
        copy.color = this.color;
        copy.anchor = this.anchor;
        copy.movesLeft = this.movesLeft;
        copy.index = this.index;
        return copy;
    }

    /**
     * Counts this node and every node after it; prevSize counts only the nodes before it. In a
     * chain A–B–C seen from B, length is 2 and prevSize is 1.
     */
    public int length(){
        int length = 1;
        BreadCrumb nextCrumb = this.next;
        while(nextCrumb != null){
            nextCrumb = nextCrumb.next;
            length++;
        }
        return length;
    }

    public int prevSize(){
        int length = 0;
        BreadCrumb nextCrumb = this.prev;
        while(nextCrumb != null){
            nextCrumb = nextCrumb.prev;
            length++;
        }
        return length;
    }

    /**
     * Follows prev links back to the head of the chain.
     */
    public BreadCrumb getStart(){
        BreadCrumb nextCrumb = this;
        while (nextCrumb.prev != null){
            nextCrumb = nextCrumb.prev;
        }
        return nextCrumb;
    }

    @Override
    public boolean equals(Object obj) {
        if ((((BreadCrumb)obj).index == index))
            return true;
        return false;
    }

    /**
     * Prints one line walking forward from this node and one walking backward to the head.
     */
    public void writeChains(){
        BreadCrumb nextCrumb = this;
        String forward = "Next: " + this;
        while (nextCrumb.next != null){
            nextCrumb = nextCrumb.next;
            forward += (" -> " + nextCrumb);
        }
        System.out.println(forward);

        String backward = "Prev: " + this;
        nextCrumb = this;
        while (nextCrumb.prev != null){
            nextCrumb = nextCrumb.prev;
            backward += (" -> " + nextCrumb);
        }
        System.out.println(backward);
    }
}
