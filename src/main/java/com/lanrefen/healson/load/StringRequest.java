package com.lanrefen.healson.load;

/**
 * A response whose results is a plain string; the Loader delivers the request itself.
 */
public class StringRequest extends SimpleRequest {
    /**
     * Stays null until setResults is called.
     */
    private String results;

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }
}
