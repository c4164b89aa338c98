/*
 * Callbacks around one task's life; TaskRunner fires all of them except isSkippedOperation,
 * passing null results to onBegin and onFailure.
 */
package EvdeVan;

public interface TaskListener {
    public void onStart(Task task);

    public void onFinish(Task task);

    public void onCancel(Task task);

    public void onBegin(Task task, TaskResult result);

    public void onSuccess(Task task, TaskResult result);

    public void onFailure(Task task, TaskResult result, Exception e);

    public void isSkippedOperation(String nodeName);
}
