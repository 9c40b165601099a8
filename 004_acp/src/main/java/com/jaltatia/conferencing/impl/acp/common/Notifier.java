package com.jaltatia.conferencing.impl.acp.common;

import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeEvent;
import com.jaltatia.conferencing.api.acp.control.events.AvailableVerbsChangeListener;
import com.jaltatia.conferencing.api.acp.control.events.ChildEvent;
import com.jaltatia.conferencing.api.acp.control.events.ChildListener;
import com.jaltatia.conferencing.api.acp.control.events.ConferencingObjectQueueListener;
import com.jaltatia.conferencing.api.acp.control.events.DTMFEvent;
import com.jaltatia.conferencing.api.acp.control.events.DTMFListener;
import com.jaltatia.conferencing.api.acp.control.events.SourceSequentialEventListener;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeEvent;
import com.jaltatia.conferencing.api.acp.control.events.StateChangeListener;
import com.jaltatia.conferencing.impl.acp.common.couples.Couple;
import com.jaltatia.conferencing.impl.acp.common.couples.IdentityCouple;
import com.jaltatia.conferencing.logging.Level;
import com.jaltatia.conferencing.logging.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Static class to fire events in different thread contexts.
 */
final class Notifier
{
  private static final Logger LOGGER = Logger.getLogger(Notifier.class);

  //============================================================================
  // Internal routine for queueing events for notification.
  //============================================================================
  
  /**
   * Used internally to notify PropertyChangeListeners.
   */
  public static CountDownLatch notify(final ExecutorService executorService, final Collection<PropertyChangeListener> listeners, final PropertyChangeEvent evt)
  {
    LOGGER.log(Level.FINER, LogMessages.N0001, evt);

    // The latch starts at one count per listener, and each delivery counts it down once after the
    // listener returns or throws. A caller awaiting it therefore waits for every listener; with no
    // listeners it is already at zero.
    final CountDownLatch latch = new CountDownLatch(listeners.size());
    
    final EventQueueItem event = new EventQueueItem(EventType.PROPERTY_CHANGE, evt, latch);
    
    for (final PropertyChangeListener listener : listeners)
      queueEvent(listener, event, executorService);
    
    return latch;
  }
  
  /**
   * Routes one event to one listener, either through the ordered per-key queue or straight onto
   * the executor, where events have no set order between them.
   */
  static void queueEvent(final Object listener, final EventQueueItem event, final ExecutorService executorService)
  {
    // A source-sequential listener gets one queue per listener and event source pair, so events
    // from one source reach it one at a time in push order.
    if (listener instanceof SourceSequentialEventListener)
    {
      final SourceSequentialEventListener sequentialListener = (SourceSequentialEventListener)listener;
      
      final IdentityCouple<SourceSequentialEventListener, Object> listenerRef = new IdentityCouple<SourceSequentialEventListener, Object>(sequentialListener, event.object.getSource());
      
      EventQueue.push(listenerRef, event, executorService);
    }
    else
    {
      // After shutdown the executor would reject new tasks, so the event is delivered on the
      // calling thread instead and the latch is still counted down.
      if (!executorService.isShutdown())
        executorService.execute(new Runnable()
        {
          @Override
          public void run()
          {
            event.doNotify(listener);
          }
        });
      else
        event.doNotify(listener);
    }
  }
  
  /**
   * Used internally to notify AvailableVerbsChangeListeners.
   */
  public static CountDownLatch notify(final ExecutorService executorService, final Collection<AvailableVerbsChangeListener> listeners, final AvailableVerbsChangeEvent evt)
  {
    LOGGER.log(Level.FINER, LogMessages.N0002, evt);

    final CountDownLatch latch = new CountDownLatch(listeners.size());
    
    final EventQueueItem event = new EventQueueItem(EventType.VERBS_CHANGED, evt, latch);
    
    for (final AvailableVerbsChangeListener listener : listeners)
      queueEvent(listener, event, executorService);
        
    return latch;
  }

  /**
   * Used internally to notify StateChangeListeners.
   */
  public static CountDownLatch notify(final ExecutorService executorService, final Collection<StateChangeListener> listeners, final StateChangeEvent evt)
  {
    LOGGER.log(Level.FINER, LogMessages.N0003, evt);

    final CountDownLatch latch = new CountDownLatch(listeners.size());
    
    final EventQueueItem event = new EventQueueItem(EventType.STATE_CHANGE, evt, latch);
    
    for (final StateChangeListener listener : listeners)
      queueEvent(listener, event, executorService);
        
    return latch;
  }
  
