package com.lanrefen.healson.load;

import java.util.List;

/**
 * Loader hands the results list of this type to the listener's onSuccess(List).
 */
public class ArrayRequest<T> extends SimpleRequest {
    /**
     * Stays null until setResults is called.
     */
    protected List<T> results;

    public List<T> getResults() {
        return results;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }
}
