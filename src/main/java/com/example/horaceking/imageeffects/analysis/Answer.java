package com.example.horaceking.imageeffects.analysis;

/**
 * Callback for one calculation. The time passed to afterExecution is in milliseconds.
 */
public interface Answer<T> {

	/**
	 * Method executed before the task is carried out
	 */
	void beforeExecution();
	
	/**
	 * Method executed after task has been performed.
	 * 
	 * @param analysisResult Result of the task
	 * @param time Time it took to perform task in milliseconds.
	 */
	void afterExecution(T analysisResult, long time);
	
	/**
	 * Method executed if task throws exception
	 * 
	 * @param e Exception thrown
	 */
	void ifFails(Exception e); 
}