  /**
   * Used internally to notify DTMFListeners of received DTMF.
   */
  public static CountDownLatch notify(final ExecutorService executorService, final Collection<DTMFListener> listeners, final DTMFEvent evt)
  {
    LOGGER.log(Level.FINER, LogMessages.N0004, evt);

    final CountDownLatch latch = new CountDownLatch(listeners.size());

    final EventQueueItem event = new EventQueueItem(EventType.DTMF, evt, latch);

    for (final DTMFListener listener : listeners)
      queueEvent(listener, event, executorService);

    return latch;
  }
  
  /**
   * Used internally to notify ChildListeners when a child has been added.
   */
  @SuppressWarnings("unchecked")
  public static <P> CountDownLatch notifyAdd(final ExecutorService executorService, final Collection<ChildListener<? super P, ?>> listeners, final ChildEvent<P, ?> evt)
  {
    LOGGER.log(Level.FINER, LogMessages.N0003, evt);

    final CountDownLatch latch = new CountDownLatch(listeners.size());
    
    final EventQueueItem event = new EventQueueItem(EventType.CHILD_ADDED, evt, latch);
    
    for (final ChildListener listener : listeners)
      queueEvent(listener, event, executorService);
    
    return latch;
  }
  
  /**
   * Used internally to notify ChildListeners when a child has been removed.
   */
  @SuppressWarnings("unchecked")
  public static <P> CountDownLatch notifyRemove(final ExecutorService executorService, final Collection<ChildListener<? super P, ?>> listeners, final ChildEvent<P, ?> evt)
  {
    LOGGER.log(Level.FINER, LogMessages.N0005, evt);
    
    final CountDownLatch latch = new CountDownLatch(listeners.size());
    
    final EventQueueItem event = new EventQueueItem(EventType.CHILD_REMOVED, evt, latch);
    
    for (final ChildListener listener : listeners)
      queueEvent(listener, event, executorService);
    
    return latch;
  }
  
  /**
   * Used internally to notify ConferencingObjectQueueListeners when a child has been moved.
   */
  @SuppressWarnings("unchecked")
  public static <P> CountDownLatch notifyMoved(final ExecutorService executorService, final Collection<ChildListener<? super P, ?>> listeners, final ChildEvent<P, ?> evt)
  {
    LOGGER.log(Level.FINER, LogMessages.N0003, evt);

    final CountDownLatch latch = new CountDownLatch(listeners.size());
    
    final EventQueueItem event = new EventQueueItem(EventType.CHILD_MOVED, evt, latch);

    // Only queue listeners receive moves; other child listeners are skipped.
    for (final ChildListener listener : listeners)
      if (listener instanceof ConferencingObjectQueueListener)
        queueEvent(listener, event, executorService);
      else
        latch.countDown();
    
    return latch;
  }
  
  /**
   * Private constructor since we are a static class. 
   */
  private Notifier()
  {
    super();
  }
  
  //============================================================================
  // Internal classes. EventQueue, EventQueueItem, and EventType.
  //============================================================================
  
