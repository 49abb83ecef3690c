/*
 * Keeps items in insertion order, each paired with a sequence number, and serializes them to a
 * TLV. One counter supplies numbers for add(T) and addAt, while add(int, T) takes an explicit
 * number and leaves the counter alone, so parsed lists keep the numbers they received. Iteration
 * yields only the items and does not allow removal.
 */
package com.miravex.vpos.trm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a sequential list of items.
 */
public class TrmList<T> implements Iterable<T> {

    public TrmList() {
    }

    public TrmList(final int firstSeqNum) {
        this.currentSeqNum = firstSeqNum;
    }

    /**
     * Next number to hand out; advanced only by add(T) and addAt.
     */
    private int currentSeqNum = 0;

    private List<ListItem<T>> items = new ArrayList<ListItem<T>>();

    public TrmList<T> add(final T cmd) {
        this.add(this.currentSeqNum++, cmd);
        return this;
    }

    /**
     * Each copied item gets a fresh number from this list's counter, so the source list's numbers
     * are not kept.
     */
    public TrmList<T> addAll(final TrmList<T> trmCommands) {
        for (final T cmd : trmCommands) {
            this.add(cmd);
        }
        return this;
    }

    public TrmList<T> add(final int seqNum, final T cmd) {
        this.items.add(new ListItem<T>(seqNum, cmd));
        return this;
    }

    public TrmList<T> addAt(final int index, final T command) {
        // Inserts at a list position but still takes the next counter number, so numbers need not
        // follow list order.
        this.items.add(index, new ListItem<T>(this.currentSeqNum++, command));
        return this;
    }

    public T remove(final int i) {
        return this.items.remove(i).cmd;
    }

    public void clear() {
        this.items.clear();
    }

    public int getSize() {
        return this.items.size();
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {

            Iterator<ListItem<T>> it = TrmList.this.items.iterator();

            @Override
            public void remove() {
                // Removal through the iterator is refused; remove(int) is the way to drop an item.
                throw new UnsupportedOperationException();
            }

            @Override
            public T next() {
                return this.it.next().cmd;
            }

            @Override
            public boolean hasNext() {
                return this.it.hasNext();
            }
        };
    }

    public Iterator<ListItem<T>> getSeqIterator() {
        return this.items.iterator();
    }

    public TLV toTLV() {
        final List<TLV> l = new ArrayList<TLV>();
        for (final ListItem<T> cmd : this.items) {
            // Writes only the low 16 bits of the sequence number, high byte first, so 65537 is
            // sent as {0, 1}.
            final TLV seqBytes = new TLV((byte) 2, new byte[] {
                    (byte) ((cmd.seqNumber >> 8) & 0xff), (byte) (cmd.seqNumber & 0xff) });
            // Items must implement TLV.TLVSerializable, or this cast throws ClassCastException.
            final TLV cmdBytes = ((TLV.TLVSerializable) cmd.cmd).toTLV();
            final TLV tlvCmd = new TLV((byte) -128, new TLV[] { seqBytes, cmdBytes });
            l.add(tlvCmd);
        }
        return new TLV(l);
    }

    Object[] getItemsArray() {
        return this.items.toArray();
    }

    public T get(final int i) {
        // An index at or past the end returns null rather than throwing.
        if (this.items != null && this.items.size() > i) {
            return this.items.get(i).cmd;
        }
        return null;
    }

    boolean itemsMatch(final TrmList<T> that) {
        final Iterator<T> i1 = that.iterator();
        final Iterator<T> i2 = this.iterator();
        // The sizes are compared first so the pairwise walk never runs past the shorter list.
        if (that.getSize() != this.getSize()) {
            return false;
        }
        while (i1.hasNext()) {
            if (!i1.next().equals(i2.next())) {
                return false;
            }
        }
        return true;
    }

    private static class ListItem<T> {

        ListItem(final int seqNumber, final T cmd) {
            this.seqNumber = seqNumber;
            this.cmd = cmd;
        }

        int seqNumber;
        T cmd;

        public int getSeqNumber() {
            return this.seqNumber;
        }
    }
}
