package com.tordera.map2p.template;

/**
 * Action handling the process of permission/user operation<br>
 * Input: a parameter and an executor to process the parameter<br>
 * Output: an object. The concrete type depends on what the executor returns
 */
public class Action {
    private final Parameter parameter;
    private final Executor executor;
    /**
     * Stays null until execute() runs with both a parameter and an executor; the executor may also
     * return null itself.
     */
    private Object result;
    /**
     * A flag carried with the action for the caller; execute() does not read it.
     */
    private boolean shouldShowPermissionRationale;

    /**
     * Create an instance of this class
     *
     * @param parameter the parameter
     * @param executor  the executor
     */
    public Action(Parameter parameter, Executor executor) {
        this.parameter = parameter;
        this.executor = executor;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * Get the result. If the action has not been executed, the return will be null
     *
     * @return the result
     */
    public Object getResult() {
        return result;
    }

    /**
     * set a mark that whether should popup the rational description dialog
     *
     * @param bl the mark
     */
    public void setShouldShowPermissionRationale(boolean bl) {
        this.shouldShowPermissionRationale = bl;
    }

    /**
     * get the mark
     *
     * @return true or false
     */
    public boolean getShouldShowPermissionRationale() {
        return shouldShowPermissionRationale;
    }

    /**
     * Execute the action
     */
    public void execute() {
        // Does nothing when either the parameter or the executor is null, so result keeps its
        // previous value, which is null before any run. Each run overwrites result.
        if (this.parameter != null && this.executor != null)
            result = this.executor.execute(this.parameter);
    }

    @Override
    public String toString() {
        return "Action{" +
                "parameter=" + parameter +
                ", executor=" + executor +
                ", result=" + result +
                ", shouldShowPermissionRationale=" + shouldShowPermissionRationale +
                '}';
    }
}