  /**
   * Used to track property events as they are fired.
   */
  private enum EventType
  {
    PROPERTY_CHANGE
    {
      @Override
      public void internalNotify(final Object listener, final EventObject evt)
      {
        // Each constant casts the listener and event to its own types. A mismatch throws
        // ClassCastException, which doNotify logs like any listener failure.
        PropertyChangeListener.class.cast(listener).propertyChange(PropertyChangeEvent.class.cast(evt));
      }
    }
    ,
    STATE_CHANGE
    {
      @Override
      public void internalNotify(final Object listener, final EventObject evt)
      {
        StateChangeListener.class.cast(listener).stateChanged(StateChangeEvent.class.cast(evt));
      }
    }
    ,
    CHILD_ADDED
    {
      @Override
      public void internalNotify(final Object listener, final EventObject evt)
      {
        ChildListener.class.cast(listener).childAdded(ChildEvent.class.cast(evt));
      }
    }
    ,
    CHILD_REMOVED
    {
      @Override
      public void internalNotify(final Object listener, final EventObject evt)
      {
        ChildListener.class.cast(listener).childRemoved(ChildEvent.class.cast(evt));
      }
    }
    ,
    CHILD_MOVED
    {
      @Override
      public void internalNotify(final Object listener, final EventObject evt)
      {
        ConferencingObjectQueueListener.class.cast(listener).childMoved(ChildEvent.class.cast(evt));
      }
    }
    ,
    VERBS_CHANGED
    {
      @Override
      public void internalNotify(final Object listener, final EventObject evt)
      {
        AvailableVerbsChangeListener.class.cast(listener).availableVerbsChanged(AvailableVerbsChangeEvent.class.cast(evt));
      }
    }
    ,
    DTMF
    {
      @Override
      public void internalNotify(final Object listener, final EventObject evt)
      {
        DTMFListener.class.cast(listener).dtmfReceived(DTMFEvent.class.cast(evt));
      }
    }
    ;

    /**
     * Delivers the event to the listener. Any exception thrown by the listener is passed on.
     */
    public abstract void internalNotify(final Object listener, final EventObject evt) throws Throwable;
    
    /**
     * Used by the queue Runnable in EventQueue to send the event. It traps all exceptions thrown by the
     * listener.
     */
    public void doNotify(final Object listener, final EventObject evt)
    {
      // Catching Throwable stops a failing listener from ending the queue runner or skipping the
      // latch countdown that follows in EventQueueItem.doNotify.
      try
      {
        this.internalNotify(listener, evt);
      }
      catch (Throwable t)
      {
        LOGGER.log(Level.WARNING, t, LogMessages.N0006);
      }
    }
  }
  
  /**
   * Used to track what item is queued as well as what latch to count down once sent.
   */
  private static final class EventQueueItem
  {
    private final EventType type;
    private final EventObject object;
    private final CountDownLatch latch;

    public EventQueueItem(final EventType type, final EventObject object, final CountDownLatch latch)
    {
      super();
      
      if (type == null)
        throw new NullPointerException("type");
      if (object == null)
        throw new NullPointerException("object");
      
      this.type = type;
      this.object = object;
      // The latch may be null; doNotify then skips the countdown.
      this.latch = latch;
    }

    /**
     * Calls {@link EventType#doNotify(Object, EventObject)} with the type and object, then counts down the latch.
     * @param listener the listener to notify
     */
    public void doNotify(final Object listener)
    {
      type.doNotify(listener, object);
      
      if (latch != null)
        latch.countDown();
    }

    @Override
    public boolean equals(final Object o)
    {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      EventQueueItem that = (EventQueueItem)o;

      // The event is compared by identity, matching identityHashCode in hashCode, so two equal but
      // distinct event objects make different items.
      if (object != that.object) return false;
      return type == that.type;

    }
    
    @Override
    public int hashCode()
    {
      int result = type.hashCode();
      result = 31 * result + System.identityHashCode(object);
      return result;
    }
  }
  
  /**
   * Manages the queue and submits its runner in the given ExecutorService. Note that the notifier never adds
   * a new thread to the service so if it is about to be shutdown, it should notify any listeners before
   * shutting down the notifier.
   */
  private static class EventQueue implements Runnable
  {
    private final Couple<SourceSequentialEventListener, Object> key;
    private final Queue<EventQueueItem> queue = new LinkedList<EventQueueItem>();
    private volatile int queueSize = 0;
    private volatile boolean running = false;
    private volatile boolean starting = false;
    private volatile int purgeCount = 0;
    private volatile boolean shouldWarn = false;
    
    /**
     * Holds at most one live queue per listener and source pair. Lookups run under the read lock
     * of the stripe chosen by the key hash; insertions and removals run under its write lock.
     */
    private static final Map<Couple<SourceSequentialEventListener, Object>, EventQueue> QUEUES = new ConcurrentHashMap<Couple<SourceSequentialEventListener, Object>, EventQueue>();
    
    /**
     * Striped lock guarding this queue's entry in QUEUES.
     */
    private ReadWriteLock lock;
    private final int limit;
    private final ExecutorService executorService;
    
