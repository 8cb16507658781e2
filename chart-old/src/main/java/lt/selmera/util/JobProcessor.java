package lt.selmera.util;

import java.util.Vector;

/**
 * Runs queued Runnable jobs one at a time, in order, on a single low-priority worker thread that
 * the constructor starts. Three monitors coordinate it. The jobs vector guards the queue.
 * waitForAll callers wait on the worker Thread object for an empty queue. addAndWait callers wait
 * on each job's own monitor for that job. Once a stop method nulls processor, add and addAndWait
 * do nothing.
 */
public class JobProcessor implements Runnable {

    private static JobProcessor defaultInstance;
    protected Vector jobs;
    protected Thread processor;
    /**
     * Set false when a job is queued, and true by the worker when it finds the queue empty.
     * waitForAll returns at once while it is true.
     */
    protected volatile boolean jobListEmpty = true;
    protected volatile boolean stopProcessing = false;

    /**
     * The class lock keeps two first callers from creating two shared instances.
     */
    public static synchronized JobProcessor defaultProcessor() {
        if (JobProcessor.defaultInstance == null)
            JobProcessor.defaultInstance = new JobProcessor("Default JobProcessor");
        return JobProcessor.defaultInstance;
    }

    public JobProcessor() {
        this("JobProcessor");
    }

    public JobProcessor(String name) {
        this.jobs = new Vector();
        this.processor = new Thread(this);
        this.processor.setName(name);
        // Priority 1 is Thread.MIN_PRIORITY.
        this.processor.setPriority(1);
        this.processor.start();
    }

    public void add(Runnable runnable) {
        if (this.processor == null)
            return;
        synchronized (this.jobs) {
            this.jobs.addElement(runnable);
            this.jobs.notify();
            this.jobListEmpty = false;
        }
    }

    public void addAndWait(Runnable runnable) throws InterruptedException {
        if (this.processor == null)
            return;
        // On the worker thread, waiting for the worker would never end, so the job runs inline.
        if (Thread.currentThread() == this.processor) {
            processJob(runnable);
            return;
        }
        // The job's monitor is held from before it is queued until wait releases it. processJob
        // needs that monitor to notify, so the notification cannot come before the wait starts.
        synchronized (runnable) {
            add(runnable);
            runnable.wait();
        }
    }

    public void addAndWait(Runnable runnable, long timeout) throws InterruptedException {
        if (this.processor == null)
            return;
        synchronized (runnable) {
            add(runnable);
            // Returns when the job finishes or the timeout passes, without saying which. A timeout
            // of 0 waits with no limit, as Object.wait does.
            runnable.wait(timeout);
        }
    }

    public void interruptAndAbort() {
        // From inside a job the worker cannot join itself, so it only flags the loop to end after
        // the current job.
        if (Thread.currentThread() == this.processor) {
            this.stopProcessing = true;
            this.processor = null;
        }
        if (this.processor == null)
            return;
        try {
            // Queued jobs are dropped and their addAndWait callers woken before the worker is
            // interrupted and joined.
            discardJobs();
            this.stopProcessing = true;
            this.processor.interrupt();
            this.processor.join();
            this.processor = null;
        } catch (InterruptedException e) {
            this.processor = null;
            // Restores the interrupt status that join consumed.
            Thread.currentThread().interrupt();
        }
    }

    public void abort() throws InterruptedException {
        if (Thread.currentThread() == this.processor) {
            this.stopProcessing = true;
            this.processor = null;
        }
        discardJobs();
        if (this.processor == null)
            return;
        synchronized (this.processor) {
            // The queue was already discarded, so this waits only for the running job to finish.
            waitForAll();
            this.stopProcessing = true;
            this.processor.interrupt();
        }
        this.processor.join();
        this.processor = null;
    }

    public void shutdown() throws InterruptedException {
        if (Thread.currentThread() == this.processor)
            return;
        if (this.processor == null)
            return;
        synchronized (this.processor) {
            // Lets every queued job run before the worker is stopped.
            waitForAll();
            this.stopProcessing = true;
            this.processor.interrupt();
        }
        this.processor.join();
        this.processor = null;
    }

    public void waitForAll() throws InterruptedException {
        if (Thread.currentThread() == this.processor)
            return;
        if (this.processor == null)
            return;
        synchronized (this.processor) {
            // The worker sets the flag to true and calls notifyAll while holding this same
            // monitor, so its notification cannot fall between this check and the wait.
            if (this.jobListEmpty)
                return;
            this.processor.wait();
        }
    }

    public void run() {
        this.jobListEmpty = false;
        this.stopProcessing = false;
        while (!Thread.interrupted() && !this.stopProcessing && processNextJob()) {
            // keep taking jobs until stopped or interrupted
        }
    }

    private void discardJobs() {
        Object[] discarded;
        synchronized (this.jobs) {
            discarded = new Object[this.jobs.size()];
            this.jobs.copyInto(discarded);
            this.jobs.removeAllElements();
        }
        // Notifies outside the jobs lock, one job monitor at a time. This wakes addAndWait callers
        // whose jobs will now never run.
        for (int i = 0; i < discarded.length; i++) {
            synchronized (discarded[i]) {
                discarded[i].notify();
            }
        }
    }

    private boolean processNextJob() {
        Runnable runnable;
        synchronized (this.jobs) {
            while (this.jobs.size() == 0) {
                synchronized (this.processor) {
                    // Before sleeping on an empty queue, the worker wakes every waitForAll caller.
                    this.processor.notifyAll();
                    this.jobListEmpty = true;
                }
                try {
                    // An interrupt or the stop flag ends the loop; otherwise the worker sleeps
                    // until add notifies.
                    if (Thread.interrupted())
                        return false;
                    else if (this.stopProcessing)
                        return false;
                    else
                        this.jobs.wait();
                } catch (InterruptedException e) { return false; }
            }
            runnable = (Runnable)this.jobs.elementAt(0);
            this.jobs.removeElementAt(0);
        }
        processJob(runnable);
        return true;
    }

    protected void processJob(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            synchronized (runnable) {
                runnable.notify();
            }
        }
        Thread.yield();
    }
}
