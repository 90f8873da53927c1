/*
 * Response entity whose payload sits in results; Loader hands getResults to the listener instead
 * of the entity.
 */
package com.lanrefen.healson.load;

public class ObjectRequest<T> extends SimpleRequest {
    protected T results;

    public T getResults() {
        return results;
    }

    public void setResults(T results) {
        this.results = results;
    }
}
