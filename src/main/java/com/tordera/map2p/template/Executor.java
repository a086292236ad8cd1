package com.tordera.map2p.template;

/**
 * Interface of executor, the return type depends on what executor implements
 */
public interface Executor {
    /**
     * Execute a parameter and return a object. The return type depends on what executor implements
     *
     * @param parameter the parameter
     * @return an object
     */
    Object execute(Parameter parameter);
}