    /**
     * Pushes an item to the right queue, if the queue is not available, it creates it and
     * submits it to the executor service.
     * @param key the listener and event source pair
     * @param item the item to queue
     * @param executorService the service running the queue
     */
    public static void push(final Couple<SourceSequentialEventListener, Object> key, final EventQueueItem item, final ExecutorService executorService)
    {
      final int hash = key.hashCode();
      // The stripe is the low four bits of the key hash, so a hash of 42 (0x2A) maps to lock 10.
      // Keys in the same stripe share the lock.
      final ReadWriteLock lock = LockHolder.getLock(hash);
      EventQueue result;

      // The read lock keeps run() from removing this queue between the lookup and the push,
      // because removal needs the write lock of the same stripe.
      lock.readLock().lock();
      try
      {
        result = QUEUES.get(key);
        if (result != null)
          result.push(item);
      }
      finally
      {
        lock.readLock().unlock();
      }
      
      if (result == null)
      {
        lock.writeLock().lock();
        try
        {
          // Looked up again because another thread may have created the queue between releasing
          // the read lock and taking the write lock.
          result = QUEUES.get(key);
          if (result == null)
          {
            result = new EventQueue(key, lock, executorService);
            QUEUES.put(key, result);
          }
          
          result.push(item);
        }
        finally
        {
          lock.writeLock().unlock();
        }
      }
    }
    
    /**
     * Hidden constructor.
     */
    private EventQueue(final Couple<SourceSequentialEventListener, Object> key, final ReadWriteLock lock, final ExecutorService executorService)
    {
      super();
      this.key = key;
      this.lock = lock;
      this.executorService = executorService;
      // The listener's backlog limit is clamped to 1..1024, so 0 becomes 1 and 5000 becomes 1024.
      this.limit = Math.max(1, Math.min(1024, key.getLeft().getEventBacklogLimit()));
    }

    /**
     * Pushes a new item on the queue.
     */
    public void push(final EventQueueItem item)
    {
      synchronized(queue)
      {
        // Above four times the limit, the oldest items are dropped down to half the limit before
        // the add. With limit 100, pushing onto 401 queued items drops 351 and leaves 50, then 51
        // after the add.
        if (queueSize > (limit * 4)) // we should start purging the queue right now
        {
          this.purge();
        }

        queue.add(item);
        queueSize ++;
        // Reaching the limit raises a backlog warning, which the runner passes to the listener on
        // its next pass.
        if (queueSize >= limit)
          shouldWarn = true; 
        
        // This is called on every push, but start() submits the runner only when it is neither
        // running nor already submitted.
        this.start();
      }
    }

    /**
     * Pops an item from the queue and returns it.
     * @return null when no more item in the queue.
     */
    public EventQueueItem pop()
    {
      synchronized (queue)
      {
        if (queueSize > 0)
        {
          // poll takes the head, so both delivery and purging go oldest first.
          queueSize --;
          return queue.poll();
        }
        else
        {
          return null;
        }
      }
    }
    
    /**
     * Returns the size of the queue.
     */
    public int size()
    {
      synchronized (queue)
      {
        return queueSize;
      }
    }
    
    /**
     * Purges the queue down to half the limit and counts the dropped items.
     */
    public void purge()
    {
      synchronized (queue)
      {
        while (queueSize > (limit / 2))
        {
          final EventQueueItem dropped = this.pop();
          if ((dropped != null) && (dropped.latch != null))
            dropped.latch.countDown();
          // Dropped items are never delivered; the runner reports their count to the listener
          // through eventBacklogPurged.
          purgeCount ++;
        }
      }
    }
    
    /**
     * Checks if the queue is empty
     */
    public boolean isEmpty()
    {
      synchronized (queue)
      {
        return queueSize == 0;
      }
    }
    
    /**
     * Is called in a thread. The structure is exclusive and allow the backing lock to put the runnable in the
     * map without being taken into account as an not used EventQueue if it is about to be scheduled but not run.
     * {@inheritDoc}
     */
    public void run()
    {
      // Switching from starting to running under the monitor stops start() from submitting again
      // while this runner owns the queue.
      synchronized (queue)
      {
        running = true;
        starting = false;
      }
      
      // Repeats until a pass ends with the queue empty under the write lock. Items that arrive
      // meanwhile are drained by this same runner, not a new one.
      do
      {
        this.fireEvents();
      
        // The empty check and the removal happen under the stripe's write lock, so no push can add
        // to this queue through the read-lock path after it is judged empty. A later push creates
        // a new queue.
        lock.writeLock().lock();
        try
        {
          synchronized(queue)
          {
            if (this.isEmpty())
            {
              running = false;
              QUEUES.remove(key);
              break;
            }
          }
        }
        finally
        {
          lock.writeLock().unlock();
        }
      }
      while (!this.isEmpty());
    }
    
