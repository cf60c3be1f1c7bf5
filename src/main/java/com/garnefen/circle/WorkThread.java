/*
 * Runs one-shot and repeating Runnables on a single background thread that exists only while the
 * shared queue is non-empty. postWork and addWork enqueue through pushWork, which ignores a
 * Runnable already queued and starts the thread if none is running. Each pass collects due work
 * under the queue lock, runs it outside the lock and sleeps 1 ms. It then removes the one-shots
 * that ran and adds the pass's elapsed milliseconds to every repeating task's counter.
 */
package com.garnefen.circle;

import java.util.ArrayList;

public class WorkThread {

    public static final int TYPE_RUNONCE = 1;
    public static final int TYPE_CYCLE = 2;

    private static class WorkInfo {
        public Runnable runnable;
        /**
         * Milliseconds a TYPE_CYCLE task waits between runs, measured by timeCount.
         */
        public int interval;
        public int timeCount = 0;
        public int type;
    }

    /**
     * Read and written only under the sWorkQueue lock, so pushWork starts a new thread only after
     * the old one has seen an empty queue and is exiting.
     */
    private static boolean sWorking = false;
    private static ArrayList<WorkInfo> sWorkQueue = new ArrayList<WorkInfo>();
    private static Runnable sWorkRunnable = new Runnable() {

        @Override
        public void run() {
            ArrayList<WorkInfo> works = new ArrayList<WorkInfo>();
            while (true) {
                works.clear();

                long preTime = System.currentTimeMillis();

                // collect works due to run
                synchronized (sWorkQueue) {
                    int size = sWorkQueue.size();
                    if (size == 0) {
                        sWorking = false;
                        break;
                    }

                    for (int i = 0; i < size; i++) {
                        WorkInfo work = sWorkQueue.get(i);
                        switch (work.type) {
                            case TYPE_RUNONCE: {
                                works.add(work);
                            }
                            break;

                            case TYPE_CYCLE: {
                                // A repeating task first runs once interval ms have built up, and
                                // interval 0 runs every pass. After the reset the pass's own time
                                // is added, so with interval 100 and a 30 ms task the counter
                                // reads 31 after the pass and the next run comes after about 69 ms
                                // more.
                                if (work.timeCount >= work.interval) {
                                    work.timeCount = 0;
                                    works.add(work);
                                }
                            }
                            break;
                        }
                    }
                }

                // do works
                for (int i = 0; i < works.size(); i++) {
                    WorkInfo work = works.get(i);
                    if (work.runnable != null) {
                        // Tasks run without the lock held, so they may call postWork, addWork or
                        // removeWork. A one-shot posted now is not in works, so it is kept and
                        // runs on the next pass.
                        work.runnable.run();
                    }
                }

                long offsetTime = System.currentTimeMillis() - preTime;

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }

                // The 1 ms sleep is counted too, so counters advance on every pass even when no
                // task ran.
                offsetTime += 1;

                // erase run-once works and advance time count
                synchronized (sWorkQueue) {
                    for (int i = 0; i < sWorkQueue.size(); i++) {
                        WorkInfo work = sWorkQueue.get(i);
                        switch (work.type) {
                            case TYPE_RUNONCE: {
                                // Only one-shots that actually ran this pass are removed.
                                if (works.contains(work)) {
                                    sWorkQueue.remove(work);
                                    i--;
                                }
                            }
                            break;

                            case TYPE_CYCLE: {
                                work.timeCount += offsetTime;
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * interval is in milliseconds; if the same Runnable is already queued as either type, this
     * call does nothing.
     */
    public static void addWork(Runnable runnable, int interval) {
        WorkInfo task = new WorkInfo();
        task.interval = interval;
        task.runnable = runnable;
        task.type = TYPE_CYCLE;
        pushWork(task);
    }

    public static void postWork(Runnable runnable) {
        WorkInfo work = new WorkInfo();
        work.runnable = runnable;
        work.type = TYPE_RUNONCE;
        pushWork(work);
    }

    /**
     * Removes every queued entry holding this exact Runnable; a task already collected for the
     * current pass still runs once.
     */
    public static void removeWork(Runnable runnable) {
        synchronized (sWorkQueue) {
            int size = sWorkQueue.size();
            for (int i = 0; i < size; i++) {
                WorkInfo work = sWorkQueue.get(i);
                if (work.runnable == runnable) {
                    sWorkQueue.remove(i);
                    i--;
                    size--;
                }
            }
        }
    }

    public static void removeAllWork() {
        synchronized (sWorkQueue) {
            sWorkQueue.clear();
        }
    }

    private static void pushWork(WorkInfo work) {
        synchronized (sWorkQueue) {
            int size = sWorkQueue.size();
            for (int i = 0; i < size; i++) {
                WorkInfo temp = sWorkQueue.get(i);
                if (temp.runnable == work.runnable) {
                    return;
                }
            }
            sWorkQueue.add(work);

            if (!sWorking) {
                sWorking = true;
                new Thread(sWorkRunnable).start();
            }
        }
    }
}
