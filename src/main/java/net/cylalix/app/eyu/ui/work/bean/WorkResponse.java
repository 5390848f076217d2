/*
 * Immutable pair of the result code and the data text of a homework service reply, both fixed at
 * construction.
 */
package net.cylalix.app.eyu.ui.work.bean;

/**
 * A homework service's answer: its result code and its data.
 */
public class WorkResponse {
    private final String result;
    private final String data;

    public WorkResponse(String result, String data) {
        this.result = result;
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public String getData() {
        return data;
    }
}
