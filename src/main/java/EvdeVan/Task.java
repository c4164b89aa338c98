package EvdeVan;

// A piece of work a TaskRunner runs on one of its threads.
public interface Task {
    public TaskResult run() throws Exception;
}
