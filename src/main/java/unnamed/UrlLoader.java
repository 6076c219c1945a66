/*
 * Runs URL requests one at a time on a background thread started by the constructor. request
 * stores the url and params under the object's monitor and wakes run. run starts an
 * UrlLoaderThread and waits until notified or until 90 seconds pass. The outcome is then a retry
 * with the same url, a failure reported through onConnectFailed, or the response passed to
 * handlePacket. cancel wakes the waiting loop, detaches the current task and marks the result to
 * be ignored.
 */
package unnamed;

/**
 * 网络请求加载器
 */
public final class UrlLoader implements Runnable 
{
    private ScreenController listener;

    // 为 true 时请求线程继续循环
    public boolean running;

    private String url;

    private String params = "";
    /**
     * Set by cancel; run clears it after starting each task and skips the result handling while it
     * is true.
     */
    boolean cancelled;
	
    int attempts; 
    // 当前的请求线程
    private UrlLoaderThread task; 
    public boolean pending;
    
    /**
   * 创建加载器并启动请求线程
   *
   * @param listener
   */
	public UrlLoader(ScreenController listener) 
	{
		this.listener = listener;
		running = true;
		// run is synchronized and gives up the monitor only inside wait(), so request and cancel
		// block until the loop is waiting.
		new Thread(this).start();
    }

    public final boolean requestUrl(String url) 
    {
    	return request(url, "");
    }
    public final boolean request(String url, String params) 
    {
    	synchronized (this) 
    	{
    		// A request made while another is pending is not queued and leaves url and params to
    		// the pending one and its retries.
    		if (pending) 
    		{
    			return false;
    		}
    		this.url = url;
    		System.out.println("URL:"+this.url);
    		this.params = params;
    		pending = true;
    		attempts = 0;
    		notify();
    	}
    	return true;
    }

    public final synchronized void cancel() 
    {
    	OnlineConfig.sequenceId++;
    	if (pending) 
    	{
    		notify();
    	}
    	// 释放线程资源
    	releaseTask();
    	cancelled = true;
    }
    
 
  
    public synchronized void releaseTask() 
    {
        if (this.task != null) 
        {
            // Clearing the task's listener before dropping the task leaves the detached thread
            // with no listener reference.
            this.task.listener = null;
            this.task = null;
        }
    }
    public final synchronized void run() 
    {
        while (this.running) 
        {
            try 
            {
                if (!this.pending) 
                {
                    wait();
                }
                // On a retry, pending is still true, so the wait above is skipped and a new thread
                // reuses the same url and params.
                this.task = new UrlLoaderThread(this.url, this.params, this.listener, this);
                this.task.start();
                cancelled = false;
                synchronized (this) 
                {
                    wait(90000);
                }
                // Cleared before the result is examined, so a new request is accepted once this
                // pass releases the monitor.
                this.pending = false;
                if (!this.cancelled) 
                {
                    if (this.task != null && this.task.retry) 
                    {
                        this.task.retry = false;
                        this.pending = true;
                    }
                    else 
                    	if (this.task == null || !this.task.success || this.task.response == null) 
                        {
                            if (this.listener != null && !this.cancelled) 
                            {
                                new TimeoutException();
                                this.listener.onConnectFailed();
                            }
                            releaseTask();
                        }
                        else 
                        {
                            if (this.listener != null && !this.cancelled) 
                            {
                                this.listener.onNetworkSignal("正在处理数据");
                                this.listener.handlePacket(this.task.response);
                            }
                        }
                }
            }
            catch (Exception ex) 
            {
                ex.printStackTrace();
                if (this.listener != null && !this.cancelled) 
                {
                    this.listener.onConnectFailed();
                }
            }
        }
    }
}
