/*
 * Base for work items run on their own threads under TaskScheduler. enqueue registers the task by
 * tag in a shared map, puts it at the back of the scheduler queue, or the front for max priority,
 * and asks the scheduler to dispatch; run calls executeTask and then tells the scheduler the task
 * finished. executeTask first asks getResult for a ready result and calls process only when that
 * is null, up to retryCount times with retryDelay between failures. Cancelling, directly or
 * through an Observable notification, sets the without status, which stops further attempts and,
 * if set before the end, keeps the result listener from being called.
 */
package com.alvanor.heart.task;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public abstract class Task<P, R extends Object> implements Runnable, Observer {

	public static enum TaskStatus {
		untreated, wait, error, finsh, running, without
	}

	public static enum TaskPriority {max,min}
	
	/**
	 * Tag-to-task registry created on first getTasks call; enqueue reads and writes it while
	 * holding the taskQueue lock.
	 */
	private static HashMap<String, Task> tasks;

	protected Task() {}

	public static HashMap<String, Task> getTasks() {
		if (tasks == null) {
			tasks = new HashMap<String, Task>();
		}
		return tasks;
	}

	public static void setPoolSize(int size){
		// Clamps to the range 1 to 100, so 0 becomes 1 and 250 becomes 100.
		if(size<1)size=1;else if(size>100)size=100;
		TaskScheduler.poolSize = size;
	}

	/**
	 * 任务调度参数
	 */
	protected int retryCount = 1;//重复执行次数
	protected int retryDelay = 1000;//重复执行间隔时间(毫秒)
	protected int order = -1;//执行排序顺序号
	protected String tag;//任务标签
	protected P input;//任务输入参数
	protected R result;//任务结果输出
	protected TaskPriority priority=TaskPriority.min;//任务优化级
	TaskStatus status=TaskStatus.untreated;//任务状态
	protected Thread thread;//任务所在线程

	/**
	 * 任务回调接口监听
     */
	protected BeforeRunListener preRunListener;//任务开始前执行回调
	protected StartListener startListener;//任务开始时执行回调
	protected ResultListener<P, R> resultListener;//执行结果回调
	protected CompleteListener completeListener;//任务完后执行回调

	public Task setResultListener(ResultListener listener){
		resultListener=listener;
		return this;
	}


	public void setCompleteListener(CompleteListener listener){
		this.completeListener=listener;
	}

	public Task setOrder(int order){
		this.order=order;
		return this;
	}

	public String getTag(){
		return tag;
	}
	
	public void cancel(){
		status = TaskStatus.without;
	}
	
	public void enqueue(){
		if(priority==null)priority=TaskPriority.min;
		synchronized(TaskScheduler.taskQueue){
			// A task whose tag is already registered is cancelled but still queued; when it runs,
			// its retry loop stops before process. Untagged tasks are all stored under the null
			// key.
			if(getTag()!=null && getTasks().get(getTag())!=null)cancel();
			else getTasks().put(getTag(),this);	
			switch(priority){
				case min:
					// Removing first keeps a single queue entry when the same task is enqueued
					// again.
					TaskScheduler.taskQueue.remove(this);
					TaskScheduler.taskQueue.add(this);
				break;
				case max:
					TaskScheduler.taskQueue.remove(this);
					TaskScheduler.taskQueue.addFirst(this);
				break;
			}
			TaskScheduler.dispatch();
		}
	}
	
	final void startThread(){
		thread=new Thread(this);
		thread.start();
	}
	
	public void onInterrupted(){}
	
	final public Object executeTask() {
		if(preRunListener!=null)preRunListener.onBeforeRun(this);
		if(startListener!=null)startListener.onStart(this);
		status=TaskStatus.running;
		result = getResult(input);
		Exception e = null;
		if (result == null)
			for (int c = 0; c < retryCount; c++) {
				try {
					if (status == TaskStatus.without)
						break;
					result = process(this, input);
					e = null;
					break;
				} catch (Exception e1) {
					e = e1;
					// A process that throws withoutException ends the attempts at once without
					// sleeping, but it is still rethrown below.
					if(e == withoutException){break; }
					e.printStackTrace();
					try {
						Thread.sleep(retryDelay);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}
		// The last failure is rethrown unchecked, so the listeners below are skipped and run's
		// catch reports it instead.
		if (e != null) throw sneakyThrow(e);
		if (status != TaskStatus.without && resultListener != null) resultListener.onResult(this, result);
		if(completeListener!=null)completeListener.onComplete(this, result);
		status = TaskStatus.finsh;
		return result;
	}
	
	
	public R getResult(P input){
		return result;
	}
	
	
	public abstract R process(Task<P, R> task, P input);
	
	
	public int getOrder(){
		return order;
	}

	protected static final Exception withoutException=new Exception("The state is without");
	public void run(){
		try{
			executeTask();
		}catch (Exception e){
			e.printStackTrace();
			// A cancelled task keeps its without status, so its result listener is not called.
			if (status != TaskStatus.without) status = TaskStatus.error;
			if(status != TaskStatus.without && resultListener!=null) resultListener.onResult(this, result);
			if(completeListener!=null)completeListener.onComplete(this, e);
		}
		TaskScheduler.getInstance().onTaskFinished();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Each notification cancels the task: it detaches from the Observable, interrupts the
		// thread to cut short a sleep or process call, and zeroes retryCount so no further attempt
		// starts.
		observable.deleteObserver(this);
		onInterrupted();
		cancel();
		if(thread!=null) thread.interrupt();
		retryCount=0;
	}

	// 不声明即抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original exception propagates unchanged while callers
		// can write throw sneakyThrow(e) as if a RuntimeException came back.
		throw (T) thrown;
	}
}
