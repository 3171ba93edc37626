package com.talnoro.gotno.jdbc.fsm;

import com.talnoro.ghv.jdbc.common.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLNotification;
import com.talnoro.gotno.jdbc.fsm.handlers.SQLSingleEvent;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class handling the asynchronous nature of events and tasks
 */
public class Scheduler {

  private static final Logger log = LoggerFactory.getLogger(Scheduler.class.getName());

  /** seconds an idle worker waits for new tasks before exiting */
  private static final long STAY_ALIVE_DELAY = 60;

  /** default maximum number of tasks in the queues */
  private static final int DEFAULT_CAPACITY = 100;

  /** map that contains the task queues by identifier */
  private final Map<String, BlockingQueue<Callable<?>>> queues = new HashMap<String, BlockingQueue<Callable<?>>>();

  /** number of tasks added and not yet processed, by identifier */
  private final Map<String, AtomicInteger> unfinished = new ConcurrentHashMap<String, AtomicInteger>();

  /** ExecutorService to run the different threads responsibles for checking the queues */
  private final ExecutorService service = Executors.newCachedThreadPool();

  /** Reentrant lock to avoid creating multiple queue for the same identifier */
  private final Lock queueCreationLock = new ReentrantLock();

  /** Lock that keeps task additions from racing with the removal of an idle queue */
  private final ReadWriteLock workCreationLock = new ReentrantReadWriteLock();


  /**
   * lazy worker that processes jdbc tasks
   */
  private class Worker implements Runnable {

    /** {@link BlockingQueue} containing jdbc event */
    private final BlockingQueue<Callable<?>> queue;
    private final String group;

    /**
     * @param queue the queue to process
     * @param group the identifier of the queue
     */
    private Worker(BlockingQueue<Callable<?>> queue, String group) {
      this.queue = queue;
      this.group = group;
    }

    /**
     * job of the worker
     */
    @Override
    public void run() {
      // The outer loop only swallows InterruptedException, so an interrupt restarts the drain loop
      // instead of ending the worker; the worker exits only through the idle path below.
      while (true) {
        try {
          while (true) {
            List<Callable<?>> events = new ArrayList<Callable<?>>();
            // drainTo takes everything already queued without blocking, so a burst of events is
            // delivered as one notification.
            queue.drainTo(events);
            if (events.isEmpty()) {
              Callable<?> event = queue.poll(STAY_ALIVE_DELAY, TimeUnit.SECONDS);
              if (event == null) {
                // All threads which add to the queues should do so under
                // the read lock. 
                // Taking the write lock here makes sure
                // no threads are still adding to the queue.
                workCreationLock.writeLock().lock();
                try {
                  // A task may have arrived between the timed poll and taking the lock; continue
                  // goes back to draining instead of dropping it.
                  if (!queue.isEmpty()) {
                    // Work has been added since we took 
                    // the write lock. Continue.
                    continue;
                  }
                  // Once removed, the next schedule call for this group creates a fresh queue and
                  // a new worker.
                  queues.remove(group);
                }
                finally {
                  workCreationLock.writeLock().unlock();
                }
                // Exit.
                return;
              }
              events.add(event);
            }
            try {
              // Group together Connection, Statement, etc. events, 
              // and deliver to the viewer's buffer as one step.
              List<SQLSingleEvent> jdbcEvents = new ArrayList<SQLSingleEvent>();
              for (Callable<?> event : events) {
                if (event instanceof SQLSingleEvent) {
                  jdbcEvents.add((SQLSingleEvent) event);
                }
                else
                  throw new Exception(
                      "This task was not a recognised SQL event: " + event);
              }
              // Any non-SQLSingleEvent fails the whole batch, which is logged and discarded rather
              // than partly delivered.
              groupJDBCEvents(jdbcEvents).call();
            }
            catch (Throwable tx) {
              log.log(Level.ERROR, tx, "Task threw an exception");
            }
            unfinished.get(group).addAndGet(-events.size());
          }
        }
        catch (InterruptedException ex) {
        }
      }
    }

    /**
     * Construct a SQLNotification.
     * @param jdbcEvents the jdbc events to group.
     * @return jdbcEvents organised into a SQLNotification.
     */
    protected SQLNotification groupJDBCEvents(List<SQLSingleEvent> jdbcEvents) {
      // The batch is never empty here, and its connection URI is taken from the first event only.
      return new SQLNotification(jdbcEvents.get(0).getConnectionURI(), jdbcEvents);
    }
  }

  /**
   * Put the event in the queue related to the event
   * @param identifier {@link String} identifier of the queue
   * @param task {@link Callable} event to process
   * @return {@link FutureTask} of the task added in the queue
   */
  public <T> Future<T> schedule(final String identifier, final Callable<T> task) throws RejectedExecutionException {
    return schedule(identifier, task, DEFAULT_CAPACITY);
  }

  /**
   * Put the event in the queue related to the event
   * @param identifier {@link String} identifier of the queue
   * @param task {@link Callable} event to process
   * @param capacity int number of tasks in the queues
   * @return {@link FutureTask} of the task added in the queue
   */
  public <T> Future<T> schedule(final String identifier, final Callable<T> task, final int capacity)
      throws RejectedExecutionException {
    workCreationLock.readLock().lock();
    unfinished.computeIfAbsent(identifier, k -> new AtomicInteger()).incrementAndGet();
    try {
      BlockingQueue<Callable<?>> queue = queues.get(identifier);
      if (queue == null) {
        // Double-checked creation: the second get under the lock stops two callers from creating
        // separate queues and workers for one identifier.
        queueCreationLock.lock();
        try {
          queue = queues.get(identifier);
          if (queue == null) {
            log.log(Level.DEBUG, String.format("Creating new queue with %d entries", capacity));
            queue = new ArrayBlockingQueue<Callable<?>>(capacity);
            queues.put(identifier, queue);
            // The task is queued before the worker starts, so the new worker never finds its queue
            // empty on the first drain.
            queue.add(task);
            service.submit(new Worker(queue, identifier));
            // The returned FutureTask wraps the task but is never run, so it does not complete
            // with the task's result.
            return new FutureTask<T>(task);
          }
        }
        finally {
          queueCreationLock.unlock();
        }
      }

      // offer fails instead of blocking when the queue is at capacity, which leads to the
      // dropped-event report below.
      if (queue.offer(task)) {
        return new FutureTask<T>(task);
      }
    }
    finally {
      workCreationLock.readLock().unlock();
    }

    // If we become unable to process the task which is waiting,
    // that means the queue is full, and a notification is logged to the user.
    unfinished.get(identifier).decrementAndGet();
    final String error = "The Green Hat JDBC driver is not able to process events quickly enough "
        + "to keep up with the application. The simulation database may be incomplete.";
    log.log(Level.ERROR, error);
    DriverConfigurationFactory.getAgent().log(identifier, DriverConstants.LOG_ERROR_TYPE, error,
        null, null, null);
    // Null tells the caller the task was dropped because the queue was full.
    return null;
  }

  /**
   * Waits until every task added to the queue has been processed.
   * @param identifier of the queue
   */
  public void waitForQueue(String identifier) {
    AtomicInteger count = unfinished.get(identifier);
    if (count != null) {
      // Polls every 25 ms
      while (count.get() > 0) {
        try {
          Thread.sleep(25);
        }
        catch (InterruptedException e) {
        }
      }
    }
  }
}
