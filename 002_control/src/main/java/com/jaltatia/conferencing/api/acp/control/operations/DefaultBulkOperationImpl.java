/*
 * Fans one template operation out to many conferencing objects: each target gets its own clone in
 * a map, perform or performAs runs every clone on its target once, and results are then gathered
 * per target. A submitted flag guarded by the instance lock allows one perform or performAs per
 * instance. getCompleted and getFailed snapshot the clones that are done, split by whether get
 * returns or throws, while the two await methods wait on each clone in turn without holding the
 * lock.
 */
package com.jaltatia.conferencing.api.acp.control.operations;

import com.jaltatia.conferencing.api.acp.control.CPAuthentication;
import com.jaltatia.conferencing.api.acp.control.ConferencingObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Default implementation of {@link BulkOperation}. 
 */

final class DefaultBulkOperationImpl<RESULT, OPERATION extends Operation<RESULT, OPERATION>>
        implements BulkOperation<RESULT> {
    /**
     * One clone per target, keyed by the target; targets equal under their equals and hashCode
     * share one entry, the later clone replacing the earlier.
     */
    private final Map<ConferencingObject<? extends ConferencingObject<?>>, OPERATION> operations;    
    private boolean submitted = false; 
    
    private DefaultBulkOperationImpl(final OPERATION operation, final ConferencingObject<? extends ConferencingObject<?>>... objects) {
    	operations = new HashMap<ConferencingObject<? extends ConferencingObject<?>>, OPERATION>(objects.length);
    	for(ConferencingObject<? extends ConferencingObject<?>> object : objects) {
    		// Each target receives its own clone, so execute can give each one its own Future.
    		operations.put(object, operation.clone());    		
    	}
    }
    
    private DefaultBulkOperationImpl(final OPERATION operation, final Collection<ConferencingObject<? extends ConferencingObject<?>>> objects) {
    	operations = new HashMap<ConferencingObject<? extends ConferencingObject<?>>, OPERATION>();
    	for(ConferencingObject<? extends ConferencingObject<?>> object : objects) {
    		operations.put(object, operation.clone());
    	}
    }
    
    public static <RESULT, OPERATION extends Operation<RESULT, OPERATION>> 
    BulkOperation<RESULT> newInstance(final OPERATION operation,
    		final ConferencingObject<? extends ConferencingObject<?>>... objects) {
    	return new DefaultBulkOperationImpl<RESULT, OPERATION>(operation, objects);
    }
    
    public static <RESULT, OPERATION extends Operation<RESULT, OPERATION>>
    BulkOperation<RESULT> newInstance(final OPERATION operation,
    		final Collection<ConferencingObject<? extends ConferencingObject<?>>> objects) {
    	return new DefaultBulkOperationImpl<RESULT, OPERATION>(operation, objects);
    }
    
    public synchronized boolean isSubmitted() {
        return submitted;
    }

    private synchronized void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public synchronized BulkOperation<RESULT> perform() {
        checkNotSubmitted();
        // The flag is set before any target runs, so a second perform or performAs throws
        // IllegalStateException even if this loop ends early; holding the instance lock makes the
        // check and set atomic.
        setSubmitted(true);
        
        for (Map.Entry<ConferencingObject<? extends ConferencingObject<?>>, OPERATION> entry : operations.entrySet()) {
        	try {
        		entry.getKey().execute(entry.getValue());
        	}
        	catch(Throwable t) {
        		// A target whose execute throws gets the throwable wrapped as a completed Future
        		// on its operation, so the loop still reaches the remaining targets and the
        		// failure stays with that operation.
        		entry.getValue().set(new CompletedFuture<>(t));
        	}
        }
        
        return this;
    }
    
    /**
     * @throws IllegalStateException if {@link BulkOperation#isSubmitted()}
     */
    private void checkNotSubmitted() {
        if (isSubmitted()) {
            throw new IllegalStateException("BulkOperation has been already submitted");
        }
    }
    
    /**
     * @throws IllegalStateException if !{@link BulkOperation#isSubmitted()}
     */
    private void checkSubmitted() {
        if (!isSubmitted()) {
            throw new IllegalStateException("BulkOperation has not been submitted");
        }
    }
    
    public synchronized BulkOperation<RESULT> performAs(final CPAuthentication authentication) { 
        checkNotSubmitted();
        setSubmitted(true);
        
        for (Map.Entry<ConferencingObject<? extends ConferencingObject<?>>, OPERATION> entry : operations.entrySet()) {
        	try {
        		// Same flow as perform, with the authentication passed to each target's executeAs.
        		entry.getKey().executeAs(authentication, entry.getValue());
        	}
        	catch(Throwable t) {
        		entry.getValue().set(new CompletedFuture<>(t));
        	}
        }
        
        return this;
    }

    public synchronized boolean isDone() {
        // Before submission nothing is done; after it, done means every clone is done, so an empty
        // target set counts as done at once.
        if (!isSubmitted()) {
            return false;
        }
        else {
        	for (Map.Entry<ConferencingObject<? extends ConferencingObject<?>>, OPERATION> entry : operations.entrySet()) {
        		if(!entry.getValue().isDone()) {
        			return false;
        		}
        	}
        }
        return true;
    }

    public synchronized Map<ConferencingObject<? extends ConferencingObject<?>>,RESULT>
    		getCompleted() {
        checkSubmitted();
        Map<ConferencingObject<? extends ConferencingObject<?>>, RESULT> result =
                new HashMap<ConferencingObject<? extends ConferencingObject<?>>, RESULT>(operations.size());
        
        // Only done operations are read, so get here does not block; a target still running
        // appears in neither this map nor getFailed.
        for(Map.Entry<ConferencingObject<? extends ConferencingObject<?>>, OPERATION> e : operations.entrySet()) {
        	Operation<RESULT, ?> operation = e.getValue();
        	
            // in order to avoid returning a partially completed Operation, 
            // return it as completed only after done flag is set
            synchronized(operation) {
                if (operation.isDone()) {
                    try {
                        result.put(e.getKey(), operation.get());
                    } catch (InterruptedException ie) {
                        // this should not ever happen since we are only
                        // get for operations that are isDone()
                    } catch (ExecutionException ec) {
                        // failed operations are reported by getFailed()
                    }
                }            	
            }
        }
        
        return Collections.unmodifiableMap(result);
    }

    public synchronized Map<ConferencingObject<? extends ConferencingObject<?>>, Throwable> getFailed() {
        checkSubmitted();
        Map<ConferencingObject<? extends ConferencingObject<?>>, Throwable> result =
                new HashMap<ConferencingObject<? extends ConferencingObject<?>>, Throwable>(operations.size());
        
        for (Map.Entry<ConferencingObject<? extends ConferencingObject<?>>, OPERATION> e : operations.entrySet()) {
        	Operation<RESULT, ?> operation = e.getValue(); 
        	
            // in order to avoid returning a partially completed Operation, 
            // return it as completed only after done flag is set
            synchronized(operation) {
                if (operation.isDone()) {
                    try {
                        // The value is discarded; only whether get throws matters, so targets that
                        // succeeded stay out of this map.
                        operation.get();
                    } catch (InterruptedException ie) {
                        result.put(e.getKey(), ie);
                    } catch (ExecutionException ec) {
                        // Set the operation as failed if an ExecutionException is thrown.
                        result.put(e.getKey(), ec.getCause());
                    }
                }            	
            }
        }        
        return Collections.unmodifiableMap(result);
    }
    
    public boolean await(long timeout, TimeUnit unit)
    throws InterruptedException {
    	if (unit == null) throw new NullPointerException();
    	// One time budget covers all operations rather than each one: with a 2 second timeout, if
    	// the first unfinished operation takes 0.5 seconds, the next gets at most the remaining
    	// 1.5 seconds.
    	long nanos = unit.toNanos(timeout);
    	
    	checkSubmitted();
    	long lastTime = System.nanoTime();    	
    	for(Operation<RESULT, ?> f : operations.values()) {
    		if(!f.isDone()) {
    			if(nanos <= 0) {
    				return false;
    			}
    			
    			// Returns false as soon as one operation times out; the operations after it are
    			// not waited on.
    			if(!f.await(nanos, TimeUnit.NANOSECONDS)) { 
    				return false;
    			}
    			long now = System.nanoTime();
    			nanos -= (now - lastTime);
    			lastTime = now;
    		}
    	}
    	return true;
    }

	/**
	 * Not synchronized, so waiting does not block getCompleted or getFailed; it waits on each
	 * unfinished operation in map order, one after another.
	 */
	public void await() throws InterruptedException {
		checkSubmitted();
		
		for(Operation<RESULT,?> f : operations.values()) {
			if(!f.isDone()) {
				f.await();
			}
		}	
	}    
}
