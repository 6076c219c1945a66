/*
 * Runs a background loop that, each time it is woken with notified set, starts an HttpFetchThread
 * for the payload and waits under this object's monitor. Afterwards it passes the worker's result
 * to the MainMenuScreen listener, or reports failure, unless signal() has set done in the
 * meantime. stop() ends the loop.
 */
package unnamed;

public final class NetworkTask implements Runnable {
	private MainMenuScreen listener;
	private HttpFetchThread worker;
	boolean notified;
	private String payload = "";
	private boolean running;
	boolean done;

	public NetworkTask(MainMenuScreen listener) {
		this.listener = listener;
		this.running = true;
		new Thread(this).start();
	}

	public final synchronized void signal() {
		if (this.notified) {
			notify();
		}
		releaseWorker();
		this.done = true;
	}

	private void releaseWorker() {
		if (this.worker != null) {
			this.worker.listener = null;
			this.worker = null;
		}
	}

	public final synchronized void stop() {
		this.running = false;
		notify();
		releaseWorker();
	}

	public final synchronized void run() {
		while (this.running) {
			try {
				if (!this.notified) {
					wait();
				}
				// stop() wakes the loop too; a stopped task starts no fetch.
				if (!this.running) {
					return;
				}
				this.worker = new HttpFetchThread(null, this.payload, this.listener, this);
				this.worker.start();
				this.done = false;
				// wait up to 90 seconds for the worker to finish
				synchronized (this) {
					// signal() or stop() end this wait early; otherwise it times out, and a
					// missing result is then reported as a failure.
					wait(90000L);
				}
				this.notified = false;
				if (!this.done) {
					if (this.worker != null && this.worker.succeeded && this.worker.result != null) {
						if (this.listener != null && !this.done) {
							this.listener.onNetworkMessage("正在处理数据");
							this.listener.onNetworkReply(this.worker.result);
						}
					} else {
						if (this.listener != null && !this.done) {
							new NetworkTimeoutException();
							this.listener.onNetworkFail();
						}
						releaseWorker();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (this.listener != null && !this.done) {
					this.listener.onNetworkFail();
				}
			}
		}
	}
}
