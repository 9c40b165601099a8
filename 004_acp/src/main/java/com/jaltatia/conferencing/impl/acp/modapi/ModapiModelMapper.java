/*
 * Keeps a growable list of numbered slots, each pairing a weak reference to the instance last
 * stored at that index with a future that callers can wait on for a later instance. set records
 * new instances and losses, getCurrent reads whatever is still reachable, and getFuture creates an
 * empty slot on demand so a caller can start waiting before anything arrives. Every non-private
 * operation is synchronized on the mapper. The private safeGet and safeSet treat a non-negative
 * index past the end as an empty slot or as a reason to grow the list.
 */
package com.jaltatia.conferencing.impl.acp.modapi;

import com.jaltatia.conferencing.impl.acp.common.references.FutureReference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

class ModapiModelMapper<T>
   {
   /**
    * Slots may hold null, and an index is the caller's numbering rather than a compact position.
    */
   private final List<MappedObject<T>> items;

   private static final class MappedObject<T>
      {
      /**
       * Weak, so getCurrent can return null once the instance is otherwise unreachable.
       */
      private final WeakReference<T> current;
      private final FutureReference<T> future;

      private MappedObject()
         {
         current = new WeakReference<>(null);
         future = new FutureReference<>();
         }

      private MappedObject(final T current)
         {
         this.current = new WeakReference<>(current);
         future = new FutureReference<>();
         }

      /**
       * Marks a lost instance but keeps the same future, so callers still holding it are served by
       * the next instance.
       */
      private MappedObject(final MappedObject<T> previous)
         {
         current = new WeakReference<>(null);
         future = previous.future;
         }

      public T getCurrent()
         {
         return current.get();
         }

      public FutureReference<T> getFuture()
         {
         return future;
         }

      }

   ModapiModelMapper(final int count)
      {
      items = new ArrayList<>(count);
      // Placing a null at count - 1 fills the list with count null slots; a zero or negative count
      // leaves it empty.
      if (count > 0)
         {
         safeSet(count - 1, null);
         }
      }

   ModapiModelMapper()
      {
      items = new ArrayList<>();
      safeSet(0, null);
      }

   private synchronized void safeSet(final int index, final MappedObject<T> value)
      {
      try
         {
         items.set(index, value);
         }
      catch (IndexOutOfBoundsException e)
         {
         if (index < 0)
            {
            throw e;
            }
         else
            {
            final int length = items.size();
            // For example, with size 2 and index 5 this adds nulls at 2, 3 and 4, then the value
            // at 5.
            for (int i = length; i < index; i++)
               {
               items.add(i, null);
               }
            items.add(index, value);
            }
         }
      }

   synchronized T getCurrent(final int index)
      {
      MappedObject<T> mo = safeGet(index);
      if (mo == null)
         {
         return null;
         }
      return mo.getCurrent();
      }

   synchronized Future<T> getFuture(final int index)
      {
      MappedObject<T> mo = safeGet(index);
      if (mo == null)
         {
         mo = new MappedObject<>();
         safeSet(index, mo);
         }
      return mo.getFuture();
      }

   synchronized void set(final int index, final T instance)
      {
      MappedObject<T> mo = safeGet(index);
      if (mo == null)
         {
         safeSet(index, new MappedObject<>(instance));
         }
      else
         {
         if (instance == null)
            {
            // record the loss once, but only if there was something there to
            // lose
            if (mo.getCurrent() != null)
               {
               safeSet(index, new MappedObject<>(mo));
               }
            }
         else
            {
            // only step up if the content is changing
            if (instance == mo.getCurrent() || instance.equals(mo.getCurrent()))
               {
               return;
               }
            // really replace changed instance
            safeSet(index, new MappedObject<>(instance));
            // The replaced slot's future receives the new instance: after getFuture(3) on an empty
            // slot, set(3, x) hands x to that future and slot 3 starts over with a fresh one.
            mo.getFuture().set(instance);
            }
         }
      }

   private synchronized MappedObject<T> safeGet(final int index)
      {
      try
         {
         return items.get(index);
         }
      catch (IndexOutOfBoundsException e)
         {
         if (index < 0)
            {
            throw e;
            }
         else
            {
            // Past the end reads as an empty slot; a negative index still throws.
            return null;
            }
         }
      }

   synchronized void clear()
      {
      items.clear();
      }

   }