    /**
     * Loops until the queue is empty then exits normally (without exception).
     */
    private void fireEvents()
    {
      // The read lock is held for the whole batch except while an item is delivered. Queue creation
      // and removal for every key in this stripe wait until then, while pushes to existing queues
      // still proceed.
      lock.readLock().lock();
      try
      {
        // The first four passes run even when the queue is empty; pop then returns null and
        // nothing is delivered. After that, the loop runs only while items remain.
        int l = 5;
        while ( ((--l) > 0) || (!this.isEmpty()) )
        {
          boolean shouldWarn;
          synchronized(queue)
          {
            // The flag is read and cleared together, so each warning raised by a push is handled
            // once.
            shouldWarn = this.shouldWarn;
            this.shouldWarn = false;
          }
          
          if (shouldWarn)
          {
            boolean doPurge;
            try
            {
              // The listener's answer decides whether to purge now. A listener that throws is
              // treated as declining.
              doPurge = key.getLeft().eventBacklogWarning(key.getRight(), this.size());
            }
            catch (Throwable t)
            {
              doPurge = false;
              LOGGER.log(Level.WARNING, t, LogMessages.N0006);
            }
            
            if (doPurge)
            {
              this.purge();
            }
          }
          
          int purgeCount;
          synchronized (queue)
          {
            purgeCount = this.purgeCount;
          }
          
          // Only the reported amount is subtracted, so items purged while the callback runs are
          // reported on the next turn. Reporting 351 while 40 more are dropped leaves 40 to
          // report.
          while (purgeCount > 0)
          {
            try
            {
              key.getLeft().eventBacklogPurged(key.getRight(), purgeCount);
            }
            catch (Throwable t)
            {
              LOGGER.log(Level.WARNING, t, LogMessages.N0006);
            }
            
            synchronized (queue)
            {
              this.purgeCount -= purgeCount;
              purgeCount = this.purgeCount;
            }
          }

          final EventQueueItem item = this.pop();
          // Delivery runs on this runner thread one item at a time, which keeps a source's events
          // in order for this listener.
          if (item != null)
          {
            lock.readLock().unlock();
            try
            {
              item.doNotify(key.getLeft());
            }
            finally
            {
              lock.readLock().lock();
            }
          }
        }
      }
      finally
      {
        lock.readLock().unlock();
      }
    }
    
    /**
     * This must be called after one or more event has been pushed on the queue in order to force a thread to be run.
     */
    public void start()
    {
      synchronized(queue)
      {
        if ((!running) && (!starting))
        {
          // Submitted while holding the monitor, so a concurrent push cannot submit a second
          // runner for the same queue.
          executorService.submit(this);
          starting = true;
        }
      }
    }
    
    private static final class LockHolder
    {
      /**
       * This gives 16 stripes; LOCK_MASK is 15 and selects the low four bits of a hash.
       */
      private static final int LOCK_SHIFT_COUNT = 4;
      private static final int LOCK_COUNT = (1 << LOCK_SHIFT_COUNT);
      private static final int LOCK_MASK = LOCK_COUNT - 1;
      
      /**
       * Lock list.
       */
      private static final ReadWriteLock[] LOCKS = newLocks(LOCK_COUNT);
      
      /**
       * Creates an array of locks of the given size and returns it. It does not explicitly lock them.
       */
      private static ReadWriteLock[] newLocks(final int count)
      {
        final ReadWriteLock[] result = new ReadWriteLock[count];
        for (int i = 0; i < count; i++)
          result[i] = new ReentrantReadWriteLock();
        
        return result;
      }
      
      /**
       * Returns the lock for the given hash from the static lock array. It does not explicitly lock it.
       */
      public static ReadWriteLock getLock(final int hash)
      {
        return LOCKS[hash & LOCK_MASK];
      }
    }
  }
}
