package com.jaltatia.conferencing.impl.acp.common.util;

import com.jaltatia.conferencing.api.acp.control.Filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A collection that uses both a type constraint and filters to lock down a set
 * of rules for elements in the collection.  The collection wraps an inner
 * collection so acts as a lens viewing modified sub-set of the inner
 * collection.
 *
 * @param <E> the collection type parameter
 */
public class FilteredCheckedCollection<E> implements Collection<E>, Serializable {
    /**
     * Not copied. Every operation reads or writes the wrapped collection directly, so the view
     * follows later changes made to it.
     */
    private final Collection<E> c;
    private final Class<E> type;
    /**
     * An element is in the view only if it passes every filter. An empty array lets every element
     * through.
     */
    private final Filter<? super E>[] filters;
    
    /**
     * Create a {@link Collection} view based on <tt>toWrap</tt> collection by way
     * of the <tt>filters</tt>.  Note that the <i>toWrap</i> collection is <i>not
     * copied</i> and as such the {@link FilteredCheckedCollection} is merely a
     * lens into it.  Changes made the collection wrapped are reflected in this
     * collection (filters objects will not have interfered with them).
     *  
     * @param toWrap the parent collection to wrap
     * @param type the class type of elements in this collection
     * @param filters the filters that act upon the parent <tt>toWrap</tt>
     */
    public FilteredCheckedCollection(Collection<E> toWrap, Class<E> type, Filter<? super E>... filters) {
        this.c = toWrap;
        this.type = type;
        this.filters = filters;
    }
    
    public int size() {
        // Walks the whole wrapped collection on every call, so the cost grows with the wrapped
        // size, not the view size.
        int size = 0;
        for (E instance : c) {
            if (matches(instance)) {
                size++;
            }
        }
        return size;
    }
    
    public boolean isEmpty() {
        // The c.isEmpty test avoids the filter scan when nothing is wrapped at all.
        return c.isEmpty() || !iterator().hasNext();
    }
    
    public boolean contains(Object o) {
        // Type and filters are checked first, so objects outside the view report false without
        // asking the wrapped collection.
        return type.isInstance(o)
            && matches(type.cast(o))
            && c.contains(o);
    }
    
    public Object[] toArray() {
        List<E> temp = new ArrayList<E>();
        for (E e : c) {
            if (matches(e)) {
                temp.add(e);
            }
        }
        return temp.toArray();
    }
    
    public <T> T[] toArray(T[] a) {
        List<E> temp = new ArrayList<E>();
        for (E e : c) {
            if (matches(e)) {
                temp.add(e);
            }
        }
        return temp.toArray(a);
    }
    
    public boolean add(E e) {
        // An element failing the filters would be invisible once inserted, so it is refused
        // instead of added.
        typeCheck(e);
        if (!matches(e)) {
            throw new UnsupportedOperationException();
        }
        return c.add(e);
    }
    
    public boolean remove(Object o) {
        return type.isInstance(o)
            && matches(type.cast(o))
            && c.remove(o);
    }
    
    /**
     * The parameter shadows the field c. The call to contains still tests membership of this view.
     */
    public boolean containsAll(Collection<?> c) {
        Iterator<?> coll = c.iterator();
        while (coll.hasNext()) {
            if (!contains(coll.next())) {
                return false;
            }
        }
        return true;
    }
    
    public boolean addAll(Collection<? extends E> coll) {
        // Every element is checked before any is added, so one rejected element leaves the wrapped
        // collection untouched.
        Collection<E> checked = new ArrayList<E>();
        for (E i : coll) {
            typeCheck(i);
            if (!matches(type.cast(i))) {
                throw new UnsupportedOperationException();
            }
            checked.add(i);
        }
        return c.addAll(checked);
    }
    
    public boolean removeAll(Collection<?> coll) {
        Collection<E> checked = new ArrayList<E>();
        for (Object i : coll) {
            // Only elements inside the view are passed on, so wrapped elements hidden by the
            // filters are never removed.
            if (type.isInstance(i)
            && matches(type.cast(i))) {
                checked.add((E) i);
            }
        }
        return c.removeAll(checked);
    }
    
    public boolean retainAll(Collection<?> coll) {
        boolean modified = false;
        Iterator<E> e = c.iterator();
        while (e.hasNext()) {
            E o = e.next();
            // Hidden elements are kept even when coll does not contain them.
            if (matches(o) && !coll.contains(o)) {
                e.remove();
                modified = true;
            }
        }
        return modified;
    }
    
    public void clear() {
        // Only visible elements are removed, which needs the wrapped collection's iterator to
        // support remove.
        Iterator<E> e = c.iterator();
        while (e.hasNext()) {
            E o = e.next();
            if (matches(o)) {
                e.remove();
            }
        }
    }
    
    /*
     * Read-only iterator that skips elements not passing the filters
     */
    
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            Iterator<? extends E> i = c.iterator();
            E current;
            // True while current holds a matched element not yet returned by next, so repeated
            // hasNext calls do not skip elements.
            boolean isCurrentValid = false;
            
            public boolean hasNext() {
                if (isCurrentValid) {
                    return true;
                } else {
                    while (i.hasNext()) {
                        current = i.next();
                        if (matches(current)) {
                            isCurrentValid = true;
                            return true;
                        }
                    }
                    return false;
                }
            }
            
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                isCurrentValid = false;
                return current;
            }
            
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
    
    /**
     * Iterate through the filters to determine if the supplied object passes all
     * of them.  If a filter's <code>matches</code> is strict on inputs, it will
     * have issues with <code>null</code> input.
     * 
     * @param o the object to check
     * @return <code>true</code> if and only if all the filters returned <code>
     * true</code>
     */
    private boolean matches(E o) {
        for (Filter<? super E> f : filters) {
            if (!f.matches(o)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * A check that throws an exception if the instance does not match the type
     * of this collection
     * 
     * @param o the element to check
     * @throws ClassCastException if <code>o</code> does not match the type
     */
    private void typeCheck(Object o) {
        if (!type.isInstance(o)) {
            // A null element fails isInstance, and o.getClass then throws NullPointerException
            // rather than ClassCastException.
            throw new ClassCastException("Attempt to insert " + o.getClass()
                + " element into collection with element type " + type);
        }
    }
}
