// Stand-in for the engine's result class, which cannot be had: an output and an error text.
package com.insightful.splus;

import java.io.Serializable;

public class SplusDataResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String output;
    private final String error;

    public SplusDataResult(String output, String error) {
        this.output = output;
        this.error = error;
    }

    public boolean hasOutput() {
        return output != null && output.length() > 0;
    }

    public String getOutput() {
        return output;
    }

    public boolean hasError() {
        return error != null && error.length() > 0;
    }

    public String getError() {
        return error;
    }
}
