package com.tordera.map2p.template;

/**
 * Marker interface of the input that an Executor processes
 */
public interface Parameter {
}
