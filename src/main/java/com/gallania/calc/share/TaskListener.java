package com.gallania.calc.share;

/**
 * Interface definition for a callback to be invoked when server task has been
 * completed.
 * 
 */
public interface TaskListener<T> {
	/**
	 * Called when a server task has completed.
	 * 
	 * @param data passed to the onTaskCompleted method after task completed
	 */
	public void onTaskCompleted(T data);

	/**
	 * Called when a server task has failed with an exception.
	 * 
	 * @param ex passed to the onTaskException method after task failed
	 */
	public void onTaskException(Exception ex);
}
