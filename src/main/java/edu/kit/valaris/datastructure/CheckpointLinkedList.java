package edu.kit.valaris.datastructure;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Diese Datenstruktur ist wie eine ganz normale LinkedList, allerdings können
 * bestimmte Elemente als Checkpoints markiert werden.
 * @param <T>
 */
public class CheckpointLinkedList<T> {

    private Element<T> first = null;
    private Element<T> last = null;
    private int length;
    /**
     * Checkpoints are also linked into the main chain. This list only keeps them in insertion
     * order for the checkpoint iterators and getters.
     */
    private LinkedList<Element<T>> checkpoints = new LinkedList<>();

    /**
     * Maps each position 0..length-1 to its node, so index lookups skip walking the chain. An
     * index that was never added gives null.
     */
    private LinkedHashMap<Integer, Element<T>> mapping = new LinkedHashMap<>();

    public CheckpointLinkedList() {
        length = 0;
    }

    /**
     * Hiermit wird ein Checkpoint der Liste hinzugefuegt.
     * @param element Das hinzuzufuegende Element.
     */
    public void addCheckpoint(T element) {
        Element<T> toAdd = new Element<T>(element);

        // An empty list has no last node, so the new node also becomes the head.
        if (Objects.isNull(last)) {
            first = toAdd;
        } else {
            last.next = toAdd;
        }

        checkpoints.addLast(toAdd);
        last = toAdd;
        mapping.put(length, toAdd);

        length++;
    }

    /**
     * Hiermit wird ein "gewoehnliches" Element der Liste hinzugefuegt.
     * @param element Das hinzuzufuegende Element.
     */
    public void addElement(T element) {
        Element<T> toAdd = new Element<T>(element);

        if (Objects.isNull(last)) {
            first = toAdd;
        } else {
            last.next = toAdd;
        }
        
        last = toAdd;
        mapping.put(length, toAdd);

        length++;
    }

    /**
     * Prueft, ob ein bestimmter Wert einem der Checlpoints der aktuellen Liste
     * entspricht.
     * @param element Der zu pruefende Wert.
     * @return True genau dann, wenn element einem Checkpoint entspricht.
     */
    public boolean isCheckpoint(T element) {
        // Linear scan using equals. For types without their own equals, this matches only the very
        // same instance.
        Iterator<T> it = checkpointsIterator();

        while (it.hasNext()) {
            if (it.next().equals(element)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Liefert einen Iterator zum Iterieren ueber alle Elemente der Liste.
     * @return Ein Iterator, der ueber alle Listenelemente iteriert.
     */
    public Iterator<T> iterator() {
        // An empty list has no first element and gives an empty iterator.
        if (Objects.isNull(first)) {
            return Collections.emptyIterator();
        }
        return getIteratorStartWith(first);
    }

    /**
     * Liefert einen Iterator zum Iterieren ueber alle Checkpoints der Liste.
     * @return Ein Iterator, der ueber alle Checkpoints iteriert.
     */
    public Iterator<T> checkpointsIterator() {
        return new CheckpointIterator<>(checkPointElementIterator());
    }

    public Iterator<Element<T>> checkPointElementIterator() {
        return checkpoints.iterator();
    }

    /**
     * Liefert den Iterator beginnend von einem bestimmten Checkpoint.
     * @param index Die Nummer des Checkpoints.
     * @return Ein Iterator, der von Element des bestimmten Checkpoints bis
     * zum Ende der Liste iteriert. Kann ebenso auch null sein, falls dieser
     * Checkpoint nicht existiert.
     */
    public Iterator<T> iteratorAfterCheckpoint(int index) {
        // index counts from 1: index 1 starts at the first checkpoint and getCheckpointCount() at
        // the last. A larger index returns null. 0 or a negative index leaves current null and
        // throws NullPointerException.
        Iterator<Element<T>> it = checkPointElementIterator();
        int i;
        Element<T> current = null;

        for (i = 0; it.hasNext() && i < index; i++) {
            current = it.next();
        }

        if (i < index) {
            return null;
        }

        return getIteratorStartWith(current);
    }

    /**
     * Baut einen Iterator, welcher mit einem bestimmten Index anfaengt.
     * @param index Der Index des Elementes.
     * @return Ein Iterator, welcher mit dem Element mit dem uebergebenen Index
     * beginnt und bis zum Ende der Liste laeuft.
     */
    public Iterator<T> iteratorStartWithIndex(int index) {
        // An index outside 0..length-1 is not in mapping and ends in NullPointerException.
        return getIteratorStartWith(mapping.get(index));
    }

    private Iterator<T> getIteratorStartWith(Element<T> element) {
        if (Objects.isNull(element)) {
            throw new NullPointerException();
        }
        return new CheckpointLinkedListIterator<>(element);
    }

    /**
     * Liefert das erste Element der Liste.
     * @return Der Wert des ersten Elementes der Liste.
     */
    public T getFirst() {
        // getFirst and getLast throw NullPointerException while the list is empty.
        return first.element;
    }

    /**
     * Liefert das letzte Element der Liste.
     * @return Der Wert des letzen Elementes der Liste.
     */
    public T getLast() {
        return last.element;
    }

    /**
     * Liefert das Element der Liste mit bestimmten Index.
     * @param index Index des zu liefernden Elementes.
     * @return Wert des bestimmten Elementes.
     */
    public T getElement(int index) {
        return mapping.get(index).element;
    }
    
    /**
     * Liefert den ersten Checkpoint der Liste.
     * @return Der Wert des ersten Checkpoints der Liste.
     */
    public T getFirstCheckpoint() {
        // LinkedList.getFirst and getLast throw NoSuchElementException when no checkpoint was
        // added.
        return checkpoints.getFirst().element;
    }

    /**
     * Liefert den letzten Checkpoint der Liste.
     * @return Der Wert des letzten Checkpoints.
     */
    public T getLastCheckpoint() {
        return checkpoints.getLast().element;
    }

    /**
     * Liefert die gesamtanzahl an Checkpoints in der Liste.
     * @return Anzahl an Checkpoints.
     */
    public int getCheckpointCount() {
        return checkpoints.size();
    }

    private final class Element<E> {

        private E element;
        private Element<E> next;

        private Element(E element) {
            this.element = element;
            this.next = null;
        }
    }

    private final class CheckpointLinkedListIterator<C> implements Iterator {

        private Element<C> current;

        /**
         * A placeholder node before start lets the first next() return start itself. Links are
         * read live, so elements appended later are still reached.
         */
        private CheckpointLinkedListIterator(Element<C> start) {
            Element<C> dummy = new Element<>(null);
            dummy.next = start;
            current = dummy;
        }

        @Override
        public boolean hasNext() {
            return Objects.nonNull(current.next);
        }

        @Override
        public C next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            current = current.next;
            return current.element;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private final class CheckpointIterator<C> implements Iterator {

        private Iterator<Element<C>> it;

        /**
         * Wraps the checkpoint LinkedList iterator, which fails with
         * ConcurrentModificationException if a checkpoint is added during iteration.
         */
        private CheckpointIterator(Iterator<Element<C>> it) {
            this.it = it;
        }

        @Override
        public boolean hasNext() {
            return it.hasNext();
        }

        @Override
        public C next() {
            return it.next().element;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
